/*
 * Robolectric tests checking that an app-link launch of AppActivity reports the link to the local
 * SlotsServer and logs the outcome under the tag dream2. The server starts once per class; each
 * test then sets ANDROID_ID, launches and polls the log, while SlotsServer.TRACKS shows what
 * arrived.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.net.ServerSocket;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app link that opens AppActivity is reported to the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTrackTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed so the server can bind
		// that port next.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		SlotsServer.main(new String[] {String.valueOf(port)});
		// Constants reads this property on every call, so the app's requests reach this server.
		System.setProperty("slots.server", "http://127.0.0.1:" + port);
	}

	/** An intent opened by an app link, as Facebook's app links send it. */
	static Intent appLink(String link) {
		Bundle appLinkData = new Bundle();
		appLinkData.putString("target_url", "https://example.com/level/3");
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("al_applink_data", appLinkData);
	}

	/** Starts AppActivity with intent on a device with that ANDROID_ID; returns the track's log. */
	static String open(Intent intent, String androidId) throws InterruptedException {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
		ShadowLog.clear();
		Robolectric.buildActivity(AppActivity.class, intent).setup();
		// The report arrives later, so the log is polled up to 100 times, 50 ms apart (about five
		// seconds), before giving null.
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dream2")) {
				if (item.msg.startsWith("track")) {
					return item.msg;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static Map<String, String> lastTrack() {
		// The server adds to TRACKS on its own thread under this lock.
		synchronized (SlotsServer.TRACKS) {
			return SlotsServer.TRACKS.get(SlotsServer.TRACKS.size() - 1);
		}
	}

	@Test
	public void appLinkIsReportedToTheGameServer() throws Exception {
		// The "?ref=7" query is expected gone from share_uri, and AppInfo sends an empty imei when
		// none can be read.
		assertEquals("track success", open(appLink("https://example.com/share?ref=7"), "a1b2c3"));
		Map<String, String> track = lastTrack();
		assertEquals("https://example.com/share", track.get("share_uri"));
		assertEquals("https://example.com/level/3", track.get("target_link"));
		assertEquals("com.belviren", track.get("packagename"));
		assertEquals("a1b2c3", track.get("deviceid"));
		assertEquals("", track.get("imei"));
	}

	@Test
	public void serverRefusalOrNoAppLink() throws Exception {
		// An empty ANDROID_ID leaves deviceid empty, so SlotsServer answers code 1 and the app
		// logs track failed.
		assertEquals("track failed", open(appLink("https://example.com/share"), ""));
		int tracks = SlotsServer.TRACKS.size();
		// A plain launch with no app-link data logs no track line and sends nothing to the server.
		assertNull(open(new Intent(Intent.ACTION_MAIN), "a1b2c3"));
		assertEquals(tracks, SlotsServer.TRACKS.size());
	}
}
