package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

/**
 * Base of the screens that offer to share on Facebook: the post through FacebookHelper, its
 * result (from the feed dialog's callback, or from the native dialog's gesture that the subclass
 * forwards from its FacebookPostEvent), tracking, and closing once posted.
 */
public abstract class BasicSharingFragment extends AnalyticsFragment {

    /**
     * Gestures of the native share dialog's result.
     */
    private static final String GESTURE_POST = "post";
    private static final String GESTURE_ERROR = "error";

    private boolean closePending;

    /**
     * @param code the player's referral code (the server user id), empty when there is none
     * @return the text to post
     */
    protected abstract String getSharingMessage(String code);

    protected abstract void trackEvent(EventDefinitions.ActionShare action, EventDefinitions.LabelShare label);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }
        trackEvent(EventDefinitions.ActionShare.display, EventDefinitions.LabelShare.facebook);
    }

    /**
     * Posts the sharing message. Without the native dialog the feed dialog reports back here;
     * without a Facebook connection FacebookHelper opens the connect screen.
     */
    protected void onShareFacebook() {
        String code = getNavManager().getCurrentUser().getUserId();
        trackEvent(EventDefinitions.ActionShare.post, EventDefinitions.LabelShare.facebook);
        FacebookHelper.doPostToFacebook(getNavManager(), getString(R.string.app_name), getString(R.string.share_caption),
                getSharingMessage(code == null ? "" : code), getString(R.string.share_link_universal),
                new FacebookHelper.onFeedDialogClosed() {
                    @Override
                    public void onClosed(boolean hasPostId) {
                        onFacebookPost(hasPostId ? GESTURE_POST : null);
                    }
                });
    }

    /**
     * Result of a post: "post" when it was posted (the screen then closes), "error" on failure,
     * anything else when the player cancelled.
     */
    protected void onFacebookPost(String gesture) {
        if (GESTURE_POST.equals(gesture)) {
            trackEvent(EventDefinitions.ActionShare.post, EventDefinitions.LabelShare.success);
            if (isAdded()) {
                onClose();
            }
        } else if (GESTURE_ERROR.equals(gesture)) {
            trackEvent(EventDefinitions.ActionShare.post, EventDefinitions.LabelShare.error);
        } else {
            trackEvent(EventDefinitions.ActionShare.post, EventDefinitions.LabelShare.cancel);
        }
    }

    @Override
    protected void onClose() {
        trackEvent(EventDefinitions.ActionShare.close, EventDefinitions.LabelShare.facebook);
        super.onClose();
    }

    protected boolean isClosePending() {
        return closePending;
    }

    /**
     * Set while a shared story's dialog is open; its post result closes the screen.
     */
    protected void setClosePending(boolean closePending) {
        this.closePending = closePending;
    }
}
