// Stand-in for the Facebook SDK's graph requests. Facebook's servers can't be reached here: the
// graph is one JSON object keyed by path, read once from stubs/graph.json (or the file that the
// system property facebook.graph names) and kept in memory.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private static JSONObject graph;

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the main thread. */
	public void executeAsync() {
		// Unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask and works off the
		// main thread, this returns nothing and does the whole lookup in a main-thread post. So
		// the answer comes only once the main looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(executeAndWait());
			}
		});
	}

	public GraphResponse executeAndWait() {
		if (accessToken == null || accessToken.isExpired()) {
			return new GraphResponse(null, new FacebookRequestError("no valid access token"));
		}
		synchronized (GraphRequest.class) {
			try {
				if (graph == null) {
					String file = System.getProperty("facebook.graph", "stubs/graph.json");
					graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
				}
				JSONObject node = graph.optJSONObject(graphPath);
				if (httpMethod == HttpMethod.POST) {
					return new GraphResponse(post(node), null);
				}
				if (node == null) {
					return new GraphResponse(null, new FacebookRequestError("unknown path " + graphPath));
				}
				String fields = parameters.getString("fields");
				return new GraphResponse(fields == null ? node : select(node, fields), null);
			} catch (Exception e) {
				return new GraphResponse(null, new FacebookRequestError(e.toString()));
			}
		}
	}

	/** Adds the parameters as a new item of the path's "data" array. */
	private JSONObject post(JSONObject node) throws JSONException {
		if (node == null) {
			node = new JSONObject();
			graph.put(graphPath, node);
		}
		JSONArray data = node.optJSONArray("data");
		if (data == null) {
			data = new JSONArray();
			node.put("data", data);
		}
		String id = UUID.randomUUID().toString();
		JSONObject item = new JSONObject().put("id", id);
		for (String key : parameters.keySet()) {
			item.put(key, parameters.getString(key));
		}
		data.put(item);
		return new JSONObject().put("id", id);
	}

	/** Keeps the asked fields, in the node and in each item of its "data" array. */
	private static JSONObject select(JSONObject node, String fields) throws JSONException {
		JSONObject selected = pick(node, fields);
		JSONArray data = node.optJSONArray("data");
		if (data != null) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				items.put(pick(data.getJSONObject(i), fields));
			}
			selected.put("data", items);
		}
		return selected;
	}

	/** A field's key is its trimmed name up to any "." or "(". */
	private static JSONObject pick(JSONObject node, String fields) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String field : fields.split(",")) {
			// Unlike the Graph API, which applies nested field parts such as limits or subfields,
			// only the bare key is matched and its whole value kept.
			String key = field.trim().split("[.(]")[0];
			if (node.has(key)) {
				picked.put(key, node.get(key));
			}
		}
		return picked;
	}
}
