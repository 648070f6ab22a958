/*
 * Shows a four-page tutorial in a ViewPager and reports how long the user spent on each page. Each
 * page is a TutorialPageFragment, and its next button posts a NEXT NavigationEvent on the global
 * bus. This fragment listens on that bus from onActivityCreated until onDetach, moving the pager
 * forward on NEXT and closing on CLOSE. One ForegroundTimeTracker is restarted whenever a page is
 * shown or left, so its elapsed time covers only the current page. The page index is saved through
 * setLogicState once scrolling settles, and read back through getLogicState to reopen on that
 * page.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.ForegroundTimeTracker;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.NavigationEvent;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

@SuppressLint("ValidFragment")
public class TutorialFragment extends AnalyticsFragment {
  /**
   * Chooses the analytics action, ftue when true and help when false, and stays false unless a
   * "first_run" argument is supplied.
   */
  private boolean firstRun;
  private ViewPager viewPager;
  /**
   * Created in onCreate, so it is null before then; onBackPressed checks for that.
   */
  private ForegroundTimeTracker mPageTimeTracker;

  @Override
  protected void setParams(Bundle args) {
    super.setParams(args);
    // Only an explicit key overwrites the flag, so a bundle without "first_run" keeps the earlier
    // value.
    if (args.containsKey("first_run")) {
      firstRun = args.getBoolean("first_run");
    }
  }

  public static TutorialFragment get(boolean firstRun) {
    TutorialFragment tf = new TutorialFragment();
    final Bundle b = new Bundle();
    // Carrying the flag in the arguments bundle lets a fragment the system recreates keep it,
    // unlike a plain field.
    b.putBoolean("first_run", firstRun);
    tf.setArguments(b);
    return tf;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here but not started until the pager exists in onViewCreated.
    mPageTimeTracker = new ForegroundTimeTracker();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Must be matched by the unregister in onDetach, or the global bus keeps delivering events to
    // a detached fragment.
    GlobalEventBus.get().register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // A failing unregister is logged rather than crashing detach.
    try {
      GlobalEventBus.get().unregister(this);
    } catch (Exception e) {
      AnalyticsHelper.logCrashlyticsException(e);
    }
  }

  @Subscribe
  public void onNavigationEvent(NavigationEvent e) {
    // The bus is global, so events from any other sender are ignored.
    if (e.sender instanceof TutorialPageFragment) {
      switch (e.getType()) {
        case NEXT:
          try {
            nextPage();
          } catch (Exception ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
            onBackPressed();
          }
          break;
        case CLOSE:
          onBackPressed();
          break;
      }
    }
  }

  private class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order of this array is the page order, and its length (4) is the page count.
     */
    private final int[] layoutIds = new int[]{
        R.layout.tutorial_1,
        R.layout.tutorial_2,
        R.layout.tutorial_3,
        R.layout.tutorial_4
    };

    private TutorialPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      TutorialPageFragment tutorialFragment = new TutorialPageFragment();
      // The id goes both into the field and into the "layout" argument; the page reads the
      // argument when the field is 0.
      tutorialFragment.layoutId = layoutIds[position];
      Bundle b = new Bundle();
      b.putInt("layout", layoutIds[position]);
      tutorialFragment.setArguments(b);
      return tutorialFragment;
    }

    @Override
    public int getCount() {
      return layoutIds.length;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tutorial;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    viewPager = findViewById(R.id.pager, ViewPager.class);
    viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
    mPageTimeTracker.start();

    // Clamps the stored index into 0..count-1, e.g. a stored 7 opens page 3 and a stored -2 opens
    // page 0.
    viewPager.setCurrentItem(Math.max(0, Math.min(getLogicState(), viewPager.getAdapter().getCount() - 1)));

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.d("position " + position);
      }

      @Override
      public void onPageSelected(int position) {
        Logger.d("position " + position);
        // Restarting on each selection makes the elapsed time cover only the page now showing.
        mPageTimeTracker.start();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        Logger.d("state " + state);
        boolean isIdle = state == ViewPager.SCROLL_STATE_IDLE;
        if (isIdle) {
          // Saving only when the scroll is idle stores the page that was landed on, not pages
          // passed through mid-swipe.
          setLogicState(viewPager.getCurrentItem());
        }
      }
    });

    findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        Crashlytics.log("click tutorial close");
        onBackPressed();
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    if (viewPager != null && mPageTimeTracker != null) {
      // Milliseconds are truncated to whole seconds, e.g. 2500 ms is sent as 2; the last argument
      // is true here and false in nextPage.
      GoogleAnalyticsHandler.trackTutorial(firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help,
          viewPager.getCurrentItem(), (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), true);
    }
    // Without a navigation manager it returns false and skips super, so nothing is closed.
    return getNavManager() == null ? false : super.onBackPressed();
  }

  private void nextPage() {
    // The index is read before the pager moves, so both analytics calls below describe the page
    // being left.
    final int nextItem = viewPager.getCurrentItem() + 1;

    AnalyticsHelper.logEvent("EV_TUTORIAL", AnalyticsHelper.getTutorialParamsOnPageClosed(firstRun,
        viewPager.getCurrentItem(), mPageTimeTracker.getElapsedTimeMs()));

    GoogleAnalyticsHandler.trackTutorial(firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help,
        viewPager.getCurrentItem(), (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), false);
    // Resets the timer so the next page starts from zero, even on the last page, which closes
    // instead.
    mPageTimeTracker.start();

    // From the last page (index 3) nextItem is 4, which equals the count, so the tutorial closes
    // instead of moving on.
    if (nextItem == viewPager.getAdapter().getCount()) {
      onBackPressed();
    } else {
      viewPager.setCurrentItem(nextItem, true);
    }
  }

  @Override
  public String getScreenName() {
    return "Tutorial";
  }
}
