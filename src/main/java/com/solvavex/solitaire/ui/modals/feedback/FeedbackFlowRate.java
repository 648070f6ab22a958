/*
 * Asks the user to rate the app. Yes opens the app store, stores that the app was rated and
 * records a store event. No records a cancel. Either way the dialog then finishes.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

public class FeedbackFlowRate extends ConfirmDialogFragment {
  public FeedbackFlowRate() {
    setArguments(getArgs(R.string.app_name,
        R.string.rate_dialog_question_rate,
        R.string.yes,
        R.string.no,
        0,
        R.drawable.icon_modal_happyface,
        null, null, R.color.modal_background_old));

    setConfirmDialogListener(new ConfirmDialogListener() {
      @Override
      public void onPositiveAction() {
        // Uses the navigation manager while the dialog is still showing, before the finish event
        // below.
        getNavManager().showAppStore();
        // The flag is set as soon as the store is opened, whether or not a rating is left; no
        // leaves it unchanged.
        StatsHelper.setAppRated(getNavManager(), true);
        GoogleAnalyticsHandler.trackRate(EventDefinitions.ActionFeedback.display, EventDefinitions.LabelFeedback.store);
        navigationEvent(NavDef.Event.finish);
      }

      @Override
      public void onNegativeAction() {
        GoogleAnalyticsHandler.trackRate(EventDefinitions.ActionFeedback.close, EventDefinitions.LabelFeedback.cancel);
        navigationEvent(NavDef.Event.finish);
      }
    });
  }
}
