// Stand-in for the Facebook SDK's game request dialog: an activity started for result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {
	public static final int REQUEST_CODE = 1002;

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public static class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}

	/** RESULT_OK succeeds with the "request" extra as the request id; anything else cancels. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				// Every result other than RESULT_OK goes to onCancel and onError is never called
				// in this stub, unlike the Facebook SDK, which reports failed requests through
				// onError.
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Result(data == null ? null : data.getStringExtra("request")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent("com.facebook.GAME_REQUEST")
				.putExtra("title", content.getTitle())
				.putExtra("message", content.getMessage());
		if (content.getRecipients() != null) {
			intent.putStringArrayListExtra("recipients", new ArrayList<String>(content.getRecipients()));
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
