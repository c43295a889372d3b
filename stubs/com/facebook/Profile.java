// Stand-in for the Facebook SDK: the signed-in person's profile.
package com.facebook;

import android.net.Uri;

import org.json.JSONObject;

public class Profile {
	private static Profile current;

	/**
	 * The SDK's Profile takes separate id and name strings; this one reads each from one graph
	 * object.
	 */
	private final JSONObject me;

	/** A profile from the graph's "me" object. */
	public Profile(JSONObject me) {
		this.me = me;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		current = profile;
	}

	public String getId() {
		return me.optString("id");
	}

	public String getName() {
		return me.optString("name");
	}

	public String getFirstName() {
		return me.optString("first_name");
	}

	public String getMiddleName() {
		return me.optString("middle_name");
	}

	public String getLastName() {
		return me.optString("last_name");
	}

	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("https://graph.facebook.com/" + getId() + "/picture?width=" + width + "&height=" + height);
	}
}
