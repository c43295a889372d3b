// Stand-in for the Cocos2d-x engine's activity: only what this project calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	/** No GL thread exists here: the runnable runs on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
