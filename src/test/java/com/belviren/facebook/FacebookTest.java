/*
 * Robolectric tests of the Facebook bridge's static calls on a freshly set-up AppActivity, run
 * against the stub SDK. Sign-in and request screens are activities started for result, answered
 * through the shadow activity. Lua's values are read back from log lines like
 * callLuaFunctionWithString(handle, value).
 */
package com.belviren.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The bridge's calls, as the game's Lua makes them on the started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Token and profile are static and outlive each test, so signing out here gives every test
		// a signed-out start.
		Facebook.logout(0);
	}

	/** The last value that Lua got through the handle, or null. */
	private static String lua(int handle) {
		String prefix = "callLuaFunctionWithString(" + handle + ", ";
		String value = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.startsWith(prefix)) {
				// A later match overwrites an earlier one, so the last value wins;
				// "callLuaFunctionWithString(7, {})" yields "{}", the prefix and closing
				// parenthesis cut off.
				value = item.msg.substring(prefix.length(), item.msg.length() - 1);
			}
		}
		return value;
	}

	/** Answers the screen (sign-in or request) that was opened last; returns what opened it. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the next unanswered screen from Robolectric's queue. The result reaches
		// onActivityResult under that screen's request code.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, data);
		// Runs work posted to the main looper, such as the stub graph answers, before Lua's value
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private void signIn() {
		Facebook.login(1);
		answer(RESULT_OK, new Intent());
	}

	private static void setToken(String permission, long expiresInMs) {
		AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton(permission),
				new Date(System.currentTimeMillis() + expiresInMs)));
	}

	@Test
	public void loginSignsOutAndGivesLuaTheProfile() throws Exception {
		setToken("user_friends", 60000);
		Facebook.login(7);
		Intent screen = answer(RESULT_OK, new Intent());
		assertEquals(Arrays.asList("public_profile", "email"), screen.getStringArrayListExtra("permissions"));
		// The stub sign-in merges the current token's permissions into the new one. So getting
		// only public_profile and email back shows that login dropped the user_friends token
		// before asking.
		assertEquals(new HashSet<String>(Arrays.asList("public_profile", "email")),
				AccessToken.getCurrentAccessToken().getPermissions());
		JSONObject me = new JSONObject(lua(7));
		assertEquals("1001", me.getString("id"));
		assertEquals("ann@example.com", me.getString("email"));
		// Seven keys: the fields the bridge asks for, cut to those the graph's me object holds.
		assertEquals(7, me.length());
		Facebook.login(9);
		answer(RESULT_CANCELED, null);
		// A cancelled sign-in hands Lua an empty object.
		assertEquals("{}", lua(9));
	}

	@Test
	public void currentDataIsTheProfileOrEmptyWithoutToken() throws Exception {
		Facebook.getCurrentData(2);
		shadowOf(Looper.getMainLooper()).idle();
		// With no token Lua still gets an answer, an empty object.
		assertEquals("{}", lua(2));
		signIn();
		Facebook.getCurrentData(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann Lee", new JSONObject(lua(3)).getString("name"));
	}

	@Test
	public void isLoginFollowsSignInAndLogout() {
		assertFalse(Facebook.isLogin());
		signIn();
		assertTrue(Facebook.isLogin());
		Facebook.logout(5);
		assertFalse(Facebook.isLogin());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void gameFriendsAskForUserFriendsThenGiveTheFriends() throws Exception {
		signIn();
		Facebook.getGameFriendsList(50, 6);
		Intent screen = answer(RESULT_OK, new Intent());
		assertEquals(Arrays.asList("user_friends"), screen.getStringArrayListExtra("permissions"));
		// The friends come from me/friends cut to the asked fields. The missing id shows the
		// bridge leaves it out of its list.
		JSONArray friends = new JSONObject(lua(6)).getJSONArray("data");
		assertEquals(2, friends.length());
		assertEquals("Bob Ray", friends.getJSONObject(0).getString("name"));
		assertTrue(friends.getJSONObject(0).has("picture"));
		assertFalse(friends.getJSONObject(0).has("id"));
	}

	@Test
	public void invitableFriendsComeFromTheirOwnPath() throws Exception {
		signIn();
		Facebook.getInvitableFriendsList(50, 8);
		answer(RESULT_OK, new Intent());
		JSONArray friends = new JSONObject(lua(8)).getJSONArray("data");
		// A different first friend than in the game list shows another graph path is read.
		assertEquals("Di Fox", friends.getJSONObject(0).getString("name"));
	}

	@Test
	public void friendsListsFailWhenTheSignInIsCancelledOrFails() {
		Facebook.getGameFriendsList(50, 6);
		answer(RESULT_CANCELED, null);
		// Both a cancel and an "error" extra end the list call with "failed".
		assertEquals("failed", lua(6));
		Facebook.getInvitableFriendsList(50, 8);
		answer(RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals("failed", lua(8));
	}

	@Test
	public void expiredTokenCountsAsNoPermissionWhileIsLoginStaysTrue() {
		setToken("user_friends", -1000);
		assertTrue(Facebook.isLogin());
		Facebook.getGameFriendsList(50, 6);
		shadowOf(Looper.getMainLooper()).idle();
		// The expired token still makes isLogin true but counts as lacking user_friends. No list
		// reaches Lua; a user_friends sign-in is queued instead.
		assertNull(lua(6));
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("user_friends"), screen.getStringArrayListExtra("permissions"));
	}

	@Test
	public void requestDialogAsksForUserFriendsThenShowsTheContent() {
		signIn();
		Facebook.showRequestDialog("Join", "Play with me", Arrays.asList("1002"));
		answer(RESULT_OK, new Intent());
		// The first answer grants user_friends; only then is the request dialog opened, carrying
		// title, message and recipients as extras.
		Intent dialog = answer(RESULT_OK, new Intent().putExtra("request", "r1"));
		assertEquals("Join", dialog.getStringExtra("title"));
		assertEquals("Play with me", dialog.getStringExtra("message"));
		assertEquals(Arrays.asList("1002"), dialog.getStringArrayListExtra("recipients"));
	}

	@Test
	public void postAsksForPublishActionsThenPosts() {
		signIn();
		Facebook.post("{\"link\":\"https://example.com\",\"message\":\"hi\"}", 9);
		Intent screen = answer(RESULT_OK, new Intent());
		assertEquals(Arrays.asList("publish_actions"), screen.getStringArrayListExtra("permissions"));
		// After publish_actions is granted the post succeeds and Lua gets "1".
		assertEquals("1", lua(9));
	}

	@Test
	public void postWithoutPublishActionsGivesZero() {
		signIn();
		Facebook.post("{}", 9);
		answer(RESULT_CANCELED, null);
		assertEquals("0", lua(9));
	}

	@Test
	public void profilePicURIIsThePathOfTheProfilePicture() {
		signIn();
		// Only the URI's path comes back. The stub profile's picture URI for id 1001 has the path
		// "/1001/picture", with width and height left in the query.
		assertEquals("/1001/picture", Facebook.getProfilePicURI(100, 100));
	}

	@Test
	public void facebookHashIsBase64OfTheSignatureSha1() {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.signatures = new Signature[0];
		assertEquals("", Facebook.facebookHash());
		info.signatures = new Signature[] {new Signature("01020304")};
		// With no signature the hash is empty. The expected value keeps the trailing line break of
		// the Base64 text.
		assertEquals("EtraH/9NR4et4zMxRyAsO0Q+N28=\n", Facebook.facebookHash());
	}
}
