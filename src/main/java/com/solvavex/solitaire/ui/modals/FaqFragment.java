/*
 * Shows a collapsible FAQ list where each question expands to a single answer. The entries come
 * from the app's string arrays plus up to three configurable extra slots. onViewCreated fills the
 * shared questions and answers fields before attaching FaqAdapter, which reads both fields by
 * group position. Both fields are built by getArray with the same slot rule, so a question and its
 * answer share an index. Two buttons either open a feedback screen, native or old depending on a
 * build feature flag, or close the modal.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;

public class FaqFragment extends AnalyticsFragment {
	/**
	 * Entry n here pairs with entry n in FAQ_ANSWER_EXTRA, and isSlotSet indexes both arrays with
	 * the same slot number, so the two arrays must stay the same length.
	 */
	public static final LocalizedStringDimension[] FAQ_QUESTION_EXTRA = {
			new LocalizedStringDimension(DimensionDef.DimensionId.text_ldb_faq_question),
			new LocalizedStringDimension(DimensionDef.DimensionId.text_faq_question_slot_1),
			new LocalizedStringDimension(DimensionDef.DimensionId.text_faq_question_slot_2),
	};
	public static final LocalizedStringDimension[] FAQ_ANSWER_EXTRA = {
			new LocalizedStringDimension(DimensionDef.DimensionId.text_ldb_faq_answer),
			new LocalizedStringDimension(DimensionDef.DimensionId.text_faq_answer_slot_1),
			new LocalizedStringDimension(DimensionDef.DimensionId.text_faq_answer_slot_2),
	};

	/**
	 * Both fields start empty rather than null, so the adapter reports zero groups until
	 * onViewCreated fills them.
	 */
	String[] questions = new String[0];
	String[] answers = new String[0];

	/**
	 * Every group has exactly one child, and that child shows the answer at the group's index, so
	 * answers must be at least as long as questions.
	 */
	private class FaqAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return getQuestionsLength();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		/**
		 * The group and child data objects are never used, because both views are built straight
		 * from the arrays by position.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call builds a new header view.
			TextView txtHeader = new TextView(getActivity());
			// The fixed row height of 48dp is converted with the current density; for example, a
			// density of 2.0 gives 96 px.
			txtHeader.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics())));
			txtHeader.setGravity(Gravity.CENTER_VERTICAL);
			// Only the left side gets padding, 32dp, which indents the question text.
			txtHeader.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, getResources().getDisplayMetrics()), 0, 0, 0);
			txtHeader.setTypeface(null, Typeface.BOLD);
			txtHeader.setTextSize(15f);
			txtHeader.setText(questions[groupPosition]);
			return txtHeader;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView txtDescription = new TextView(getActivity());
			txtDescription.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.FILL_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
			// The 12dp padding is applied on all four sides; at a density of 3.0 it becomes 36 px
			// after the int cast.
			int padding_12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());
			txtDescription.setPadding(padding_12, padding_12, padding_12, padding_12);
			txtDescription.setTextColor(Color.DKGRAY);
			txtDescription.setTextSize(14f);
			txtDescription.setText(answers[groupPosition]);
			return txtDescription;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answers cannot be selected, so only the question headers respond to taps.
			return false;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_faq;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ExpandableListView listView = (ExpandableListView)findViewById(R.id.lstFaq);
		// The transparent child divider removes the line between a question and its answer.
		listView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));

		// Both arrays use the same slot test, so when extras are appended, questions[i] and
		// answers[i] still belong together.
		questions = getArray(view.getContext(), R.array.faq_questions, FAQ_QUESTION_EXTRA);
		answers = getArray(view.getContext(), R.array.faq_answers, FAQ_ANSWER_EXTRA);
		listView.setAdapter(new FaqAdapter());

		findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The build feature flag decides between the native feedback modal and the old
				// feedback screen.
				if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL)) {
					getNavManager().showFeedback();
				} else {
					getNavManager().showOldFeedback();
				}
			}
		});

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public String getScreenName() {
		return "FAQ";
	}

	private int getQuestionsLength() {
		return questions == null ? 0 : questions.length;
	}

	/**
	 * Returns the built-in string array followed by the extra slots whose question and answer are
	 * both set, in slot order, so questions and answers stay paired. For example, 10 built-ins
	 * plus slots "", "A" and "B" give 12 entries, with A at index 10 and B at index 11.
	 */
	private String[] getArray(Context context, int array, LocalizedStringDimension[] extraFAQ) {
		// The built-in part pairs only if the question and answer resource arrays have the same
		// length, because the adapter reads answers at each question's position.
		String[] builtIn = getResources().getStringArray(array);

		int extraLength = 0;
		// The first pass counts the used slots so the result array is sized exactly.
		for (int n = 0; n < extraFAQ.length; n++) {
			if (isSlotSet(context, n))
				extraLength += 1;
		}

		String[] result = new String[builtIn.length + extraLength];
		System.arraycopy(builtIn, 0, result, 0, builtIn.length);

		// append only the used slots
		for (int i = builtIn.length, n = 0; i < result.length && n < extraFAQ.length; n++) {
			// The text comes from whichever array was passed in, but isSlotSet always tests both
			// the question and answer arrays, so the two calls in onViewCreated skip the same
			// slots.
			String extra = extraFAQ[n].get(context);
			if (isSlotSet(context, n))
				result[i++] = extra;
		}

		return result;
	}

	private boolean isSlotSet(Context context, int slot) {
		// TextUtils.isEmpty treats null and "" alike, so a slot with a missing or empty question
		// or answer is left out of both lists.
		return !TextUtils.isEmpty(FAQ_QUESTION_EXTRA[slot].get(context)) && !TextUtils.isEmpty(FAQ_ANSWER_EXTRA[slot].get(context));
	}
}
