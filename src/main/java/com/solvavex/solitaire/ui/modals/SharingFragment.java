/*
 * Shows the result modal after a tourney round. The round number and win flag come from the
 * arguments and select one of three layouts: tourney win (round 3 and a win), round win, or loss.
 * In the tourney-win and loss layouts, when StoryHandler allows an explicit story, the close and
 * Facebook buttons are replaced by Continue plus a share checkbox. Tapping Continue then publishes
 * an OG story and closes afterwards, or closes at once. The fragment registers on the global event
 * bus in onActivityCreated and unregisters in onDetach, forwarding FacebookPostEvent gestures to
 * the base class. Back is blocked while Continue is shown.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.views.FontButton;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class SharingFragment extends BasicSharingFragment {

    Button btnContinue;
    Button btnFacebook;
    CheckBox checkShare;

    ImageView mBackgroundImage;
    ImageView mBackgroundImageSharp;


    int roundNumber;

    boolean DEBUG = false;
    boolean mPlayerWin;
    boolean mFacebookSharePending = false;

    /**
     * Factory that stores the result in the arguments, which setParams later reads into
     * roundNumber and mPlayerWin.
     */
    public static SharingFragment get(boolean didWin, int round) {
        SharingFragment fragment = new SharingFragment();
        fragment.setArguments(getArgs(didWin, round));
        return fragment;
    }

    public static Bundle getArgs(boolean didWin, int round) {
        Bundle args = new Bundle();
        args.putInt("round", round);
        args.putBoolean("is_win", didWin);
        return args;
    }

    public SharingFragment setDebug(boolean flag) {
        DEBUG = flag;
        return this;
    }

    /**
     * shows if we should show the tournament win layout
     *
     * @return true if we have won the tournament
     */
    private boolean isTourneyWin() {
        // Round 3 with a win selects the tourney-win layout and message; a win in any other round
        // uses the plain win layout.
        return roundNumber == 3 && mPlayerWin;
    }

    @Override
    protected void setParams(Bundle args) {
        super.setParams(args);
        // A missing key keeps the field's current value, which is 0 or false on a fresh instance.
        this.roundNumber = args.getInt("round", roundNumber);
        this.mPlayerWin = args.getBoolean("is_win", mPlayerWin);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sharing;
    }

    View mContainerTop;
    View mContainerBottom;
    View mContainerWon;
    View mContainerWonTournament;

    View mContainerLost;
    View mViewSepparator;

    ImageView mImageHeader;
    ImageView mImageCenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnFacebook = findViewById(R.id.btnShareFacebook, Button.class);
        btnContinue = findViewById(R.id.btnContinue, FontButton.class);
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        mBackgroundImage = findViewById(R.id.imgBackground, ImageView.class);

        mBackgroundImageSharp = findViewById(R.id.imgBackgroundSharpCorners, ImageView.class);

        mContainerTop = findViewById(R.id.containerTop);
        mContainerBottom = findViewById(R.id.containerBottom);
        mContainerWon = findViewById(R.id.container_won);
        // All three result containers start hidden, so setupViews can make exactly one of them
        // visible.
        mContainerWon.setVisibility(View.GONE);

        mContainerLost = findViewById(R.id.container_lost);
        mContainerLost.setVisibility(View.GONE);

        mContainerWonTournament = findViewById(R.id.container_won_torunament);
        mContainerWonTournament.setVisibility(View.GONE);

        mViewSepparator = findViewById(R.id.viewSeparator);
        mImageHeader = findViewById(R.id.imgHeader, ImageView.class);
        mImageCenter = findViewById(R.id.imgCenter, ImageView.class);

        // Listeners are attached only when the layout provides the buttons.
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareFacebook();
                }
            });
        }
        if (btnContinue != null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAndClose();
                }
            });
        }

        // Runs after every view reference above is set, because the layout choice uses all of
        // them.
        setupViews();
        getNavManager().refreshXPromoParams();
    }


    /**
     * if the share on wall is set the check box is set. Else just close
     */
    private void shareAndClose() {
        boolean logOgWin = Config.enabled(FeatureDef.FT_OG_STORY_TOURNEY_WIN);
        boolean logOgLose = Config.enabled(FeatureDef.FT_OG_STORY_TOURNEY_LOSE);
        // Story publishing is considered only when at least one OG flag is on and the checkbox
        // exists, is visible and checked, and no close is already pending. The checkbox becomes
        // visible only through showContinue. If a close is already pending, a second tap skips
        // this block and closes directly.
        if ((logOgWin || logOgLose)&& checkShare != null && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked() && !isClosePending()) {
            if(logOgWin && mPlayerWin) {
                // The pending state is whatever the publish flow returns, and onClose is handed
                // over as the callback it runs.
                setClosePending(StoryHandler.doPublishExplicitImplicitFlow(getNavManager(),DimensionDef.DimensionId.resultTourneyWinOGStory, new Runnable() {
                    @Override
                    public void run() {
                        onClose();
                    }
                }));
                return;
            }
            if(logOgLose && !mPlayerWin) {
                setClosePending(StoryHandler.doPublishExplicitImplicitFlow(getNavManager(),DimensionDef.DimensionId.resultTourneyLoseOGStory, new Runnable() {
                    @Override
                    public void run() {
                        onClose();
                    }
                }));
                return;
            }
        }

        // Reached when sharing was not chosen, or when the enabled OG flag does not match the
        // result, for example only the win flag enabled and the player lost.
        onClose();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here pairs with the unregister in onDetach; events posted before
        // onActivityCreated are not received.
        GlobalEventBus.get().register(this);
        // Drops any touch interceptors still set on the navigation manager and turns touch
        // handling back on, so the modal's buttons respond.
        getNavManager().clearTouchInterceptListeners();
        getNavManager().setDisableTouchEvents(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }


    public void setupViews() {
        if (isTourneyWin()) {
            // setting won
            setTourneyWin();
            return;
        }

        setEndGame(mPlayerWin);
    }


    @SuppressWarnings("deprecation")
    private void setTourneyWin() {
        // The background image is tried first. If it fails, the modal drawables are used instead.
        // If it succeeds, both containers are made transparent so the image shows through.
        boolean isSuccess = setBackgroundImage();

        if(!isSuccess) {
            mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
            mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);
        }

        mImageCenter.setVisibility(View.GONE);
        mContainerWonTournament.setVisibility(View.VISIBLE);

        mContainerWon.setVisibility(View.GONE);
        mContainerLost.setVisibility(View.GONE);


        if (isSuccess) {
            mContainerBottom.setBackgroundColor(getResources().getColor(R.color.transparrent));
            mContainerTop.setBackgroundColor(getResources().getColor(R.color.transparrent));
        }

        if (mImageHeader != null) {


            mImageHeader.setVisibility(View.GONE);
        }

        View imgHeaderCup = findViewById(R.id.imgHeaderCup);
        if (imgHeaderCup != null) {


            imgHeaderCup.setVisibility(View.VISIBLE);
        }
        // A black separator is used for the tourney-win layout, while setEndGame uses
        // dark_separator.
        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.text_black));
        if(Config.enabled(FeatureDef.FT_GUI_WIN_SHARE_HEADER)) {
            View headerCenter = findViewById(R.id.headerCenter);
            if (headerCenter != null) {
                headerCenter.setBackgroundResource(R.drawable.bg_modal_header_wt);
            }
            View headerBackGround = findViewById(R.id.headerBackGround);
            if (headerBackGround != null) {
                headerBackGround.setBackgroundResource(R.drawable.bg_modal_header_wt_straight);
            }
        }
        showContinue();

    }

    private void showContinue() {
        // Nothing changes unless an explicit story can be published; the default close and
        // Facebook buttons then stay as they are.
        if (StoryHandler.canPublishExplicitStory(getNavManager())) {
            long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getActivity());
            findViewById(R.id.btnClose).setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);
            if (checkShare != null) {
                checkShare.setVisibility(View.VISIBLE);
                // Checked by default when more than one day (86400000 ms) has passed since the
                // user last unchecked it. A stored 0 means it is always checked, while an uncheck
                // two hours ago leaves it unchecked.
                checkShare.setChecked(System.currentTimeMillis() - lastUnchecked > TimeUnit.DAYS.toMillis(1));
                // The listener is set after setChecked, so the default state never overwrites the
                // stored timestamp.
                checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box stores 0; unchecking it stores the current time, which
                        // starts the one-day suppression.
                        StoryHandler.setSharingCbUncheckTs(getActivity(), isChecked ? 0 : System.currentTimeMillis());
                    }
                });
            }
        }
    }

    private boolean setBackgroundImage() {
        boolean result = false;
        try {
            // The feature flag chooses between the rounded-corner image view and the sharp-corner
            // one.
            if (Config.enabled(FeatureDef.FT_GUI_WIN_SHARE_ROUND_CORNERS)) {
                mBackgroundImage.setImageResource(R.drawable.bg_share_won_tourney);
                mBackgroundImage.setVisibility(View.VISIBLE);
            } else {
                mBackgroundImageSharp.setImageResource(R.drawable.bg_share_won_tourney);
                mBackgroundImageSharp.setVisibility(View.VISIBLE);
            }
            result = true;
        } catch (OutOfMemoryError ex) {
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("OutOfMemoryError " + ex.getMessage()));
            mBackgroundImage.setVisibility(View.GONE);
            mBackgroundImageSharp.setVisibility(View.GONE);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void setEndGame(boolean isWin) {

        if (isWin) {
            mContainerWon.setVisibility(View.VISIBLE);
            if (mImageHeader != null) {
                mImageHeader.setImageResource(R.drawable.ic_like);
            }
        } else {
            mContainerLost.setVisibility(View.VISIBLE);
            // Only the loss branch offers the share checkbox; a plain round win keeps the default
            // buttons.
            showContinue();
            if (mImageHeader != null) {

                mImageHeader.setImageResource(R.drawable.ic_unlike);
            }
        }
        mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
        mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);

        mBackgroundImage.setVisibility(View.GONE);
        mBackgroundImageSharp.setVisibility(View.GONE);
        mImageCenter.setVisibility(View.GONE);

        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.dark_separator));
    }


    @Subscribe
    public void onFacebookPost(FacebookPostEvent fpe) {
        // Hands the event's gesture to the onFacebookPost overload that takes it.
        onFacebookPost(fpe.getGesture());
    }

    @Override
    protected String getSharingMessage(String code) {
        // A null code becomes empty, so the message then has two spaces between the text and the
        // link.
        if (code == null)
            code = "";
        String shareMessage = getString(R.string.sharing_text_won_tourney);

        // A loss uses the lost text, a win in a round other than 3 uses the won text, and a
        // round-3 win keeps the tourney text chosen above.
        if (!mPlayerWin)
            shareMessage = getString(R.string.sharing_text_lost);
        else if (roundNumber != 3)
            shareMessage = getString(R.string.sharing_text_won);

        shareMessage+= " " +code+" "+ getString(R.string.share_link_universal);
        return shareMessage;
    }

    @Override
    protected void trackEvent(EventDefinitions.ActionShare action, EventDefinitions.LabelShare label) {
        // Analytics failures are caught and logged, so tracking never interrupts sharing.
        try {
            AnalyticsHelper.logEvent("EV_SHARE",
                    AnalyticsHelper.getSharingParams(roundNumber, mPlayerWin, label.name()));

            GoogleAnalyticsHandler.trackShareEndGame(roundNumber, action, label);
        } catch (Exception ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        }
    }

    @Override
    public boolean onBackPressed() {
        //do not allow to go back if we need to show check box  share
        if(btnContinue != null && btnContinue.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        // Includes the round and result, for example "Sharing Screen round 2 win true".
        return "Sharing Screen round " + roundNumber + " win " + mPlayerWin;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
