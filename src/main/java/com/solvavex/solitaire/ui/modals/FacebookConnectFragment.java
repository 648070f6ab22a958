/*
 * Starts a Facebook login as soon as the modal's view exists and reports the outcome to a
 * replaceable follow-up listener. A UserDetailsPending event carrying false is posted before login
 * starts, and one carrying true is posted when the login callback finishes, on success or on
 * failure. On success, a pending free magic is claimed or its flag is cleared before the follow-up
 * listener runs. On failure, the error state is shown unless the fragment has already lost its
 * activity.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.UserDetailsPending;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

public class FacebookConnectFragment extends AnalyticsFragment {
	/**
	 * Set to true after a failure, including the case where the fragment has already lost its
	 * activity.
	 */
	private boolean allowBack = false;

	public FacebookConnectFragment() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fb_connect;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		facebookLogin();
	}

	/**
	 * The default follow-up closes the modal after a successful login, but only while an activity
	 * is attached; subclasses replace it through setListener before calling facebookLogin.
	 */
	FacebookHelper.FacebookConnectListener extraListener = new FacebookHelper.FacebookConnectListener() {
		@Override
		public void onSuccess()
		{
			if (getActivity() != null)
				onBackPressed();
		}
	};

	protected void setListener(FacebookHelper.FacebookConnectListener listener) {
		this.extraListener = listener;
	}

	public void facebookLogin()
	{
        // The false flag marks user details as in flux until the login callback posts the matching
        // true event.
        GlobalEventBus.get().post(new UserDetailsPending(this, false));

		FacebookHelper.performFacebookLogin(getActivity(), new FacebookHelper.FacebookConnectListener() {
			@Override
			public void onSuccess()
			{
				//in case we have a free magic pending, and user is logged in,
				//we claim it if still available, otherwise drop the pending flag
				if (getNavManager().getMagicHelper().isFreeMagicPending())
				{
					// The free magic is claimed only when it is both pending and still available;
					// otherwise the pending flag is cleared so it is not tried again.
					if (MagicHelper.isFreeMagicAvailable(getActivity())) {
						getNavManager().getMagicHelper().claimFreeMagic();
					} else {
						getNavManager().getMagicHelper().setPendingFreeMagic(false);
					}
				}

				if (extraListener != null)
					extraListener.onSuccess();

                GlobalEventBus.get().post(new UserDetailsPending(this, true));
			}

			@Override
			public void onFailed(boolean cancelled)
			{
				//do nothing if we already closed the modal
				if (getActivity() == null)
				{
					allowBack = true;
					GlobalEventBus.get().post(new UserDetailsPending(this, true));
					return;
				}

				showError();
				if (extraListener != null)
					extraListener.onFailed(cancelled);

                GlobalEventBus.get().post(new UserDetailsPending(this, true));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces the title and status with error strings and hides the spinner, but only when a view
	 * exists; back is unlocked either way.
	 */
	public void showError() {
		if (getView() != null) {
			findViewById(R.id.txtStatus, TextView.class).setText(R.string.fb_connect_error);
			findViewById(R.id.txtTitle, TextView.class).setText(R.string.fb_connect_error_title);
			findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
		}
		allowBack = true;
	}

	@Override
	public String getScreenName() {
		return "Facebook Connect";
	}
}
