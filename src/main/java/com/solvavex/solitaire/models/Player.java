/*
 * Holds the displayable and game-state facts about one participant: identity (name, picture,
 * external account ID, country, gender), progress (level, usage count), flags for avatar, bundle
 * and being stuck, and a scheduled forfeit time. Everything lives in plain fields behind getters
 * and setters, so subclasses can override the accessors to store values elsewhere, and code that
 * reads the fields directly would bypass such overrides.
 */
package com.solvavex.solitaire.models;

import com.solvavex.solitaire.game.ai.AiLevel;

public class Player {
    private boolean stuck = false;
    /**
     * Stays 0 until setScheduledForfeitUTC assigns a value; this class only stores and returns it.
     */
    private long scheduledForfeitUTC = 0;
    protected int country;
    protected String name;
    protected String picture;
    protected int level;
    protected String facebookId;
    protected int use_count;
    protected boolean has_avatar;
    private boolean bundle;
    private int gender;

    public Player() {
    }

    /**
     * The single argument is stored as both the name and the picture.
     */
    public Player(String name) {
        this.picture = name;
        this.name = name;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public long getScheduledForfeitUTC() {
        return scheduledForfeitUTC;
    }

    public void setScheduledForfeitUTC(long scheduledForfeitUTC) {
        this.scheduledForfeitUTC = scheduledForfeitUTC;
    }

    public int getUseCount() {
        return use_count;
    }

    public void setUseCount(int use_count) {
        this.use_count = use_count;
    }

    public boolean hasAvatar() {
        return has_avatar;
    }

    public boolean isBundle() {
        return bundle;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.has_avatar = hasAvatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // The argument goes through AiLevel.checkLevel first, so the field holds what that method
        // returns rather than the raw value.
        this.level = AiLevel.checkLevel(level);
    }

    public void setStuck(boolean stuck) {
        this.stuck = stuck;
    }

    public boolean isStuck() {
        return stuck;
    }

    public String toString() {
        // Built from the getters, not the fields, so a subclass that overrides them (User reads
        // from preferences) is reflected in the text.
        return "[" + getName() + " " + getFacebookId() + " " + getCountry() + " hasAvatar: " + hasAvatar() + " bundle: " + isBundle() + "]";
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }
}
