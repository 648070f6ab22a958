/*
 * Shows player statistics fetched from a server as a list, optionally adding counts from a local
 * games database. The view is set up first, then the adapter is attached and a load starts. While
 * it loads, a message container with a loading animation replaces the list. When the server result
 * arrives, setData builds one row per stats key plus a separator row and hands them to the inner
 * adapter, or shows a not-available message if the result is empty. The list and the message
 * container are toggled together, so exactly one of them shows.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.async.IOnFinish;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.parse.Constants;
import com.solvavex.solitaire.statistics.StatsApiHelper;
import com.solvavex.solitaire.tourney.stats.GameResults;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatsFragment extends AnalyticsFragment implements Constants{
	ListView mListView;
	StatsAdapter mAdapter;
	LinearLayout mMessageContainer;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_statistics;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ImageView header = (ImageView)findViewById(R.id.headerIcon);

		header.setImageResource(R.drawable.icon_modal_stats);
		
		mMessageContainer = findViewById(R.id.messageContainer, LinearLayout.class);
		
		mListView = findViewById(R.id.listView, ListView.class);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// Both list ends get a view from the same header layout. Each is inflated against the list
		// with attachToRoot false, so its layout params apply while addHeaderView and
		// addFooterView do the attaching.
		View footer = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);
		View listHeader = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);
		mListView.addFooterView(footer);
		mListView.addHeaderView(listHeader);
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	protected void showMessage(boolean show){
		mMessageContainer.setVisibility(show? View.VISIBLE : View.GONE);
		mListView.setVisibility(!show?  View.VISIBLE : View.GONE);
	}
	/**
	 * Sets the message text and shows the container. The loading image is animated only when
	 * showLoading is true; otherwise it is made invisible, which keeps its space in the layout.
	 */
	protected void showMessage(int message, boolean showLoading){
		((TextView)mMessageContainer.findViewById(R.id.txtMessage)).setText(message);
		showMessage(true);
		if(showLoading){
			mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.VISIBLE);
			AnimationUtils.startAnimationDrawable(mMessageContainer.findViewById(R.id.imgLoading) );
		}else{
			mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
		}
	}
	protected void hideMessage(){
		showMessage(false);
	}
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with a null list, which getCount reports as zero; setData relies on
		// that zero to run the first-fill fade-in.
		mAdapter = new StatsAdapter(null, getNavManager().getLayoutInflater());
		mListView.setAdapter(mAdapter);
		doLoadStatistics();	
		
	}
	@Override
	public String getScreenName() {
		return "Statistics";
	}
	protected void doLoadStatistics() {
		showMessage(R.string.com_facebook_loading, true);
		
		GamesDbHelper dbHelper = null;
		final GameResults gr;
		// Local results are read only when the local-stats feature is on: old records are pruned
		// first, then the results for the current user's session are read. gr is final so the
		// callback below can capture it.
		if (Config.enabled(FeatureDef.FT_STATISTICS_LOCAL_STATS)) {
			dbHelper = new GamesDbHelper(getNavManager());
			dbHelper.cleanOldRecords();
			gr = dbHelper.getGameResults(getNavManager().getCurrentUser().getSessionId());
		} else {
			gr = null;
		}
		// The callback shows the error message on an empty map and otherwise merges the server
		// result with the local totals.
		StatsApiHelper.make(getNavManager(),new IOnFinish<Map<String,Integer>>() {
			
			@Override
			public void onFinish(Map<String,Integer> result) {
				if (result.isEmpty()) {
					showError();
				} else {
					setData(result,gr);
				}
			}
		});
		
	}
	private void showError() {
		// If the fragment is no longer attached there is no screen to update, so nothing happens.
		if(getActivity() == null || ! isAdded()){
			//not visible to show error
		}else{
			showMessage(R.string.stats_not_available, false);
		}
	}
private void setData(Map<String,Integer> statsMap, GameResults gr){
	if (statsMap == null) {
		showError();
		return;
	}
	if(statsMap.size() == 0){
		showError();
	}else{
		List<StatisticObject> statsList = new ArrayList<StatisticObject>();
		// One row is built per StatsKey in enum order, and keys the server did not send score
		// zero.
		for(StatsApiHelper.StatsKey key : StatsApiHelper.StatsKey.values()){
			int score = 0;
			// If the map holds the key with a null value, unboxing throws; the exception is
			// printed and the score stays zero.
			try{
				if(statsMap.containsKey(key.name())){
					score =  statsMap.get(key.name());
				}else{
					score = 0;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			StatisticObject so = new StatisticObject(key.getResId(), score);
			// With local stats, the local total is added to the server value for the matching key,
			// so 10 games played on the server plus 3 locally gives 13. All three tourney-played
			// keys share the local tourney count, and the tourney-won keys add wins of round 3.
			// Other keys keep the server value.
			if (Config.enabled(FeatureDef.FT_STATISTICS_LOCAL_STATS) && gr != null) {
				switch (key) {
				case games_played:
					so.setScore(gr.getPlayedTotal() + score);
					break;
				case games_won:
					so.setScore(gr.wonTotal() + score);
					break;
				case games_won_4k:
					so.setScore(gr.won4kTotal() + score);
					break;
				case tourneys_played:
				case tourneys_played_month_0:
				case tourneys_played_week_0:
					so.setScore(gr.getTourneysPlayed() + score);
					break;
				case tourneys_won:
				case tourneys_won_month_0:
				case tourneys_won_week_0:
					so.setScore(gr.wonRound3() + score);
					break;
				default:
				}
			}
			statsList.add(so);
		}
		
		if(statsList.size() > 0){
			// The separator goes in at index 4, after the first four rows, which needs at least
			// four keys in the list.
			statsList.add(4,new StatisticObject());//sepparator
		}
		// The list fades in only on the first fill, when the adapter was still empty.
		boolean animate = mAdapter.getCount() == 0;
		mAdapter.setList(statsList);
		if(animate){
			animateList();
		}
		
		showMessage(false);
	}
	
}
	private void animateList() {
		BaseAnimator.get().fadeInView(mListView,240 , null);
	}
/**
 * This is an inner adapter, so it can call the fragment's getString and getResources. Each getView
 * call inflates a fresh row: the separator layout for separator items, otherwise a titled row
 * showing the score.
 */
class StatsAdapter extends BaseAdapter{
		List<StatisticObject> mList;
		LayoutInflater mInflater;
		
		StatsAdapter(List<StatisticObject> list, LayoutInflater inflater){
			mList = list;
			mInflater = inflater;
		}

		public void setList(List<StatisticObject> mList) {
			this.mList = mList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList != null? mList.size(): 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int resId = 0;
			StatisticObject so = (StatisticObject)getItem(position);
			if(so.isSepparator()){
				resId =  R.layout.item_statistics_sepparator; 
			}else{
				resId = R.layout.item_statistics;
			}
			
			View v = mInflater.inflate(resId, parent, false);
			if(!so.isSepparator()){
				TextView descript = (TextView)v.findViewById(R.id.txtTitle);
				TextView total = (TextView)v.findViewById(R.id.txtTotal);
				descript.setText(getString( so.getDescriptionResId()));
				total.setText(String.valueOf( so.getScore()));
				View container = v.findViewById(R.id.itemContainer);	
				if(container != null){
					// Row colors alternate by adapter position, separator included: positions 0 to
					// 3 are light, dark, light, dark, the separator is 4, and position 5 is dark.
					container.setBackgroundColor(
							getResources().getColor(
									position % 2 == 0? 
											R.color.stats_green_light: 
												R.color.stats_green_dark));
				}
			}
			return v;
		}
	}
	/**
	 * Holds either a statistic row with a description string resource and a score, or, from the
	 * no-argument constructor, a separator whose other fields stay zero.
	 */
	class StatisticObject{
		int descriptionResId;
		int score;
		boolean sepparator;
		StatisticObject(int descriptionResId, int score){
			this.descriptionResId = descriptionResId;
			this.score = score;
			sepparator = false;
		}
		StatisticObject(){
				sepparator = true;
		}
		public boolean isSepparator() {
			return sepparator;
		}
		public void setSepparator(boolean sepparator) {
			this.sepparator = sepparator;
		}
		public int getDescriptionResId() {
			return descriptionResId;
		}
		public void setDescriptionResId(int descriptionResId) {
			this.descriptionResId = descriptionResId;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
	}
}
