// Stand-in for the maker's GameException: an unchecked exception for game-state faults.
package com.solvavex.android.util;

public class GameException extends RuntimeException {
    public GameException(String message) {
        super(message);
    }
}
