/*
 * Shows the user's invitable Facebook friends as selectable pages and sends invites to the ones
 * selected. The friend list comes from the "data" parameter or saved state, or else from a Graph
 * request started in requestData. onData splits it into pages of chunkSize through PageAdapter,
 * and each page is a FriendListFragment. Pages and this fragment talk over the global Otto bus:
 * visibility events fill visibleLists, and getCurrentSelected gathers the selection from it.
 * Registration in onCreate must come before any page posts events. After a successful invite, the
 * invited friends are dropped and the pager is rebuilt.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.events.VisibilityChangedEvent;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.social.facebook.InviteFriendsCache;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsFragment extends AnalyticsFragment {

    /**
     * Because && binds tighter than ||, the master flag must be on and then exactly one outcome
     * flag is checked: win=true needs FT_INVITE_FRIENDS and FT_NAVIGATION_INVITE_ON_WIN, while
     * win=false needs FT_INVITE_FRIENDS and FT_NAVIGATION_INVITE_ON_LOSE.
     */
    public static boolean isEnabled(boolean win) {
        return Config.enabled(FeatureDef.FT_INVITE_FRIENDS)
                && (win && Config.enabled(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN) ||
                    !win && Config.enabled(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE));
    }

    /**
     * Maps a page position to its FriendListFragment while that page is visible. A hidden page
     * keeps its key with a null value, so only visible pages add to the selection.
     */
    HashMap<Integer, FriendListFragment> visibleLists = new HashMap<>();
    SeekBar seekBar;
    ImageView imgLoading;
    CheckBox checkSelectAll;
    CheckBox checkShare;
    ViewPager pager;
    Button btnGet;
    ImageView imgArrowLeft;
    ImageView imgArrowRight;
    ImageView imgBulletLeft;
    ImageView imgBulletRight;
    ImageView imgBulletCenter;
    View bulletContainer;
    View containerLoading;
    TextView txtMessage;
    TextView txtTitle;
    TextView txtSelected;
    /**
     * Full list of invitable friends, or null until it is loaded or restored. After a successful
     * invite it is replaced by a filtered copy.
     */
    private ArrayList<SelectableFriend> data;
    /**
     * Page indicator dots in left, center, right order, filled in onViewCreated and driven by
     * updateBullets.
     */
    private ImageView[] bullets = new ImageView[3];
    /**
     * Set when loading could not start for lack of permissions; onUserDetailsChanged then retries
     * loading once.
     */
    private boolean waitingPermission;
    // Number of friends shown per pager page
    private final int chunkSize = 40;
    /**
     * True while a story publish or the app invite dialog is under way, so a later
     * FacebookPostEvent closes this screen.
     */
    private boolean mPendingOgPost = false;
    private View bodyContainer;

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // Same key that onSaveInstanceState writes, so a restored list skips the network request
        // in onActivityCreated.
        if (params.containsKey("data")) {
            data = params.getParcelableArrayList("data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unregister failure is logged instead of thrown, so destruction still completes.
        try {
            GlobalEventBus.get().unregister(this);
        } catch(Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Override
    public String getScreenName() {
        return "Invite Friends";
    }

    @Subscribe
    public void onSelectionChange(SelectionEvent e) {
        // Only page fragments count as senders; the SelectionEvent this fragment posts for
        // select-all is ignored here.
        if (e.sender instanceof FriendListFragment) {
            updateSelectCount();
        }
    }

    @Subscribe
    public void onListVisibilityChanged(VisibilityChangedEvent e) {
        if (e.sender instanceof FriendListFragment) {
            FriendListFragment listFragment = (FriendListFragment) e.sender;
            // Stores null instead of removing the key, which has the same effect on
            // getCurrentSelected.
            visibleLists.put(listFragment.getPosition(), e.isVisible() ? listFragment : null);
        }
    }

    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent ev) {
        if (getNavManager() != null && ev.sender instanceof FacebookHelper) {
            // Retries only if an earlier attempt set waitingPermission and the permissions are now
            // present.
            if (waitingPermission && FacebookInviteFriends.hasPermissions(getNavManager())) {
                waitingPermission = false;
                requestData();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        btnGet = findViewById(R.id.btnGet, Button.class);
        txtTitle = findViewById(R.id.txtTitle, TextView.class);
        txtSelected = findViewById(R.id.txtSelected, TextView.class);
        bodyContainer = findViewById(R.id.bodyContainer);

        // The share box starts checked only if it was last unchecked more than a day ago. Checking
        // it stores 0, so it then always starts checked; unchecking it two hours ago keeps it
        // unchecked.
        long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getNavManager());
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        if (!StoryHandler.canPublishExplicitStory(getNavManager()) && checkShare != null) {
            checkShare.setVisibility(View.INVISIBLE);
        }
        checkShare.setChecked((System.currentTimeMillis() - lastUnchecked) > TimeUnit.DAYS.toMillis(1));
        checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Storing 0 on check clears the one-day window; storing the current time on
                // uncheck starts it.
                StoryHandler.setSharingCbUncheckTs(getActivity(), b ? 0 : System.currentTimeMillis());
            }
        });

        checkSelectAll = findViewById(R.id.checkSelectAll, CheckBox.class);
        checkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Broadcasts the select-all state on the bus with this fragment as sender.
                GlobalEventBus.get().post(new SelectionEvent(InviteFriendsFragment.this, b));
            }
        });
        pager = findViewById(R.id.pager, ViewPager.class);
        imgLoading = findViewById(R.id.imgLoading, ImageView.class);
        if (imgLoading != null) {
            AnimationUtils.startAnimationDrawable(imgLoading);
        }
        txtMessage = findViewById(R.id.txtMessage, TextView.class);
        containerLoading = findViewById(R.id.containerLoading);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With friends selected the button sends invites; with none it takes the optional
                // story-share path and closes.
                if (getCurrentSelected().size() > 0) {
                    getFreeMagic();
                } else {
                    shareAndClose();
                }
            }
        });
        bulletContainer = findViewById(R.id.bulletContainer);
        imgArrowLeft = findViewById(R.id.arrowLeft, ImageView.class);
        imgArrowRight = findViewById(R.id.arrowRight, ImageView.class);
        imgBulletLeft = findViewById(R.id.bulletLeft, ImageView.class);
        imgBulletRight = findViewById(R.id.bulletRight, ImageView.class);
        imgBulletCenter = findViewById(R.id.bulletCenter, ImageView.class);
        bullets[0] = imgBulletLeft;
        bullets[1] = imgBulletCenter;
        bullets[2] = imgBulletRight;
        seekBar = findViewById(R.id.seekBar, SeekBar.class);
        if (seekBar != null) {
            // The seek bar only displays progress; swallow user touches
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // No page is visible yet, so the selection is empty and the button starts with the
        // continue label.
        updateButtonGet();
    }

    private void shareAndClose() {
        // The story flow runs only when the feature is on, the box is visible and checked, and no
        // post is pending; otherwise the screen closes at once. The flag also stops a second tap
        // from starting another publish.
        if (Config.enabled(FeatureDef.FT_OG_STORY_INVITE) && checkShare != null && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked() && !mPendingOgPost) {
            mPendingOgPost = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), DimensionDef.DimensionId.inviteFriendsOGStory, new Runnable() {
                @Override
                public void run() {
                    onClose();
                }
            });
        } else {
            onClose();
        }
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent event) {
        if (mPendingOgPost) {
            onClose();
        }
    }

    /**
     * Maps any number of pages onto at most three dots. For max=5 (six pages) stepCount is 2:
     * position 2 gives ceil(0.8)=1, the center dot, and position 3 gives ceil(1.2)=2, the right
     * dot. With two pages the right dot is GONE. With no pages max is -1, so every dot is hidden
     * and both arrows are invisible.
     */
    private void updateBullets(int position, int max) {
        int stepCount = Math.min(max, bullets.length - 1);
        int selected = max == 0 ? 0 : (int) Math.ceil(((float) position / max) * stepCount);
        // The first and last pages always light the end dots, whatever the rounding gives.
        if (position <= 0) {
            selected = 0;
        }
        if (position >= max) {
            selected = stepCount;
        }
        for (int i = 0; i < bullets.length; i++) {
            if (i > stepCount) {
                bullets[i].setVisibility(View.GONE);
            } else {
                bullets[i].setVisibility(View.VISIBLE);
                if (i == selected) {
                    bullets[i].setImageResource(R.drawable.bullet_dark);
                } else {
                    bullets[i].setImageResource(R.drawable.bullet_light);
                }
            }
        }
        // Each arrow shows only when a page exists in that direction.
        if (position > 0) {
            imgArrowLeft.setVisibility(View.VISIBLE);
        } else {
            imgArrowLeft.setVisibility(View.INVISIBLE);
        }
        if (position < max) {
            imgArrowRight.setVisibility(View.VISIBLE);
        } else {
            imgArrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the union of the selected uids on visible pages, so a uid is counted once even if it
     * appears twice. Selections on pages out of view are not included.
     */
    private Set<String> getCurrentSelected() {
        Set<String> selected = new HashSet<>();
        for (FriendListFragment fragment : visibleLists.values()) {
            if (fragment != null) {
                selected.addAll(fragment.getSelectedUids());
            }
        }
        return selected;
    }

    private void getFreeMagic() {
        Set<String> ids = getCurrentSelected();
        Logger.d("size " + ids.size() + " " + ids);
        // The button already checks for a selection, so this path is reached only by other
        // callers.
        if (ids.size() == 0) {
            Toast.makeText(getNavManager().getApplicationContext(), "No friends are selected", Toast.LENGTH_SHORT).show();
        } else {
            boolean res = false;
            final int numInvited = ids.size();
            final Set<String> finalIds = ids;
            Session session = Session.getActiveSession();
            // Without an open active session no dialog is shown, res stays false and the failure
            // toast appears.
            if (session != null && Session.getActiveSession().isOpened()) {
                res = FacebookInviteFriends.showDialog(getNavManager(), getResources().getString(R.string.invite_friends_message), ids, new FacebookInviteFriends.IOnFinish() {
                    @Override
                    public void onFinish(boolean success) {
                        Logger.d("result: " + success);
                        // Tracked on every finish, success or not, labeled by the number of
                        // friends selected.
                        GoogleAnalyticsHandler.track(EventDefinitions.Category.invite_fb, EventDefinitions.ActionInvite.send.name(), EventDefinitions.LabelFriends.getNumValue(numInvited), numInvited);
                        if (success) {
                            List<SelectableFriend> filtered = new ArrayList<SelectableFriend>();
                            if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE) && getNavManager() != null) {
                                // The cooldown cache is keyed by friend name, matching the name
                                // check in parseResponse.
                                InviteFriendsCache.get(getNavManager()).onInvitedFriends(getNameSet(finalIds));
                            }
                            if (data != null) {
                                for (SelectableFriend friend : data) {
                                    if (!finalIds.contains(friend.getUid())) {
                                        filtered.add(friend);
                                    }
                                }
                                // Cleared before rebuilding so page fragments from the old adapter
                                // no longer add to the selection.
                                visibleLists.clear();
                                onData(data = new ArrayList<SelectableFriend>(filtered));
                            }
                        }
                    }
                });
            }
            if (!res) {
                Toast.makeText(getNavManager().getApplicationContext(), "Couldn't invite friends", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up names for the given uids by scanning every friend against every uid. Unknown uids
     * and empty names are skipped, and two friends with the same name give one entry.
     */
    private Set<String> getNameSet(Set<String> uids) {
        Set<String> names = new HashSet<String>();
        if (data != null) {
            for (SelectableFriend friend : data) {
                for (String uid : uids) {
                    if (friend.getUid() != null && friend.getUid().equals(uid)) {
                        if (!TextUtils.isEmpty(friend.getName())) {
                            names.add(friend.getName());
                        }
                    }
                }
            }
        }
        return names;
    }

    private void show(boolean finishedLoading) {
        // While loading, the controls are INVISIBLE so the layout keeps its size, the pager is
        // GONE and the loader is visible.
        int container = finishedLoading ? View.VISIBLE : View.INVISIBLE;
        int content = finishedLoading ? View.VISIBLE : View.GONE;
        int loader = finishedLoading ? View.GONE : View.VISIBLE;
        btnGet.setVisibility(container);
        txtSelected.setVisibility(container);
        checkSelectAll.setVisibility(container);

        if (checkShare != null) {
            // View.VISIBLE is 0, so loader != 0 means loading has finished. For example,
            // finishedLoading=true gives loader=GONE, and the box then shows only if an explicit
            // story can be published.
            checkShare.setVisibility(loader != 0 && StoryHandler.canPublishExplicitStory(getNavManager()) ? View.VISIBLE : View.INVISIBLE);
        }

        containerLoading.setVisibility(loader);
        bulletContainer.setVisibility(container);
        if (content == View.VISIBLE) {
            // An empty or missing adapter reuses the loading container to show the not-available
            // message, with the spinner hidden.
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                pager.setVisibility(View.VISIBLE);
                containerLoading.setVisibility(View.GONE);
            } else {
                txtMessage.setText(R.string.invite_friends_not_available);
                pager.setVisibility(View.GONE);
                containerLoading.setVisibility(View.VISIBLE);
                imgLoading.setVisibility(View.INVISIBLE);
                checkSelectAll.setVisibility(View.GONE);
            }
        } else {
            pager.setVisibility(View.GONE);
        }
    }

    private void showError(String message) {
        // A null message hides the text; in both cases the spinner stops showing.
        if (message == null) {
            txtMessage.setVisibility(View.INVISIBLE);
        } else {
            txtMessage.setText(message);
        }
        imgLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the app invite dialog opens, the list body is hidden and the pending flag lets
        // FacebookPostEvent close the screen.
        if (FacebookInviteFriends.showAppInviteDialog(getNavManager(), getNavManager().getUiHelper(), getNavManager().getCurrentUser().getFacebookId())) {
            bodyContainer.setVisibility(View.INVISIBLE);
            mPendingOgPost = true;
        } else {
            try {
                // Title lookup failures are logged so the screen still opens with the layout's
                // default title.
                txtTitle.setText(TEXT_TITLE.get(getNavManager()));
            } catch(Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
            if (data == null) {
                boolean res = requestData();
                // If the request could not start but permissions exist, show(true) with no adapter
                // shows the not-available message. Otherwise the screen waits for permission
                // through onUserDetailsChanged.
                if (!res) {
                    if (FacebookInviteFriends.hasPermissions(getActivity())) {
                        show(true);
                        Logger.d("not logged In");
                    } else {
                        Logger.d("don't have permissions");
                        waitingPermission = true;
                    }
                }
            } else {
                onData(data);
            }
        }
    }

    /**
     * Returns true only when the user is Facebook-connected, the session is open and
     * tryGetInvitableFriends reports the request started. Its callback shows any error message and
     * ignores successful results once the fragment is detached.
     */
    private boolean requestData() {
        boolean res = false;
        if (getNavManager().getCurrentUser().isFacebookConnected()) {
            Session session = Session.getActiveSession();
            if (session.isOpened()) {
                show(false);
                Request.Callback cb = new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (response.getError() != null) {
                            showError(response.getError().getErrorMessage());
                            GoogleAnalyticsHandler.track(EventDefinitions.Category.grant_fb, EventDefinitions.LabelFriends.fail.name(), null, 0);
                        } else if (isAdded()) {
                            onResponse(response);
                        }
                    }
                };
                res = FacebookInviteFriends.tryGetInvitableFriends(getNavManager(), session, cb);
            }
        }
        return res;
    }

    private void onData(List<SelectableFriend> data) {
        if (data != null && data.size() > 0) {
            GoogleAnalyticsHandler.track(EventDefinitions.Category.grant_fb, EventDefinitions.LabelFriends.success.name(), null, data.size());
        }
        // A new adapter is built each time, so pages are recreated from the current list and the
        // select-all state.
        PageAdapter adapter = new PageAdapter(getFragmentManager());
        adapter.setData(data);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Passes count-1 as the last page index that updateBullets expects.
        updateBullets(pager.getCurrentItem(), pager.getAdapter().getCount() - 1);
        updateSelectCount();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateBullets(pager.getCurrentItem(), pager.getAdapter().getCount() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The invite button and select-all are disabled while the pager moves. The count
                // is refreshed once it settles, because the set of visible pages may have changed.
                boolean enabled = i == ViewPager.SCROLL_STATE_IDLE;
                btnGet.setEnabled(enabled);
                checkSelectAll.setEnabled(enabled);
                if (enabled) {
                    updateSelectCount();
                }
            }
        });
        show(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the list under the key setParams reads back.
            outState.putParcelableArrayList("data", data);
            outState.putBoolean("select_all", checkSelectAll.isChecked());
        }
    }

    private void onResponse(Response response) {
        data = parseResponse(response);
        onData(data);
    }

    private void updateSelectCount() {
        if (getActivity() != null && isAdded()) {
            int availableFriendCount = getDataSize(data);
            // Locale.US keeps the digits ASCII; 3 selected out of 57 reads "3/57" followed by the
            // button label.
            txtSelected.setText(String.format(Locale.US, "%d/%d %s",
                    getCurrentSelected().size(), availableFriendCount, getString(R.string.button_free_magic)));
            if (seekBar != null) {
                // The seek bar mirrors the same fraction, so for 3 of 57 its max is 57 and its
                // progress is 3.
                seekBar.setMax(availableFriendCount);
                seekBar.setProgress(getCurrentSelected().size());
            }
            updateButtonGet();
        }
    }

    private void updateButtonGet() {
        boolean hasSelected = getCurrentSelected().size() > 0;
        if (btnGet != null) {
            btnGet.setText(getString(hasSelected ? R.string.invite_friends_get : R.string.invite_friends_continue));
        }
    }

    private int getDataSize(List<SelectableFriend> data) {
        return data == null ? 0 : data.size();
    }

    /**
     * Turns the response's "data" array into friends. With the cooldown flag on, a friend is kept
     * only if getNavManager is non-null and the name is not on cooldown. A JSON error returns
     * whatever was parsed before it.
     */
    private ArrayList<SelectableFriend> parseResponse(Response response) {
        ArrayList<SelectableFriend> result = new ArrayList<>();
        GraphObject object = response.getGraphObject();
        if (object != null && object.getProperty("data") != null) {
            try {
                JSONArray jsonArray = new JSONArray(object.getProperty("data").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectableFriend friend = SelectableFriend.make(jsonObject);
                    if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE)) {
                        if (getNavManager() != null && !(InviteFriendsCache.get(getNavManager()).isOnCooldown(friend.getName()))) {
                            result.add(friend);
                        } else {
                            Logger.d("Already invited recently " + friend.getName());
                        }
                    } else {
                        result.add(friend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Portrait orientation gives true, and the result is passed to every page.
     */
    private boolean isSingle(Context c) {
        return !Utils.isLandscape(c);
    }


    public static final LocalizedStringDimension TEXT_TITLE = new LocalizedStringDimension(DimensionDef.DimensionId.text_invite_friends_title);

    @Override
    public boolean onBackPressed() {
        // Returns true without calling super when nothing is selected; otherwise defers to the
        // parent.
        return getCurrentSelected().size() == 0 || super.onBackPressed();
    }

    /**
     * Serves one FriendListFragment per chunkSize slice of the list, using the outer fragment's
     * state for inflater, orientation and select-all.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        List data;

        public void setData(List data) {
            this.data = data;
        }

        @Override
        public Fragment getItem(int i) {
            // For 95 friends, page 2 starts at 80 and its end of 120 is clipped to 95, giving 15
            // friends.
            int start = i * chunkSize;
            int end = start + chunkSize;
            FriendListFragment res = new FriendListFragment();
            res.setData(data.subList(start, end > data.size() ? data.size() : end),
                    getNavManager().getLayoutInflater(), isSingle(getActivity()));
            res.setPosition(i);
            res.setSelectAll(checkSelectAll.isChecked());
            return res;
        }

        @Override
        public int getCount() {
            int res = 0;
            if (data != null) {
                // Rounds up: 95 friends give 2+1=3 pages, 80 give 2, and an empty or null list
                // gives 0.
                res = data.size() / chunkSize + (data.size() % chunkSize > 0 ? 1 : 0);
            }
            return res;
        }
    }
}
