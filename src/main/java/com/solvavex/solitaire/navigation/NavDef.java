/*
 * Builds the navigation graph. A static block registers a Node for each screen or signal Event.
 * Each Node may hold an EventValidator that decides from live app state whether that step may be
 * shown, and an EventHandler that reacts to the begin, finish, win, lose or forfeit signal peeked
 * from a TransitionQueue. Nodes are stored in navMap under the event's name and read back through
 * getNode. Handlers steer the flow by posting new NavEvents through NavManager.post or the
 * manager's onNavigationEvent. The Event enum ties each step to its fragment class and an argument
 * Bundle kept on the shared enum constant.
 */
package com.solvavex.solitaire.navigation;

import android.os.Bundle;
import android.text.TextUtils;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringArrayDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.churning_offers.FragmentChurningOffer;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.navigation.event.CooldownEventHandler;
import com.solvavex.solitaire.navigation.event.EventHandler;
import com.solvavex.solitaire.navigation.event.EventValidator;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.event.TourneyEventHandler;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.ui.modals.CooldownFragment;
import com.solvavex.solitaire.ui.modals.CooldownOptionsFragment;
import com.solvavex.solitaire.ui.modals.EndgameFragment;
import com.solvavex.solitaire.ui.modals.FacebookConnectFragment;
import com.solvavex.solitaire.ui.modals.FaqFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.InviteFriendsDisconnectedFragment;
import com.solvavex.solitaire.ui.modals.InviteFriendsFragment;
import com.solvavex.solitaire.ui.modals.InviteRewardFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardApiFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardResetFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardResetWinnerFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreUpsellFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.modals.SalesFragmentBuyIntention;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.StatsFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;
import com.solvavex.solitaire.ui.modals.TourneyWinFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowFeedback;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowLike;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowRate;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourFragment;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTourneyWinFragment;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTutorialFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

public class NavDef {


	/**
	 * String-array dimensions that list event names for navigation flows. The end_game handler
	 * reads FLOW_ROUND_END with getArray and converts it with Event.fromArray, so a name that is
	 * not an Event constant makes that conversion return null.
	 */
	public final static StringArrayDimension FLOW_TOURNEY_END_WIN = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowWin);
	public final static StringArrayDimension FLOW_TOURNEY_WT_END_WIN = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.tourneyWTEndFlowWin);
	public final static StringArrayDimension FLOW_TOURNEY_END_LOSE = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowLose);
	public final static StringArrayDimension FLOW_ROUND_END = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.gameEndFlow);
	public final static StringArrayDimension FLOW_TOURNEY_START = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.tourneyStartFlow);
	public final static StringArrayDimension FLOW_TOURNEY_LOOP = new StringArrayDimension(DimensionDef.DimensionId.navigationFlow, DimensionDef.StringKey.tourneyLoopFlow);
	/**
	 * Compared with the ordinal of the user's PayingStatus. A status whose ordinal is at least
	 * this value counts as paying in the start_free, cooldown and cooldown_options validators.
	 * When it equals the non_payer ordinal, the video ad validators can pass.
	 */
	public final static IntegerDimension COOLDOWN_WINNERS_PAYING_STATUS = new IntegerDimension(DimensionDef.DimensionId.cooldown_winners, DimensionDef.IntegerKey.payingStatus);
	/**
	 * Read by video_ad_win and video_ad_lose; the ad is allowed only when the value equals the
	 * ordinal of DimensionDef.FeatureIntegerValue.TRUE.
	 */
	public final static IntegerDimension VIDEO_AD_ON_TOURNEY_WIN = new IntegerDimension(DimensionDef.DimensionId.cooldown_winners, DimensionDef.IntegerKey.video_ad_win);
	public final static IntegerDimension VIDEO_AD_ON_TOURNEY_LOSE = new IntegerDimension(DimensionDef.DimensionId.cooldown_winners, DimensionDef.IntegerKey.video_ad_lose);
	public final static IntegerDimension VIDEO_AD_START_TOURNEY = new IntegerDimension(DimensionDef.DimensionId.cooldown_winners, DimensionDef.IntegerKey.start_tourney_on_video_completion);

	/**
	 * Filled by the static block and keyed by Event.name(). A second addNode for the same event
	 * replaces the earlier Node instead of merging with it.
	 */
	public final static HashMap<String,Node> navMap = new HashMap<String,Node>();

	static
	{



		// Main menu node. On begin it resets the world tour selection with -1. Only on the first
		// run does it push a tutorial followed by tourney_start and report the event as posted; on
		// later runs begin returns false. Other signals go to TourneyEventHandler.
		addNode(Event.root, new TourneyEventHandler(){
			@Override
			public boolean onEvent(TransitionQueue transition, NavManager navManger) {
				boolean posted = false;
				switch(transition.peek())
				{
					case begin:
						navManger.mainActivity.setWorldTour(-1);
						if(StatsHelper.isFirstRun(navManger.mainActivity))
						{
							// Queue order matters: the tutorial is shown before the tournament
							// start.
							TransitionQueue tourneyStart = new TransitionQueue(Event.tutorial,Event.tourney_start);
							navManger.onNavigationEvent(new NavEvent(this,tourneyStart));
							posted = true;
						}
						break;

					default:
						posted = super.onEvent(transition, navManger);
						break;
				}

				return posted;
			}
		});

		// This validator returns false in every state; the world tour win screen has its own check
		// in tourney_win_wt.
		addNode(Event.tourney_win, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {

				return false;
			}


		});

		// On begin the first-launch version is stored only during the first run, but begin is
		// reported as handled either way.
		addNode(Event.tutorial, new TourneyEventHandler(){
			@Override
			public boolean onEvent(TransitionQueue transition, NavManager navManger) {
				boolean isHandled = false;
				switch(transition.peek())
				{
					case begin:

						if(StatsHelper.isFirstRun(navManger.mainActivity))
						{
							StatsHelper.setFirstLaunchVersion(navManger.mainActivity);
						}
						isHandled = true;
						break;
					default:
						isHandled = super.onEvent(transition, navManger);
						break;
				}
				return isHandled;
			}
		});
		addNode(Event.store_sale, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				// The sale picked depends on whether the user has bought before, and checkSale
				// decides whether that sale may be shown.
				boolean userIsBuying = MagicHelper.isUserBuyer(nm.mainActivity);

				return nm.mainActivity.checkSale(nm.mainActivity.getSalesHelper().getCurrentSale(userIsBuying) );
			}
		});


		addNode(Event.churning_offer, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				// check this first to override subsequent checks
				if(!Config.enabled(FeatureDef.FT_ENABLE_CHURNING_OFFER)) return false;
				boolean userIsBuying = MagicHelper.isUserBuyer(nm.mainActivity);

				return nm.mainActivity.checkChurningOffer(userIsBuying);
			}

		});

		addNode(Event.store_zerom, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				// Needs the feature enabled and a magic balance of exactly 0; any positive balance
				// fails.
				return Config.enabled(FeatureDef.FT_OFFER_ZERO_M, nm.mainActivity) 
						&& nm.mainActivity.getMagicHelper().getAvailableMagic() == 0;
			}
		});


		addNode(Event.free_magic_daily, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {

				return MagicHelper.isFreeMagicAvailable(nm.mainActivity);
			}
		});

		addNode(Event.free_magic_invite, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				// Needs the reward feature and at least one pending invite reward; a count of 0
				// fails.
				return Config.enabled(FeatureDef.FT_INVITE_FRIENDS_REWARD) &&  MagicHelper.getPendingRewardInvite(nm.mainActivity)>0;
			}
		});

		// invite_disconnect and invite_facebook_friends split the online case between them. With
		// canShowAppInvites false and the invite feature enabled, missing Facebook permissions
		// select this screen and granted permissions select the other, so both are never valid
		// together. Offline, both return false.
		addNode(Event.invite_disconnect, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				if(ConnectivityUtils.hasNetworkConnection(nm.mainActivity))
				{

					boolean enabled = nm.mainActivity.getTourneyHelper().isTourneyWon();
					return  !FacebookInviteFriends.canShowAppInvites( nm.mainActivity ) && InviteFriendsFragment.isEnabled(enabled) && !FacebookInviteFriends.hasPermissions(nm.mainActivity);
				}
				return false;
			}

		} );

		addNode(Event.invite_facebook_friends, new EventValidator(){
			@Override
			public boolean valid(NavManager nm) {
				if(ConnectivityUtils.hasNetworkConnection(nm.mainActivity))
				{

					boolean enabled = nm.mainActivity.getTourneyHelper().isTourneyWon();
					// && binds tighter than ||, so this reads canShowAppInvites || (isEnabled &&
					// hasPermissions), and app invites alone are enough.
					return  FacebookInviteFriends.canShowAppInvites( nm.mainActivity ) || InviteFriendsFragment.isEnabled(enabled) && FacebookInviteFriends.hasPermissions(nm.mainActivity);
				}
				return false;
			}

		} );

		// start_free, cooldown and cooldown_options read the same three facts. A user who has not
		// won gets start_free whenever a tourney is available. After a win, only the paying check
		// counts. Example: threshold 2, status ordinal 3 and a won tourney give start_free true
		// and cooldown false, even with no tourney available.
		addNode(Event.start_free, new EventValidator() {
			@Override
			public boolean valid(NavManager nm) {

				boolean hasWonTourney = nm.mainActivity.getTourneyHelper().isTourneyWon();
				// Paying means the status ordinal is at least the configured threshold. With the
				// threshold set to the non_payer ordinal, a non_payer status also passes this
				// check.
				boolean paying = (MagicHelper.getStatus(nm.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get()) ? true : false;
				boolean available = nm.mainActivity.getTourneyHelper().isTourneyAvailable();
				Logger.d("isTourneyAvailable " + available + " isTourneyWon " + hasWonTourney +  " payingStatusCheck " + paying );
				if (!hasWonTourney) return available;
				return paying;
			}
		}, new CooldownEventHandler() {
			@Override
			public boolean onEvent(TransitionQueue transition, NavManager navManger) {

				// finish reinitialises the navigation manager and counts as handled; every other
				// signal takes the base handler's result.
				boolean handled = true;
				switch (transition.peek()) {
					case finish:
						navManger.init();
						break;

					default:
						handled = super.onEvent(transition,navManger);
						break;
				}
				return handled;
			}
		});

		addNode(Event.cooldown, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {

						boolean hasWonTourney = nm.mainActivity.getTourneyHelper().isTourneyWon();
						boolean paying = (MagicHelper.getStatus(nm.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get()) ? true : false;
						boolean available = nm.mainActivity.getTourneyHelper().isTourneyAvailable();
						Logger.d("isTourneyAvailable "+ available + " isTourneyWon " +hasWonTourney + " payingStatusCheck " + paying);

						// Valid when no tourney is available, unless the user has both won and
						// passed the paying check.
						if(!available && !(paying && hasWonTourney)) {
							Logger.d("returning true");
							return true;
						}
						Logger.d("returning false");
						return false;
					}
				}, new CooldownEventHandler() );

		addNode(Event.cooldown_options, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {

						boolean hasWonTourney = nm.mainActivity.getTourneyHelper().isTourneyWon();
						boolean paying = (MagicHelper.getStatus(nm.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get()) ? true : false;
						boolean available = nm.mainActivity.getTourneyHelper().isTourneyAvailable();
						Logger.d("isTourneyAvailable "+ available + " isTourneyWon " +hasWonTourney + " payingStatusCheck " + paying);

						// Valid only when no tourney is available and the user has won without
						// passing the paying check. That same state also satisfies the cooldown
						// validator, so won, not paying and unavailable makes both cooldown and
						// cooldown_options valid.
						if(!available && (hasWonTourney && !paying)) {
							Logger.d("returning true");
							return true;
						}
						Logger.d("returning false");
						return false;
					}
				}, new CooldownEventHandler()
		);

		addNode(Event.tourney_tree, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// Valid only once the current tournament has started.
						return nm.mainActivity.getTourneyHelper().isTourneyStarted();
					}
				},
				new TourneyEventHandler(){
					@Override
					public boolean onEvent(TransitionQueue transition, NavManager navManger) {

						boolean handled = false;

						// Entering the tree first clears the game fragment and calls onGameEnded;
						// other signals go to the base handler.
						if(transition.peek() == Event.begin)
						{

							// clear game
							navManger.mainActivity.clear(Event.game);
							navManger.mainActivity.onGameEnded();
							handled = true;
						}
						else
						{
							handled = super.onEvent(transition, navManger);
						}

						return handled;

					}
				}
		);

		addNode( Event.feedback_flow_like, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// Short-circuit order: shouldShowFeedbackFlow is consulted only when the
						// feature is enabled and the tourney is won.
						return Config.enabled(FeatureDef.FT_FEEDBACK_FLOW)
								&& nm.mainActivity.getTourneyHelper().isTourneyWon()
								&& StatsHelper.shouldShowFeedbackFlow(nm.mainActivity);
					}
				}
		);

		addNode(Event.stats, new TourneyEventHandler(){
			@Override
			public boolean onEvent(TransitionQueue transition, NavManager navManager) {
				boolean handled = false;
				if(transition.peek() == Event.begin) {
					// The analytics label depends on where stats was opened from. It is cooldown
					// if cooldown, cooldown_options or start_free is on the navigation stack, and
					// settings otherwise.
					if(navManager.getStack().contains(Event.cooldown) ||
							navManager.getStack().contains(Event.cooldown_options) ||
							navManager.getStack().contains(Event.start_free)) {
						GoogleAnalyticsHandler.trackStats(EventDefinitions.LabelLeaderboard.cooldown);
					} else {
						GoogleAnalyticsHandler.trackStats(EventDefinitions.LabelLeaderboard.settings);
					}

					handled = true;
				}
				else {
					handled = super.onEvent(transition, navManager);
				}
				return handled;
			}
		});

		addNode(Event.leaderboard, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// leaderboard and leaderboard_update are gated by the same leaderboard
						// feature flag.
						return Config.enabled(FeatureDef.FT_LEADERBOAR_API,nm.mainActivity);
					}
				},
				new TourneyEventHandler(){
					@Override
					public boolean onEvent(TransitionQueue transition, NavManager navManager) {
						boolean handled = false;
						if(transition.peek() == Event.begin) {
							EventDefinitions.FacebookStatus fbStatus = navManager.mainActivity.getCurrentUser().isFacebookConnected() ? EventDefinitions.FacebookStatus.logged_in : EventDefinitions.FacebookStatus.disconnected;
							// Same label rule as stats, with the Facebook connection status sent
							// alongside.
							if(navManager.getStack().contains(Event.cooldown) ||
									navManager.getStack().contains(Event.cooldown_options) ||
									navManager.getStack().contains(Event.start_free)) {
								GoogleAnalyticsHandler.trackLeaderboard(EventDefinitions.LabelLeaderboard.cooldown, fbStatus);
							} else {
								GoogleAnalyticsHandler.trackLeaderboard(EventDefinitions.LabelLeaderboard.settings, fbStatus);
							}
							handled = true;
						} else {
							handled = super.onEvent(transition,navManager);
						}

						return handled;
					}
				}
		);

		addNode(Event.leaderboard_update, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						return Config.enabled(FeatureDef.FT_LEADERBOAR_API,nm.mainActivity);
					}
				});


		addNode(Event.game, new TourneyEventHandler(){
					@Override
					public boolean onEvent(TransitionQueue transition, NavManager navManger) {
						boolean isHandled = false;
						switch(transition.peek())
						{
							// Forfeit clears the board and passes control to tourney_forfeit
							// through a posted event.
							case forfeit:
								navManger.mainActivity.clear(Event.game);
								NavManager.post(new NavEvent(this,Event.tourney_forfeit));
								isHandled = true;
								break;
							// finish is consumed here with no further action, so the base handler
							// never sees it.
							case finish:
								isHandled = true;
								break;
							default:
								isHandled = super.onEvent(transition, navManger);
								break;
						}
						return isHandled;
					}
				}
		);

		addNode(Event.end_game, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						return nm.mainActivity.getGameResult() != null;
					}
				},
				new TourneyEventHandler(){
					@Override
					public boolean onEvent(TransitionQueue transition, NavManager navManger) {
						boolean isHandled = false;
						// Builds one NavEvent for the rest of the round. A win with round below 3
						// starts it with the configured round-end flow; otherwise it starts empty.
						// A win that sets up a next round appends the round tree and a fresh game.
						// Example: winning round 2 with setupNextRound true posts the flow events,
						// then tourney_tree, then game. A loss, or a win with no next round, ends
						// with tourney_finish.
						if(transition.peek() == Event.win || transition.peek() == Event.lose)
						{
							int round = navManger.mainActivity.getCurrentTourney().getCurrentRound();

							NavEvent nav = new NavEvent(this);

							if(transition.peek() == Event.win && round < 3)
							{

								String[] flow = FLOW_ROUND_END.getArray();

								nav = new NavEvent(this,setEventParams(Event.fromArray(flow),transition.peek() == Event.win,round));
							}
							// Short-circuiting means setupNextRound is called only on a win, so a
							// loss never advances the tournament. The round is read again
							// afterwards so the tree gets the round that is now current.
							if(transition.peek() == Event.win && navManger.mainActivity.getCurrentTourney().setupNextRound())
							{
								round = navManger.mainActivity.getCurrentTourney().getCurrentRound();
								// setArgs stores the bundle on the shared tourney_tree constant,
								// so these args stay in place for any later use of that event.
								nav.add(Event.tourney_tree.setArgs(TourneyRoundFragment.getArgs(round)),Event.game);
								NavManager.post(nav);
							}
							else
							{
								nav.add(Event.tourney_finish);
								NavManager.post(nav);
							}

							isHandled = true;
						}
						else
						{
							isHandled = super.onEvent(transition, navManger);
						}

						return isHandled;
					}
				}
		);

		addNode(Event.nagging, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// nagging passes false and nagging_counter passes true to canShowNagging.
						// The counter variant also carries NaggingFragment.get(true) as its args.
						return Nagging.get(nm.mainActivity).canShowNagging(false);
					}
				}
		);

		addNode(Event.nagging_counter, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						return Nagging.get(nm.mainActivity).canShowNagging(true);
					}
				}
		);

		addNode(Event.share, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						return Config.enabled(FeatureDef.FT_NAVIGATION_SHARE_SCREEN,nm.mainActivity);
					}
				}
		);

		addNode(Event.round_1_ad, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// Matches round 1 exactly; round_2_ad does the same for round 2.
						int round = nm.mainActivity.getCurrentGameRound();
						return round == 1;
					}
				}
		);

		addNode(Event.round_2_ad, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						int round = nm.mainActivity.getCurrentGameRound();
						return round == 2;
					}
				}
		);


		addNode( Event.video_ad_win, new EventValidator() {
			@Override
			public boolean valid(NavManager nm) {

				// Passes only for a non_payer status, when the paying threshold equals the
				// non_payer ordinal and the tourney was won; the configured flag then decides.
				// video_ad_lose applies the same rule to a lost tourney.
				boolean nonpayer = MagicHelper.getStatus(nm.mainActivity).equals(EventDefinitions.PayingStatus.non_payer);
				boolean disabled = (COOLDOWN_WINNERS_PAYING_STATUS.get() == EventDefinitions.PayingStatus.non_payer.ordinal()) ? true : false;
				boolean win = nm.mainActivity.getTourneyHelper().isTourneyWon();
				Logger.d("nonPayer " + nonpayer + " cooldownWinnersDisabledForNP " + disabled + " " + win);
				if (win && nonpayer && disabled) {
					return VIDEO_AD_ON_TOURNEY_WIN.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
				}
				return false;
			}
		});

		addNode( Event.video_ad_lose, new EventValidator() {
			@Override
			public boolean valid(NavManager nm) {

				boolean nonpayer = MagicHelper.getStatus(nm.mainActivity).equals(EventDefinitions.PayingStatus.non_payer);
				boolean disabled = (COOLDOWN_WINNERS_PAYING_STATUS.get() == EventDefinitions.PayingStatus.non_payer.ordinal()) ? true : false;
				boolean win = nm.mainActivity.getTourneyHelper().isTourneyWon();
				Logger.d("nonPayer " + nonpayer + " cooldownWinnersDisabledForNP " + disabled + " " + win);
				if (!win && nonpayer && disabled) {
					return VIDEO_AD_ON_TOURNEY_LOSE.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
				}
				return false;
			}
		});

		// Always valid; tourney_lose_ad is the same.
		addNode(Event.tourney_win_ad, new EventValidator() {
			@Override
			public boolean valid(NavManager nm) {

				return true;
			}
		});

		addNode( Event.tourney_lose_ad, new EventValidator() {
			@Override
			public boolean valid(NavManager nm) {

				return true;
			}
		});

		// Handler-only registrations like this one have no validator added to their Node.
		addNode(Event.standard_map_wt, new TourneyEventHandler());

		addNode(Event.tutorial_world_tour, new TourneyEventHandler(){
					@Override
					public boolean onEvent(TransitionQueue transition, NavManager navManger) {
						boolean isHandled = false;
						switch(transition.peek())
						{
							// On a first world tour run the tutorial is marked as seen and begin
							// counts as handled.
							case begin:
								isHandled = true;
								// After the first world tour run, begin posts a finish to the
								// navigation, so the tutorial is skipped. It still returns false for begin.
								if(StatsHelper.isWorldTourFirstRun(navManger.mainActivity))
								{
									StatsHelper.setWorldTourTutorialSeen(navManger.mainActivity);
								}
								else
								{
									NavManager.post(new NavEvent(this, Event.finish));
									isHandled = false;
								}
								break;
							// The animation args are stored on the shared standard_map_wt constant
							// and stay there after this transition.
							case finish:
								// make sure the next transition has animation properly set
								Event.standard_map_wt.setArgs(BaseFragment.getAnimationArgs(true));
								// continue to normal handling
							default:
								isHandled = super.onEvent(transition, navManger);
								break;
						}
						return isHandled;
					}
				}
		);

		addNode(Event.tourney_win_wt, new EventValidator(){
					@Override
					public boolean valid(NavManager nm) {
						// The world tour win screen depends only on whether the tourney was won.
						boolean win = nm.mainActivity.getTourneyHelper().isTourneyWon();

						return win;
					}
				}
		);

		addNode(Event.facebook_connect, new TourneyEventHandler());

	}
	public static void addNode(Event root, EventValidator validator) {
		addNode(root, validator, null);
	}
	public static void addNode(Event root, EventHandler handler) {
		addNode(root, null, handler);
	}

	/**
	 * Each Node is keyed by one root event and given null for its second event array. The handler
	 * is added before the validator, and either may be absent.
	 */
	public static void addNode(Event root, EventValidator validator, EventHandler handler)
	{
		Node n = new Node(new Event[]{root}, (Event[][])null);

		if(handler!=null) n.addEventHandler(handler);
		if(validator!=null) n.addValidator(validator);

		navMap.put(root.name(), n);
	}

	/**
	 * Returns null for an event that was never registered, such as settings or faq.
	 */
	public  static Node getNode(Event e)
	{
		return navMap.get(e.name());
	}

	/**
	 * Constants built with a fragment class are screens; those without one, such as begin or win,
	 * are signals that handlers peek at. Enum constants are single shared instances, so a bundle
	 * set by setArgs is seen by every later use of that constant.
	 */
	public enum Event {
		root(MainMenuFragment.class),
		app_exit,
		app_return,

		begin,
		finish,
		win,
		lose,
		forfeit,
		magic_purchase,
		tourney_flow,
		tourney_flow_wt,
		tourney_start,
		tourney_finish,
		tourney_forfeit,
		video_ad_win,
		video_ad_lose,


		round_1_ad,
		round_2_ad,

		tourney_win_ad,
		tourney_lose_ad,


		cooldown(CooldownFragment.class),
		cooldown_options(CooldownOptionsFragment.class),
		start_free(CooldownOptionsFragment.class),
		settings(SettingsFragment.class),

		tourney_tree(TourneyRoundFragment.class),

		game(GameFragment.class),
		end_game(EndgameFragment.class),
		share(SharingFragment.class),
		leaderboard(LeaderboardApiFragment.class),
		leaderboard_update(LeaderboardApiFragment.class, LeaderboardApiFragment.getArgs(true)),
		leaderboard_reset(LeaderboardResetFragment.class),
		leaderboard_winner(LeaderboardResetWinnerFragment.class),
		stats(StatsFragment.class),

		invite_facebook_friends(InviteFriendsFragment.class),
		invite_disconnect(InviteFriendsDisconnectedFragment.class),


		faq(FaqFragment.class),
		store(MagicStoreFragment.class),
		store_zerom(MagicStoreZeroFragment.class),
		store_upsell(MagicStoreUpsellFragment.class),
		store_sale_buy_intention(SalesFragmentBuyIntention.class),
		churning_offer(FragmentChurningOffer.class),
		store_sale(SalesFragment.class),
		nagging(NaggingFragment.class),
		nagging_counter(NaggingFragment.class, NaggingFragment.get(true)),
		tourney_win(TourneyWinFragment.class),
		tourney_win_wt(WorldTourTourneyWinFragment.class),
		tutorial(TutorialFragment.class),
		tutorial_world_tour(WorldTourTutorialFragment.class, WorldTourTutorialFragment.getAnimationArgs(true)),
		facebook_connect(FacebookConnectFragment.class),

		free_magic_daily(FreeMagicFragment.class),
		free_magic_invite(InviteRewardFragment.class),

		feedback_flow_like(FeedbackFlowLike.class),
		feedback_flow_rate(FeedbackFlowRate.class),
		feedback_flow_feedback(FeedbackFlowFeedback.class),

		standard_map_wt(WorldTourFragment.class);



		Event() {}
		/**
		 * The args constructor stores the bundle when the enum is initialised, as for
		 * leaderboard_update, nagging_counter and tutorial_world_tour.
		 */
		Event(Class<? extends BaseFragment> fragmentClass, Bundle args) { this(fragmentClass); setArgs(args); }
		Event(Class<? extends BaseFragment> fragmentClass) { this.mFragmentClass = fragmentClass; }

		Bundle bundle;
		Class<? extends BaseFragment> mFragmentClass;
		public Event setArgs(Bundle bundle) { this.bundle=bundle; return this; }
		public Bundle getArgs() { return bundle; }

		public Class<? extends BaseFragment> getFragmentClass(){return mFragmentClass;}


		/**
		 * Turns configured names into events, trimming each one and skipping blanks: {" game ",
		 * "", "share"} gives [game, share]. A name that is not a constant, or a null entry, throws
		 * inside the loop. The exception is logged and the whole result becomes null, not just
		 * that entry. A null array also returns null.
		 */
		public static Event[] fromArray(String[] events)
		{
			if(events==null)return null;
			List<Event> list = new ArrayList<Event>();

			try {
				for (int i=0;i<events.length;i++)
				{
					String s = events[i].trim();
					if(!TextUtils.isEmpty(s))
					{
						list.add(Event.valueOf(s));
					}
				}
				return list.toArray(new Event[list.size()]);
			}
			catch (Exception e)
			{

				AnalyticsHelper.logCrashlyticsException(e);

			}

			return null;
		}

		/**
		 * True for signal constants, those created without a fragment class.
		 */
		public boolean isEvent()
		{
			return getFragmentClass() == null;
		}
	}


}
