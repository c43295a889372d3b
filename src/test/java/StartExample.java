/*
 * A runnable walk-through with no assertions. It streams the log to standard output and starts the
 * local server unless slots.server is set. It opens AppActivity from the applink property's link
 * (or a default share link), then calls Facebook.login(1) and answers the sign-in screen with
 * RESULT_OK.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belviren.facebook.Facebook;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (see README): opens AppActivity from an app link, signs in as Lua would. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		if (System.getProperty("slots.server") == null) {
			ShareTrackTest.startServer();
		}
		String link = System.getProperty("applink", "https://example.com/share?ref=7");
		ShareTrackTest.open(ShareTrackTest.appLink(link), "example-device");

		AppActivity activity = (AppActivity) Cocos2dxActivity.getContext();
		Facebook.login(1);
		// The stand-in sign-in screen, answered with OK
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
		// Idling the main looper lets work posted there after the sign-in run before the test
		// ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
