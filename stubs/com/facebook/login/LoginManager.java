// Stand-in for the Facebook SDK's sign-in. No sign-in service is reached: the sign-in screen is
// an activity started for result, and its answer makes the token and the profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	public static final int REQUEST_CODE = 1001;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager instance = new LoginManager();

	private ArrayList<String> askedPermissions = new ArrayList<String>();

	public static LoginManager getInstance() {
		return instance;
	}

	/** RESULT_OK signs in (or fails with the "error" extra); anything else cancels. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String error = data == null ? null : data.getStringExtra("error");
				if (error != null) {
					callback.onError(new FacebookException(error));
					return;
				}
				Set<String> permissions = new HashSet<String>(askedPermissions);
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null) {
					permissions.addAll(current.getPermissions());
				}
				AccessToken token = new AccessToken(permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
				AccessToken.setCurrentAccessToken(token);
				Profile.setCurrentProfile(new Profile(
						new GraphRequest(token, "me", null, HttpMethod.GET, null).executeAndWait().getJSONObject()));
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	/**
	 * Unlike the SDK, which throws a FacebookException when a read permission is passed here (and
	 * the reverse for read sign-ins), both sign-ins share one path with no check of the permission
	 * kind.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		askedPermissions = new ArrayList<String>(permissions);
		activity.startActivityForResult(
				new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", askedPermissions), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
