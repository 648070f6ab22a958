/*
 * Asks whether the user wants to send feedback. Yes closes the dialog and opens either the native
 * feedback screen or the older one, depending on the FT_ENABLE_NATIVE_FEEDBACK_MODAL feature flag.
 * No only closes it. Both answers are recorded in analytics, and each path finishes the dialog
 * exactly once.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

public class FeedbackFlowFeedback extends ConfirmDialogFragment {
  public FeedbackFlowFeedback() {
    // Setting the arguments in the no-argument constructor gives every instance the same content,
    // including one the system recreates.
    setArguments(getArgs(R.string.app_name,
        R.string.rate_dialog_question_feedback,
        R.string.yes,
        R.string.no,
        0,
        R.drawable.icon_modal_happyface,
        null, null, R.color.modal_background_old));

    setConfirmDialogListener(new ConfirmDialogListener() {
      @Override
      public void onPositiveAction() {
        navigationEvent(NavDef.Event.finish);
        // The flag is read at tap time, so the choice follows the configuration at that moment.
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL)) {
          getNavManager().showFeedback();
        } else {
          getNavManager().showOldFeedback();
        }
        GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.display, EventDefinitions.LabelFeedback.sent);
      }

      @Override
      public void onNegativeAction() {
        GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.close, EventDefinitions.LabelFeedback.cancel);
        navigationEvent(NavDef.Event.finish);
      }
    });
  }
}
