// Stand-in for the Facebook SDK: hands each activity result to the part registered for its
// request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	/** What a registered part does with a result. */
	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	/** Registers callback for requestCode, replacing the earlier one. */
	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback != null) {
			callback.onActivityResult(resultCode, data);
		}
	}
}
