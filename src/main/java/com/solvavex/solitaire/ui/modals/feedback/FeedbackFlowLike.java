/*
 * Asks whether the user likes the app and branches the feedback flow on the answer. Yes finishes
 * this dialog and moves to the rating step, and no moves to the feedback step. Each answer is
 * recorded in analytics before navigating.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

public class FeedbackFlowLike extends ConfirmDialogFragment {

  public FeedbackFlowLike() {
    setArguments(getArgs(R.string.app_name,
        R.string.rate_dialog_question_like,
        R.string.yes,
        R.string.no,
        0,
        R.drawable.icon_modal_happyface,
        null, null, R.color.modal_background_old));

    setConfirmDialogListener(new ConfirmDialogListener() {
      @Override
      public void onPositiveAction() {
        GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.like, EventDefinitions.LabelFeedback.yes);
        // The finish event comes before the next step's event.
        navigationEvent(NavDef.Event.finish, NavDef.Event.feedback_flow_rate);
      }

      @Override
      public void onNegativeAction() {
        GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.like, EventDefinitions.LabelFeedback.no);
        // A "no" leads to the feedback question rather than the store.
        navigationEvent(NavDef.Event.finish, NavDef.Event.feedback_flow_feedback);
      }
    });
  }
}
