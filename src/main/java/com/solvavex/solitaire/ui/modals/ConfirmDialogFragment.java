/*
 * Builds a confirmation dialog whose texts come either from string resource ids or from literal
 * strings. The static get and getArgs methods pack those values into an arguments Bundle under
 * fixed string keys. setParams unpacks them into fields, and onViewCreated resolves any ids to
 * text and binds the views. A click on either button then either calls a ConfirmDialogListener or
 * posts a ConfirmDialogEvent carrying the configured action on the GlobalEventBus. The listener is
 * held only in a field and is never written to the arguments, so it must be set again on any new
 * instance.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;

/**
 * A Confirm Dialog fragment - can be used to display a confirmation message with confirm/cancel options
 */
@SuppressLint("ValidFragment")
public class ConfirmDialogFragment extends AnalyticsFragment {
    /**
     * When non-null, this listener takes precedence over positiveAction and negativeAction in both
     * click handlers.
     */
    private ConfirmDialogListener confirmDialogListener;
    /**
     * The four id fields use 0 to mean "no resource"; onViewCreated resolves only values above
     * zero.
     */
    private int positiveLabelId = 0;
    private int negativeLabelId = 0;
    private int promptMessageId = 0;
    private int titleId = 0;
    private String title;
    private String promptMessage;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * These stay null when the matching key is absent, in which case a click without a listener
     * posts no event.
     */
    private ConfirmDialogEvent.Action positiveAction;
    private ConfirmDialogEvent.Action negativeAction;
    /**
     * For the three resource fields, 0 means "not set": the image view is hidden, the icon view is
     * left alone and the background is untouched.
     */
    private int iconResId;
    private int imageResId;
    private int backgroundResId;


    private boolean warn = true;

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // Each field is overwritten only when its key is present, so the id and string keys from
        // either getArgs variant can share the same fields.
        if (params != null) {
            if (params.containsKey("title_id")) {
                titleId = params.getInt("title_id");
            }
            if (params.containsKey("title")) {
                title = params.getString("title");
            }
            if (params.containsKey("message_id")) {
                promptMessageId = params.getInt("message_id");
            }
            if (params.containsKey("message")) {
                promptMessage = params.getString("message");
            }
            if (params.containsKey("label_positive_id")) {
                positiveLabelId = params.getInt("label_positive_id");
            }
            if (params.containsKey("label_positive")) {
                positiveLabel = params.getString("label_positive");
            }
            if (params.containsKey("label_negative_id")) {
                negativeLabelId = params.getInt("label_negative_id");
            }
            if (params.containsKey("label_negative")) {
                negativeLabel = params.getString("label_negative");
            }
            if(params.containsKey("res_id_icon")){
                iconResId = params.getInt("res_id_icon");
            }
            if(params.containsKey("res_id_img")){
                imageResId = params.getInt("res_id_img");
            }
            if(params.containsKey("action_positive")){
                // The stored value is an enum name written by getArgs; a name that is not a
                // constant of Action makes valueOf throw IllegalArgumentException.
                positiveAction = ConfirmDialogEvent.Action.valueOf(params.getString("action_positive", "none"));
            }
            if(params.containsKey("action_negative")){
                negativeAction = ConfirmDialogEvent.Action.valueOf(params.getString("action_negative", "none"));
            }
            if (params.containsKey("background_res")) {
                backgroundResId = params.getInt("background_res");
            }
        }
    }

    /*
     * Static Fragment Methods
     * */

    public static ConfirmDialogFragment get(int titleId, int messageId, int labelPositiveId, int labelNegativeId, int resId) {
        // Delegates with no icon and no actions, so unless a listener is set, clicks post nothing.
        return get(titleId, messageId, labelPositiveId, labelNegativeId, resId, 0, null, null);
    }

    /**
     * The values travel through setArguments, which Android keeps when the fragment is recreated,
     * unlike values set directly on fields.
     */
    public static ConfirmDialogFragment get(int titleId, int messageId, int labelPositiveId, int labelNegativeId, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle params = getArgs(titleId, messageId, labelPositiveId, labelNegativeId, resId, iconResId, actionPositive, actionNegative);
        dialog.setArguments(params);
        return dialog;
    }

    public static ConfirmDialogFragment get(String title, String message, String labelPositive, String labelNegative, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle params = getArgs(title, message, labelPositive, labelNegative, resId, iconResId, actionPositive, actionNegative);
        dialog.setArguments(params);
        return dialog;
    }

    public static Bundle getArgs(String title, String message, String labelPositive, String labelNegative, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative){
        return getArgs(title, message, labelPositive, labelNegative, resId, iconResId, actionPositive, actionNegative, 0);
    }

    /**
     * Strings are stored even when null. The background key is added only for a nonzero value, so
     * setParams otherwise leaves backgroundResId at 0.
     */
    public static Bundle getArgs(String title, String message, String labelPositive, String labelNegative, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative, int backgroundRes){
        Bundle params = new Bundle();

        params.putString("title", title);
        params.putString("message", message);
        params.putString("label_positive", labelPositive);
        params.putString("label_negative", labelNegative);
        params.putInt("res_id_img", resId);
        params.putInt("res_id_icon", iconResId);

        if(actionPositive != null) {
            params.putString("action_positive", actionPositive.name());
        }
        if(actionNegative != null) {
            params.putString("action_negative", actionNegative.name());
        }
        if(backgroundRes != 0) {
            params.putInt("background_res", backgroundRes);
        }

        return params;
    }

    public static Bundle getArgs(int titleId, int messageId, int labelPositiveId, int labelNegativeId, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative){
        return getArgs(titleId, messageId, labelPositiveId, labelNegativeId, resId, iconResId, actionPositive, actionNegative, 0);
    }

    /**
     * Ids are stored even when 0; onViewCreated treats 0 as "no resource" and leaves the matching
     * string field as it is.
     */
    public static Bundle getArgs(int titleId, int messageId, int labelPositiveId, int labelNegativeId, int resId, int iconResId, ConfirmDialogEvent.Action actionPositive, ConfirmDialogEvent.Action actionNegative, int backgroundRes){
        Bundle params = new Bundle();

        params.putInt("title_id", titleId);
        params.putInt("message_id", messageId);
        params.putInt("label_positive_id", labelPositiveId);
        params.putInt("label_negative_id", labelNegativeId);
        params.putInt("res_id_img", resId);
        params.putInt("res_id_icon", iconResId);
        if(actionPositive != null) {
            params.putString("action_positive", actionPositive.name());
        }
        if(actionNegative != null) {
            params.putString("action_negative", actionNegative.name());
        }
        if(backgroundRes != 0) {
            params.putInt("background_res", backgroundRes);
        }
        return params;
    }

    /*
     * Instance Fragment Methods
     * */

    public void setConfirmDialogListener(ConfirmDialogListener listener){
        // The listener is held only on this instance and is not part of the arguments.
        confirmDialogListener = listener;
    }

    /*
     * Life Cycle Methods
     * */

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prompt_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Button btnConfirm = findViewById(R.id.btnConfirm, Button.class);
        final Button btnCancel = findViewById(R.id.btnCancel, Button.class);

        //Set background
        if(backgroundResId!=0) {
            View background = findViewById(R.id.container);
            if(background != null)
                background.setBackgroundResource(backgroundResId);
        }

        // Deal with localization - which means, check if this is a resource
        if(titleId > 0){
            title = getString(titleId);
        }
        if(promptMessageId > 0){
            promptMessage = getString(promptMessageId);
        }
        if(positiveLabelId > 0){
            positiveLabel = getString(positiveLabelId);
        }
        if(negativeLabelId > 0){
            negativeLabel = getString(negativeLabelId);
        }

        //Set image
        if(imageResId != 0){
            ImageView img = findViewById(R.id.imgPicture, ImageView.class);
            img.setImageResource(imageResId);
        }else{
            // in this case there is no image - hide the image view
            findViewById(R.id.imgPicture, ImageView.class).setVisibility(View.GONE);
        }


        findViewById(R.id.txtTitle, TextView.class).setText(title);
        // With an icon, the title's compound drawables are cleared and a separate image view shows
        // the icon instead.
        if(iconResId != 0) {
            findViewById(R.id.txtTitle, TextView.class).setCompoundDrawables(null, null, null, null);
            findViewById(R.id.txtIcon, ImageView.class).setImageResource(iconResId);
            findViewById(R.id.txtIcon, ImageView.class).setVisibility(View.VISIBLE);
        }
        // The message and both labels go through Html.fromHtml, so markup inside them is rendered
        // as formatted text.
        findViewById(R.id.txtMessage, TextView.class).setText(Html.fromHtml(promptMessage));

        // Set button labels
        btnConfirm.setText(Html.fromHtml(positiveLabel));
        btnCancel.setText(Html.fromHtml(negativeLabel));

        // On confirm, the dialog is hidden first. Then either the listener runs or, if no listener
        // is set, the positive action is posted as an event.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getNavManager().hideDialogFragment();

                if(confirmDialogListener != null){
                    getNavManager().hideDialogFragment();
                    confirmDialogListener.onPositiveAction();
                } else if (positiveAction != null) {
                    GlobalEventBus.get().post(new ConfirmDialogEvent(ConfirmDialogFragment.this, positiveAction));
                }
            }
        });

        // OnClick Listener
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmDialogListener != null){
                    getNavManager().hideDialogFragment();
                    confirmDialogListener.onNegativeAction();
                } else if (negativeAction != null) {
                    GlobalEventBus.get().post(new ConfirmDialogEvent(ConfirmDialogFragment.this, negativeAction));
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as consumed, even when no nav manager is present to
        // hide the dialog.
        if (getNavManager() != null) {
            getNavManager().hideDialogFragment();
        }
        // consume
        return true;
    }

    @Override
    public String getScreenName() {
        // Produces "Confirm " followed by the resolved title, for example "Confirm Quit". A null
        // or empty title yields "Confirm " with its trailing space.
        StringBuilder sb = new StringBuilder();
        sb.append("Confirm ");
        if (title != null && !title.isEmpty()) {
            sb.append(title);
        }
        return sb.toString();
    }

    /*
     * Confirm Dialog Listener
     * */

    public static abstract class ConfirmDialogListener{
        public void onPositiveAction(){

        };
        public void onNegativeAction(){

        };
    }
}
