// Stand-in for the Facebook SDK: the answer to a graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject object;
	private final FacebookRequestError error;

	public GraphResponse(JSONObject object, FacebookRequestError error) {
		this.object = object;
		this.error = error;
	}

	/** The answer's object, null on error. */
	public JSONObject getJSONObject() {
		return object;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + object + ", error: " + error + "}";
	}
}
