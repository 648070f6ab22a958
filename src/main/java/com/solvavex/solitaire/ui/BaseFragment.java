/*
 * Gives every screen a common setup: onCreate merges the arguments with the saved state, restores
 * the logic state and hands the result to setParams before onCreateView inflates getLayoutId. When
 * the arguments ask for it, the view fades in, and a subclass that returns true from
 * hasAnimationOverlay gets its view wrapped with a full-size overlay on top. Navigation, sound and
 * tourney calls go through the host activity, cast to MainActivity, and return or do nothing while
 * the fragment is not attached.
 */
package com.solvavex.solitaire.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.NavManager;

/**
 * Base of every screen: the layout from getLayoutId (after setParams has read the arguments and
 * the saved state), an optional animation overlay, the saved logic state, and the navigation calls.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Key of the fade-in flag that getAnimationArgs puts in the arguments.
     */
    private static final String ARG_ANIMATION = "animation";
    private static final String LOGIC_STATE = "logic_state";
    /**
     * Survives recreation through onSaveInstanceState under LOGIC_STATE; its meaning is up to each
     * subclass.
     */
    private int logicState;
    private FrameLayout animationOverlay;
    /** True when the screen is built again after a configuration change (e.g. a rotation). */
    protected boolean initOrientation;

    /**
     * The layout onCreateView inflates; screens that build their own view don't use it.
     */
    protected int getLayoutId() {
        return 0;
    }

    public static Bundle getAnimationArgs(boolean animate) {
        Bundle b = new Bundle();
        b.putBoolean(ARG_ANIMATION, animate);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a non-null saved state, so this flag is false on the
        // first creation.
        initOrientation = savedInstanceState != null;
        // the arguments, overlaid with what the screen saved before a recreation
        Bundle params = new Bundle();
        if (getArguments() != null) params.putAll(getArguments());
        // Added second, so a saved value replaces an argument stored under the same key.
        if (savedInstanceState != null) params.putAll(savedInstanceState);
        // The saved value is used after a recreation, otherwise an argument value if one exists,
        // otherwise 0.
        logicState = params.getInt(LOGIC_STATE, 0);
        setParams(params);
    }

    protected void setParams(Bundle params) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Fades from transparent to opaque over 300 ms, but only when getAnimationArgs(true)
        // supplied the arguments.
        if (getArguments() != null && getArguments().getBoolean(ARG_ANIMATION)) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            view.startAnimation(fadeIn);
        }
        // Without an overlay, the inflated view is returned as is and getAnimationOverlay stays
        // null.
        if (!hasAnimationOverlay()) return view;
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(view);
        animationOverlay = new FrameLayout(inflater.getContext());
        // The overlay is added after the content, so it is drawn over it and fills the whole
        // screen.
        root.addView(animationOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LOGIC_STATE, logicState);
    }

    public MainActivity getNavManager() {
        return (MainActivity) getActivity();
    }

    public View findViewById(int id) {
        // Returns null before the view exists or after it is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    public <T> T findViewById(int id, Class<T> type) {
        // A null view passes the cast unchanged; a view of another type throws ClassCastException.
        return type.cast(findViewById(id));
    }

    /**
     * Back closes the screen; returns true when consumed.
     */
    public boolean onBackPressed() {
        onClose();
        return true;
    }

    protected void onClose() {
        // closeModal only accepts a modal shown outside the navigation; any other screen is closed
        // by posting a finish navigation event.
        if (getNavManager() == null || !getNavManager().closeModal(this)) navigationEvent(NavDef.Event.finish);
    }

    protected void navigationEvent(NavDef.Event... events) {
        NavManager.post(new NavEvent(this, events));
    }

    protected boolean hasAnimationOverlay() {
        return false;
    }

    protected FrameLayout getAnimationOverlay() {
        return animationOverlay;
    }

    protected boolean isWorldTour() {
        // City index 0 and the detached value -1 both mean not world tour.
        return getCityIndexWT() > 0;
    }

    protected int getCityIndexWT() {
        // Gives -1 while the fragment has no activity.
        return getNavManager() == null ? -1 : getNavManager().getTourneyHelper().getSelectedCity();
    }

    protected int getLogicState() {
        return logicState;
    }

    protected void setLogicState(int state) {
        logicState = state;
    }

    protected void setCanRotate(boolean canRotate) {
        if (getActivity() != null) {
            // Unspecified lets the system choose the orientation again, while locked keeps the
            // current one.
            getActivity().setRequestedOrientation(canRotate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    protected void playSound(String sound) {
        if (getNavManager() != null && getNavManager().getSoundManager() != null) {
            getNavManager().getSoundManager().playSound(sound);
        }
    }

    protected void setSoundEnabled(boolean enabled) {
        if (getNavManager() != null && getNavManager().getSoundManager() != null) {
            getNavManager().getSoundManager().setSoundEnabled(enabled);
        }
    }
}
