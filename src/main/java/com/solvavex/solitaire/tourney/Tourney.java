/*
 * Runs a three-round, eight-player knockout for the user against AI opponents drawn from a local
 * database. The constructor seeds round one, and setupNextRound then builds round two and the
 * final in that order. Each of those steps marks the user as winner of their previous match and
 * resolves the other matches at random through TourneyMatch.getWinner. The user's match is kept at
 * index 0 of each round's list, with the user at index 0 of that match, and the lookups rely on
 * this. AI levels are set per round from the user's level, and a bitmask records one star per
 * round.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mready.android.utils.Logger;

public class Tourney {

    /**
     * Indexed elsewhere by currentRound - 1, so the declaration order must stay FIRST, SECOND,
     * FINAl.
     */
    public enum TourneyRound {
        FIRST, SECOND, FINAl
    }

    /**
     * One shuffle per round, read at index currentRound - 1, so three entries are needed to reach
     * the final.
     */
    private final Shuffle[] shuffles;

    private List<TourneyMatch> firstRound;
    private List<TourneyMatch> secondRound;
    /**
     * Seven AI players fetched in setupFirstRound; index 0 is the user's first-round opponent.
     */
    List<Player> opponents;
    private List<TourneyMatch> thirdRound;

    /**
     * 1, 2 or 3 once constructed, changed only by the setup methods.
     */
    private int currentRound;

    /**
     * Bit round-1 holds that round's star; for example, stars in rounds 1 and 3 give binary 101,
     * which is 5.
     */
    private int starsMask;
    private boolean aiSequence = false;
    private Context context;

    /**
     * Sets the AI flag before seeding round one, because setupFirstRound reads it to pick the
     * first opponent's level.
     */
    public Tourney(Context context, Player user, Shuffle[] shuffles, boolean isAiSequence, int opponentsListIndex, boolean ignoreRepeatedOpponents) {
        Logger.d("New Tourney " + Arrays.toString(shuffles) + " countryIndex " + opponentsListIndex);
        this.context = context;
        this.shuffles = shuffles;
        setAiSequence(isAiSequence);
        setupFirstRound(user, opponentsListIndex, ignoreRepeatedOpponents);
    }

    /**
     * round must be 1 to 3 to reach the bits getStarsCount reads; recording round 2 sets bit 1,
     * which turns a mask of 1 into 3.
     */
    public void setStarsForRound(int round, boolean recordStar) {
        if (recordStar) {
            // set bit
            starsMask |= 1 << (round - 1);
        } else {
            // clear bit
            starsMask &= ~(1 << (round - 1));
        }
    }

    /**
     * Returns 0 or 1 rather than the masked bit, so getStarsCount can add the results.
     */
    public int getStarForRound(int round) {
        return (starsMask & (1 << (round - 1))) == 0 ? 0 : 1;
    }

    public int getStarsCount() {
        return getStarForRound(1) + getStarForRound(2) + getStarForRound(3);
    }

    public boolean isAiSequence() {
        return aiSequence;
    }

    public void setAiSequence(boolean aiSequence) {
        this.aiSequence = aiSequence;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public Shuffle getCurrentShuffle() {
        return shuffles[currentRound - 1];
    }

    /**
     * Advances from round 1 to 2 or from 2 to 3; in round 3 it changes nothing and returns false.
     */
    public boolean setupNextRound() {
        if (currentRound == 1) {
            setupSecondRound();
            return true;
        } else if (currentRound == 2) {
            setupFinalMatch();
            return true;
        }
        return false;
    }

    /**
     * Relies on the user's match sitting at index 0 in every round; returns null only if
     * currentRound is outside 1 to 3.
     */
    public TourneyMatch getCurrentUserMatch() {
        switch (currentRound) {
            case 1:
                return firstRound.get(0);
            case 2:
                return secondRound.get(0);
            case 3:
                return thirdRound.get(0);
        }
        return null;
    }

    /**
     * Bumps use counts before drawing 7 random opponents for the given list index, then closes the
     * helper.
     */
    private List<Player> getOpponents(int opponentsListIndex, boolean ignoreRepeatedOpponents, int gender) {
        OpponentsDbHelper dbHelper = new OpponentsDbHelper(context);
        dbHelper.updateUseCount();
        List<Player> opponentsCountry = dbHelper.getRandomOpponents(7, opponentsListIndex, ignoreRepeatedOpponents, gender);
        dbHelper.close();
        return opponentsCountry;
    }


    private void setupFirstRound(Player player, int opponentsListIndex, boolean ignoreRepeatedOpponents) {
        currentRound = 1;
        opponents = getOpponents(opponentsListIndex, ignoreRepeatedOpponents, 0);

        firstRound = new ArrayList<>();
        Logger.d("user level " + player.getLevel());

        // Only the user's direct opponent gets a level here; the other six keep their stored level
        // until they reach round two.
        opponents.get(0).setLevel(AiLevel.firstRound(player.getLevel(), isAiSequence()));

        // The user goes first in match 0, which setupSecondRound reads back.
        TourneyMatch tourneyMatch = new TourneyMatch(player, opponents.get(0));
        firstRound.add(tourneyMatch);
        // i = 0, 2, 4 pairs opponents 1-2, 3-4 and 5-6, giving four matches in all; fewer than
        // seven opponents makes get throw IndexOutOfBoundsException.
        for (int i = 0; i < 6; i += 2) {
            tourneyMatch = new TourneyMatch(opponents.get(i + 1), opponents.get(i + 2));
            firstRound.add(tourneyMatch);
        }
    }

    public List<Player> getOpponents() {
        return opponents;
    }

    /**
     * Sets the user as winner of the first round and pairs the first round winners,
     * giving the AI players the second round level.
     */
    public void setupSecondRound() {
        currentRound = 2;
        // The user is not stored in a field but read back from slot 0 of match 0.
        Player user = firstRound.get(0).getPlayers().get(0);
        firstRound.get(0).setWinner(user); // user won first round
        secondRound = new ArrayList<TourneyMatch>();

        Player firstRoundWinner1;
        Player firstRoundWinner2;
        int aiLevel = AiLevel.secondRound(user.getLevel(), isAiSequence());
        // Pairs matches 0-1 and 2-3 into two second-round matches; getWinner picks a random winner
        // for any AI-only match not yet decided.
        for (int i = 0; i < firstRound.size(); i += 2) {
            firstRoundWinner1 = firstRound.get(i).getWinner();
            firstRoundWinner2 = firstRound.get(i + 1).getWinner();
            // The user's own level is left alone; only winner 1 can be the user, since the user
            // sits in match 0.
            if (firstRoundWinner1 != user) {
                firstRoundWinner1.setLevel(aiLevel);
            }
            firstRoundWinner2.setLevel(aiLevel);

            TourneyMatch tourneyMatch = new TourneyMatch(firstRoundWinner1, firstRoundWinner2);
            secondRound.add(tourneyMatch);
        }
    }

    public void setupFinalMatch() {
        currentRound = 3;
        Player user = secondRound.get(0).getPlayers().get(0);
        secondRound.get(0).setWinner(user); // user won second round

        // If the other semifinal is undecided, getWinner resolves it at random here, and only its
        // winner gets the final-round level.
        Player secondRoundWinner2 = secondRound.get(1).getWinner();
        secondRoundWinner2.setLevel(AiLevel.thirdRound(user.getLevel(), isAiSequence()));

        thirdRound = new ArrayList<TourneyMatch>();
        thirdRound.add(new TourneyMatch(user, secondRoundWinner2));
    }


    /**
     * Eight players in bracket order, with the user first.
     */
    public List<Player> getFirstRoundPlayers() {
        List<Player> p1 = new ArrayList<Player>();
        for (TourneyMatch tourneyMatch : firstRound) {
            p1.addAll(tourneyMatch.getPlayers());
        }
        return p1;
    }

    public Player getCurrentOpponent(Player user) {
        // Maps round 1 to FIRST, 2 to SECOND and 3 to FINAl.
        return getRoundOpponent(user, TourneyRound.values()[currentRound - 1]);
    }

    /**
     * Returns the round's own list, not a copy, or null for a round not yet set up; the initial
     * empty list is replaced in every case.
     */
    private List<TourneyMatch> getTourneyMatch(TourneyRound round) {
        List<TourneyMatch> matches = new ArrayList<TourneyMatch>();
        switch (round) {
            case FIRST:
                matches = firstRound;
                break;
            case SECOND:
                matches = secondRound;
                break;
            case FINAl:
                matches = thirdRound;
                break;
        }
        return matches;
    }

    private Player getRoundOpponent(Player user, TourneyRound round) {
        List<TourneyMatch> activeRound = getTourneyMatch(round);
        for (TourneyMatch tourneyMatch : activeRound) {
            if (tourneyMatch.hasPlayer(user)) {
                // The other player of the first match containing user, or null if user plays no
                // match this round.
                return tourneyMatch.getOpponent(user);
            }
        }
        return null;
    }

    public boolean isWinnerInPreviousRound(Player user) {
        // The index is clamped at 0, so rounds 1 and 2 both check FIRST and round 3 checks SECOND.
        return isWinner(user, TourneyRound.values()[currentRound - 2 > 0 ? currentRound - 2 : 0]);
    }

    public boolean isWinnerInCurrentRound(Player user) {
        // True when user appears in any match of the current round, whoever wins it.
        List<TourneyMatch> activeRound = getTourneyMatch(TourneyRound.values()[currentRound - 1]);
        for (TourneyMatch tourneyMatch : activeRound) {
            if (tourneyMatch.getPlayers().contains(user)) {
                return true;
            }
        }
        return false;
    }


    private boolean isWinner(Player user, TourneyRound round) {
        List<TourneyMatch> activeRound = getTourneyMatch(round);
        for (TourneyMatch tourneyMatch : activeRound) {
            if (tourneyMatch.hasPlayer(user)) {
                // getWinner may settle an undecided match at random, so asking can fix its result.
                return (user.equals(tourneyMatch.getWinner()));
            }
        }
        return false;
    }

    /**
     * Four players with the user first; secondRound stays null until round two is set up.
     */
    public List<Player> getSecondRoundPlayers() {
        List<Player> p2 = new ArrayList<Player>();
        for (TourneyMatch tourneyMatch : secondRound) {
            p2.addAll(tourneyMatch.getPlayers());
        }
        return p2;
    }

    /**
     * thirdRound is null until setupFinalMatch runs.
     */
    public TourneyMatch getThirdRound() {
        return thirdRound.get(0);
    }
}
