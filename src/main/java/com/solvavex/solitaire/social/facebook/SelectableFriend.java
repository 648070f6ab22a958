package com.solvavex.solitaire.social.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of /me/invitable_friends: the invite token (not a user id), the name and the picture
 * URL.
 */
public class SelectableFriend implements Parcelable {

    private final String uid;
    private final String name;
    private final String pictureUrl;

    private SelectableFriend(String uid, String name, String pictureUrl) {
        this.uid = uid;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static SelectableFriend make(JSONObject json) throws JSONException {
        JSONObject picture = json.optJSONObject("picture");
        JSONObject data = picture != null ? picture.optJSONObject("data") : null;
        return new SelectableFriend(json.getString("id"), json.optString("name"), data != null ? data.optString("url", null) : null);
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(pictureUrl);
    }

    public static final Creator<SelectableFriend> CREATOR = new Creator<SelectableFriend>() {
        @Override
        public SelectableFriend createFromParcel(Parcel in) {
            return new SelectableFriend(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SelectableFriend[] newArray(int size) {
            return new SelectableFriend[size];
        }
    };
}
