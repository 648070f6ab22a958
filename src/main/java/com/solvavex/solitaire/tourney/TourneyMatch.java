/*
 * Holds one two-player pairing whose winner, if never set, is drawn at random on first read and
 * then kept.
 */
package com.solvavex.solitaire.tourney;

import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.List;

public class TourneyMatch {

    private List<Player> players = new ArrayList<Player>();
    private Player winner;

    public TourneyMatch(Player p1, Player p2) {
        players.add(p1);
        players.add(p2);
    }

    public List<Player> getPlayers() {
        return players;
    }

    public Player getWinner() {
        if (winner == null) {
            // random player wins
            if (Math.random() < 0.5) {
                setWinner(players.get(0));
            } else {
                setWinner(players.get(1));
            }
        }
        return winner;
    }

    public void setWinner(Player winner) {
        this.winner = winner;
    }

    public boolean hasPlayer(Player user) {
        return players.contains(user);
    }

    public Player getOpponent(Player user) {
        int indexOfPlayer = players.indexOf(user);
        // Index 0 gives player 1, index 1 gives player 0, and an absent user gives null.
        return (indexOfPlayer < 0) ? null : players.get((indexOfPlayer > 0) ? 0 : 1);
    }
}
