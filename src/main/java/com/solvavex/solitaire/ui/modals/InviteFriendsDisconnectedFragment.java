/*
 * Connects Facebook for the invite-friends flow. After a successful login it requests the invite
 * permissions once, and it closes itself once those permissions are present. Both Facebook buttons
 * share onFacebookClick, which logs in, requests permissions or closes, depending on the current
 * state. onLoginStatusChanged is reached from the login listener installed in facebookLogin and
 * from onResume while the user is connected. Its two flags stop it from requesting permissions, or
 * closing, more than once.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;

import net.mready.android.utils.Logger;

public class InviteFriendsDisconnectedFragment extends FacebookConnectFragment {

	public InviteFriendsDisconnectedFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_invite_friends_disconnected;
	}

	public String getScreenName() {
		return "Invite Friends Disconnected";
	}

	private boolean isFacebookConnected() {
		// Without a navigation manager, the user is treated as not connected and hasPermissions
		// likewise returns false.
		return getNavManager() == null ? false : getNavManager().getCurrentUser().isFacebookConnected();
	}

	private boolean hasPermissions() { return getNavManager() == null ? false : FacebookInviteFriends.hasPermissions(getNavManager()); }

	View.OnClickListener onFacebookClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isFacebookConnected()) {
				facebookLogin();
			} else if (!hasPermissions()) {
				FacebookInviteFriends.requestPermissions(getNavManager(), Session.getActiveSession());
			} else {
				//already has perms
				onBackPressed();
			}
		}
	};

	/**
	 * This override does not call the parent's onViewCreated, so login does not start on its own;
	 * it waits for a button tap.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		findViewById(R.id.btnFbConnect).setOnClickListener(onFacebookClick);
		findViewById(R.id.btnFbMessage).setOnClickListener(onFacebookClick);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private boolean permissionRequested = false;
	private boolean autoClosedScreen = false;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void onLoginStatusChanged()
	{
		boolean hasPerm = hasPermissions();
		Logger.d("hasPermissions " + hasPerm + " permissionRequested " + permissionRequested);
		if (!hasPerm)
		{
			// A missing permission triggers one request; if permissions are still missing on a
			// later call, the login container is shown instead.
			if (!permissionRequested) {
				permissionRequested = true;
				FacebookInviteFriends.requestPermissions(getNavManager(), Session.getActiveSession());
			}
			else
				showLogin(true);
		}
		else if (!autoClosedScreen)
		{
			autoClosedScreen = true;
			onBackPressed();
		}
	}

	private void showLogin(boolean showLogin)
	{
		// The method returns early once the fragment is detached or has no view, so late callbacks
		// do not touch views.
		if (!isAdded() || getView() == null)
			return;
		if (showLogin) {
			findViewById(R.id.containerLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.txtMessage2, TextView.class).setText(R.string.invite_disconnected_2);
		} else {
			findViewById(R.id.containerLogin).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void facebookLogin()
	{
		// Clearing the flag gives each new login attempt a fresh permission request.
		permissionRequested = false;
		showLogin(false);
		// This replaces the parent's default close-on-success listener before super.facebookLogin
		// starts the login.
		setListener(new FacebookHelper.FacebookConnectListener() {
			@Override
			public void onSuccess()
			{
				onLoginStatusChanged();
			}
		});

		super.facebookLogin();
	}

	@Override
	public void showError()
	{
		// The error goes into the message text and the login container is shown again, while the
		// title is left unchanged.
		if (getView() != null) {
			findViewById(R.id.txtMessage2, TextView.class).setText(R.string.fb_connect_error);
			findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
			findViewById(R.id.containerLogin).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A connected user coming back to the screen re-runs the permission check, which covers
		// returning from the permission request.
		if (getNavManager().getCurrentUser().isFacebookConnected())
			onLoginStatusChanged();
	}
}
