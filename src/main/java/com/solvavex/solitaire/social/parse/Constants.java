package com.solvavex.solitaire.social.parse;

/**
 * Marker of the screens that read statistics; it holds no members.
 */
public interface Constants {
}
