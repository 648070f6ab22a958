/*
 * Inflates one tutorial page from a layout id and turns taps on its btnNext view into a NEXT
 * NavigationEvent on the global bus. It posts itself as the sender, which is how TutorialFragment
 * tells these events apart. Its other lifecycle methods only log the instance and its saved state.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.NavigationEvent;

import net.mready.android.utils.Logger;

public class TutorialPageFragment extends Fragment {

  /**
   * Package-private so the pager adapter can set it directly; 0 means it was not set.
   */
  int layoutId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // a restored fragment loses the field, so fall back to the arguments
    if (layoutId == 0 && getArguments() != null) {
      layoutId = getArguments().getInt("layout");
    }
    // Passes false for attachToRoot because the ViewPager adds the page view itself.
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Logger.d("this " + this + " outState " + outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
    // Every layout used for a page must contain a btnNext view, or findViewById returns null and
    // this call throws.
    view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        Crashlytics.log("click tutorial next");
        // If posting fails, the error is logged and the tap has no effect.
        try {
          GlobalEventBus.get().post(new NavigationEvent(TutorialPageFragment.this, NavigationEvent.NavigationType.NEXT));
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    });
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Logger.d("this " + this + " savedInstanceState " + savedInstanceState);
  }
}
