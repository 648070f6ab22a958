/*
 * Holds one invitable friend parsed from a Graph API JSON item and carries it between Android
 * components as a Parcelable, written and read back in the same field order.
 */
package com.solvavex.solitaire.social.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of /me/invitable_friends: the invite token (not a user id) and the name.
 */
public class SelectableFriend implements Parcelable {

    private final String uid;
    private final String name;

    private SelectableFriend(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public static SelectableFriend make(JSONObject json) throws JSONException {
        // A missing "id" throws JSONException, while a missing name becomes an empty string
        // through optString.
        return new SelectableFriend(json.getString("id"), json.optString("name"));
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    public static final Creator<SelectableFriend> CREATOR = new Creator<SelectableFriend>() {
        @Override
        public SelectableFriend createFromParcel(Parcel in) {
            // Arguments evaluate left to right, so uid is read before name, matching
            // writeToParcel; reordering either side swaps the fields.
            return new SelectableFriend(in.readString(), in.readString());
        }

        @Override
        public SelectableFriend[] newArray(int size) {
            return new SelectableFriend[size];
        }
    };
}
