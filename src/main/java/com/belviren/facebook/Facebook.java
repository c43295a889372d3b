/*
 * Connects the game's script layer to the Facebook SDK for login, profile lookup, friend lists,
 * game requests and feed posts, and reports any app link that opened the activity to the game
 * server. onActivityCreate must run first because it sets the static context, activity and
 * callback manager that every other method reads. onActivityResult must forward activity results
 * so that login and dialog callbacks fire. Calls that need a permission check the current access
 * token first. If the permission is missing, they start a login asking for it and repeat the same
 * call from the login's success callback. Results go back to script through Functions.luaFunction,
 * keyed by an integer callback handle, as a JSON string or as "failed", "0" or "1".
 */
package com.belviren.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import bolts.AppLinks;

import com.belviren.AppInfo;
import com.belviren.Constants;
import com.belviren.tools.Functions;
import com.belviren.tools.HttpTools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private static Context context;
	private static AppActivity mainActivity;
	/**
	 * Shared by the request dialog and every LoginManager callback registered below; it only
	 * dispatches results that onActivityResult passes in.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Created in onActivityCreate; showRequestDialog depends on it being set before it is called.
	 */
	private static GameRequestDialog requestDialog;
	private static ShareDialog shareDialog;

	/**
	 * Must be the first call into this class, since every other method reads the statics assigned
	 * here.
	 */
	public static void onActivityCreate(Context c, AppActivity app){
		context = c;
		mainActivity = app;
		callbackManager = CallbackManager.Factory.create();

		// Null unless the launching intent carries app link data; in that case nothing is
		// reported.
		Uri targetUrl =
				AppLinks.getTargetUrlFromInboundIntent(context, mainActivity.getIntent());
		requestDialog  = new GameRequestDialog(app);
		// Dialog outcomes are not passed to script; success only reads the request id, and cancel
		// and error do nothing.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				result.getRequestId();
			}
			public void onCancel() {

			}
			public void onError(FacebookException error) {

			}
		});

		if (targetUrl != null) {
			// Copied into a final local so the background Runnable can read it.
			final String targetUrlStr = targetUrl.toString();
			// Report the app link that opened the activity to the tracking server
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run() {
					Bundle params = new Bundle();
					try {
						// The device info JSON must contain packagename, deviceid and imei; if any
						// is missing, getString throws, and the catch below logs it and sends
						// nothing.
						String appInfos = AppInfo.getInstance().initSysInfo();
						JSONObject appinfo = new JSONObject(appInfos);

						String data = mainActivity.getIntent().getDataString();
						// Keeps the part before the first "?", so "a/b?x=1" gives share_uri "a/b";
						// a string without "?" is sent whole.
						String[] parts = data.split("\\?");
						String shareUri = parts[0];
						params.putString("share_uri", shareUri);

						params.putString("target_link", targetUrlStr);
						params.putString("packagename", appinfo.getString("packagename"));
						params.putString("deviceid", appinfo.getString("deviceid"));
						params.putString("imei", appinfo.getString("imei"));

						// Blocking GET, run on this thread; the reply must be JSON with an integer
						// "code", and only 0 is logged as success.
						String result = HttpTools.httpGet(Constants.getSlotsServer() + "/share_track", params, 10000);
						JSONObject info = new JSONObject(result);
						if (info.getInt("code") == 0){
							Log.d("dream2","track success");
						}else {
							Log.d("dream2","track failed");
						}
					} catch (Exception e) {
						Log.d("dream2","track error"+e.toString());
					}
				}
			});
			// Starting a separate thread keeps the network call off the UI thread that runs
			// onActivityCreate.
			thread.start();
		}
	}

	/**
	 * A missing, expired or insufficient token leads to a user_friends login, and the dialog is
	 * shown again from that login's success callback; on cancel or error no request is sent and
	 * nothing is reported.
	 */
	public static void showRequestDialog(final String title, final String message, final List<String> recipients){
		if (!isPermissionGranted("user_friends")) {
			Log.d("dream2", "no user_friends permission");
			loginWithFriendsPermissionRequest(title, message, recipients);
		} else {
			GameRequestContent content = new GameRequestContent.Builder()
					.setTitle(title)
					.setMessage(message)
					.setRecipients(recipients)
					.build();
			requestDialog.show(content);
		}
	}

	/**
	 * Must be called from the activity's own onActivityResult; without it, login and game request
	 * callbacks never run.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		callbackManager.onActivityResult(requestCode,resultCode, data);
	}

  /**
   * The callback gets "failed" when there is no token, the Graph response JSON on completion, or
   * {"data": []} when the response has no JSON body.
   */
  public static void getGameFriendsList(final int picSize, final int callback){
		if (!isPermissionGranted("user_friends")) {
			Log.d("dream2", "no user_friends permission");
			loginWithFriendsPermissionGame(picSize, callback);
    } else {
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      if (accessToken == null) {
        Functions.luaFunction(mainActivity, callback, "failed");
      } else {
      /* make the API call */
        GraphRequest request = GraphRequest.newMyFriendsRequest(
          accessToken,
          new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(
              JSONArray array,
              GraphResponse response) {
              // Sends script the whole response object rather than only the array argument, so the
              // friends sit under its "data" key.
              JSONObject jo = response.getJSONObject();
              if(jo != null){
                Functions.luaFunction(mainActivity, callback, jo.toString());
              } else {
                Functions.luaFunction(mainActivity, callback, "{\"data\": []}");
              }
            }
          });
					Bundle parameters = new Bundle();
					// For picSize 50 the field list is "picture.width(50).height(50),name", asking
					// for square pictures of that size plus the name.
					parameters.putString("fields", "picture.width(" + Integer.toString(picSize) +
													").height("+ Integer.toString(picSize) + "),name");
					request.setParameters(parameters);
					request.executeAsync();
				}
		}
	}

	/**
	 * Same flow and result strings as getGameFriendsList, but it reads the /me/invitable_friends
	 * Graph path.
	 */
	public static void getInvitableFriendsList(final int picSize, final int callback){
		if (!isPermissionGranted("user_friends")) {
			Log.d("dream2", "no user_friends permission");
			loginWithFriendsPermissionInvitable(picSize, callback);
		} else {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken == null) {
				Functions.luaFunction(mainActivity, callback, "failed");
			} else {
      /* make the API call */
				GraphRequest request = GraphRequest.newGraphPathRequest(
						accessToken,
						"/me/invitable_friends",
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								JSONObject jo = response.getJSONObject();
								if (jo != null) {
									Functions.luaFunction(mainActivity, callback, jo.toString());
								} else {
									Functions.luaFunction(mainActivity, callback, "{\"data\": []}");
								}

							}
						});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "picture.width(" + Integer.toString(picSize) +
						").height(" + Integer.toString(picSize) + "),name");
				request.setParameters(parameters);
				request.executeAsync();
			}
		}
	}

	/**
	 * Runs on the UI thread because the login opens its own screen; unlike the two list helpers
	 * below, cancel and error here send nothing to script.
	 */
	private static void loginWithFriendsPermissionRequest(final String title, final String message, final List<String> recipients) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Facebook.showRequestDialog(title, message, recipients);
							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException error) {
							}
						});
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

	/**
	 * On success the list call is repeated and now finds the permission; cancel or error report
	 * "failed" so the script callback still gets an answer.
	 */
	private static void loginWithFriendsPermissionGame(final int picSize, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Facebook.getGameFriendsList(picSize, callback);
							}

							@Override
							public void onCancel() {
                Functions.luaFunction(mainActivity, callback, "failed");
							}

							@Override
							public void onError(FacebookException error) {
                Functions.luaFunction(mainActivity, callback, "failed");
							}
						});
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

	/**
	 * Mirrors loginWithFriendsPermissionGame but repeats getInvitableFriendsList after login.
	 */
	private static void loginWithFriendsPermissionInvitable(final int picSize, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Facebook.getInvitableFriendsList(picSize, callback);
							}

							@Override
							public void onCancel() {
								Functions.luaFunction(mainActivity, callback, "failed");
							}

							@Override
							public void onError(FacebookException error) {
								Functions.luaFunction(mainActivity, callback, "failed");
							}
						});
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}
		});
	}

  /**
   * Get Facebook key hash for the application.
   * @return facebook keyhash value.
   */
  public static String facebookHash() {
    // Stays "" if the package lookup or the digest fails; with several signatures, the value
    // returned is the hash of the last one, and each hash is logged.
    String keyHash = "";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(
        context.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        // "SHA" selects SHA-1, and Base64.DEFAULT appends a line break to the encoded text.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        Log.d("Facebook KeyHash:", keyHash);
      }
    } catch (PackageManager.NameNotFoundException e) {
    } catch (NoSuchAlgorithmException e) {
    }
    return keyHash;
  }

  /**
   * Get current profile.
   * @param callback
   *   Lua function to call with resulting profile.
   */
  public static void getCurrentData(final int callback){
    // If getProfile throws, the trace is printed and the script callback is not called.
    mainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
		try{
			getProfile(callback);

		}
      	catch (Exception e) {
			e.printStackTrace();
		}
      }
    });
  }

  /**
   * Facebook login.
   * @param callback
   *   Lua function to call with resulting profile.
   */
  public static void login(final int callback) {
    Log.i("dream2", "Enter facebookLogin  " + mainActivity);
    mainActivity.runOnUiThread(new Runnable() {
		@Override
		public void run()
		{
      try{

  			// Logging out first means every call shows a fresh login instead of reusing the
  			// current token. On cancel or error Lua gets "{}", as for no profile.
  			LoginManager.getInstance().logOut();

        LoginManager.getInstance().registerCallback(callbackManager,
          new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              Log.i("dream2", "Facebook login success");
                      // Reads the profile through a Graph request using the new current token
                      // rather than reading loginResult.
                      getProfile(callback);

            }

            @Override
            public void onCancel() {
              Log.i("dream2", "Facebook login cancel");
              Functions.luaFunction(mainActivity, callback, "{}");
            }

            @Override
            public void onError(FacebookException error) {
              Log.i("dream2", "Facebook login error");
              Functions.luaFunction(mainActivity, callback, "{}");
            }
          });
  		} catch (Exception e) {
  			e.printStackTrace();
  		}

      // Starts the login even if registering the callback threw; the requested permissions are
      // public_profile and email.
      LoginManager.getInstance().logInWithReadPermissions(mainActivity,
      Arrays.asList("public_profile", "email"));
    }

    });
  }

  /**
   * Get user info.
   * @param profile
   *   profile.
   * @return profile string.
   */
  private static String getUserInfo(Profile profile) {
    // Each profile value that is null is left out, because JSONObject.put with a null value
    // removes the key instead of storing it.
    JSONObject json = new JSONObject();
    try {
      json.put("id", profile.getId());
      json.put("name", profile.getName());
      json.put("firstName", profile.getFirstName());
      json.put("lastName", profile.getLastName());
      json.put("middleName", profile.getMiddleName());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json.toString();
  }

  /**
   * Get user profile.
   *
   * @param callback
   *   Callback method.
   */
  private static void getProfile(final int callback) {
    // With no token the callback gets "{}", the same string a failed Graph request produces below.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) {
      JSONObject object = new JSONObject();
      Functions.luaFunction(mainActivity, callback, object.toString());
    } else {
		  GraphRequest request = GraphRequest.newMeRequest(
          accessToken,
          new GraphRequest.GraphJSONObjectCallback() {
              @Override
              public void onCompleted(
                  JSONObject object,
                  GraphResponse response) {
              // Application code for user
                          Log.i("dream2", response.toString());

                          // The object is null when the request fails, so script always receives a
                          // JSON object string, at worst "{}".
                          JSONObject result = (object != null) ? object : new JSONObject();
                          Functions.luaFunction(mainActivity, callback, result.toString());

                        }
              });
          Bundle parameters = new Bundle();
          // Only these fields are requested; the callback receives whichever of them come back in
          // the response object.
          parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday");
          request.setParameters(parameters);
          request.executeAsync();
    	}
  	}

  /**
   * Get user profile pic.
   *
   * @param width
   *   Url width.
   * @param height
   *   Url height.
   * @return URI path.
   */
  public static String getProfilePicURI(int width, int height){
    // Requires a loaded current profile; only the path part of the picture URI is returned,
    // without scheme, host or query.
    Profile profile = Profile.getCurrentProfile();
    Uri uri = profile.getProfilePictureUri(width, height);
    return uri.getPath();
  }

  /**
   * Check facebook login status.
   * @return is login
   */
  public static boolean isLogin(){
    // True whenever a token object exists, even an expired one, unlike isPermissionGranted, which
    // also checks expiry.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    boolean isLoggedIn = accessToken != null;
    return isLoggedIn;
  }

  /**
   *  Check permission status.
   * @param permission
   *   permission code.
   * @return is permission granted
   */
  private static boolean isPermissionGranted(String permission) {
    // A null or expired token counts as not granted, so every caller then goes down its login
    // branch.
    boolean isPermissionGranted = false;
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token != null && !token.isExpired()) {
      isPermissionGranted = token.getPermissions().contains(permission);
    }
    return isPermissionGranted;
  }

  /**
   * share is called after success, cancel and error alike; share checks the permission again, so a
   * declined login ends with "0" sent to script.
   */
  private static void loginWithPublishPermission(final Bundle params, final int callback) {
    mainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LoginManager.getInstance().registerCallback(callbackManager,
          new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              Log.i("dream2", "Facebook login with public_actions success");
              Facebook.share(params, callback);
            }

            @Override
            public void onCancel() {
              Log.i("dream2", "Facebook login with public_actions cancel");
              Facebook.share(params, callback);
            }

            @Override
            public void onError(FacebookException error) {
              Log.i("dream2", "Facebook login with public_actions error");
              Facebook.share(params, callback);
            }
          });
        LoginManager.getInstance().logInWithPublishPermissions(mainActivity, Arrays.asList("publish_actions"));
      }
    });
  }

  /**
   * Share data
   * @param params
   *   Bundle data.
   * @param callback
   *   Callback method.
   */
  private static void share(final Bundle params, final int callback) {
    // Script receives "0" for no permission or a failed post, and "1" for a post that completes
    // without error.
    if (!isPermissionGranted("publish_actions")) {
      String resultCode = "0";
      Functions.luaFunction(mainActivity, callback, resultCode);
    } else {
      Log.d("dream2", "call share");
      Log.d("dream2", params.toString());
      AccessToken token = AccessToken.getCurrentAccessToken();
      Log.d("dream2", token.getPermissions().toString());
      GraphRequest request = new GraphRequest(
        token,
        "/me/feed",
        params,
        HttpMethod.POST,
        new GraphRequest.Callback() {
          @Override
          public void onCompleted(GraphResponse response) {
            Log.d("dream2", response.toString());
            // Any Graph error on the feed POST maps to "0"; otherwise "1".
            String resultCode = (response.getError() != null) ? "0" : "1";
            Functions.luaFunction(mainActivity, callback, resultCode);
          }
        }
      );
      request.executeAsync();
    }
  }

  /**
   * Share data.
   * @param params
   *   request parameters (json string).
   * @param callback
   *   Callback method.
   */
  public static void post(final String params, final int callback) {
    // params is a JSON string whose link, message, title, description, caption and picture fields
    // become the feed POST parameters.
    Log.d("dream2", "call post");

    Bundle send_params = new Bundle();
    try {
      // A missing field is sent empty; invalid JSON gives Lua "0" and posts nothing.
      JSONObject json = new JSONObject(params);
      String link = json.optString("link");
      send_params.putString("link", link);
      String message = json.optString("message");
      send_params.putString("message", message);
      String title = json.optString("title");
      send_params.putString("title", title);
      String description = json.optString("description");
      send_params.putString("description", description);
      String caption = json.optString("caption");
      send_params.putString("caption", caption);

      String pic = json.optString("picture");
      send_params.putString("picture", pic);
    } catch (Exception e) {
      Functions.luaFunction(mainActivity, callback, "0");
      return;
    }
    // Without publish_actions the post waits for a publish login, and share runs once that login
    // finishes.
    if (!isPermissionGranted("publish_actions")) {
      Log.d("dream2", "no permission");
      loginWithPublishPermission(send_params, callback);
    } else {
      Log.d("dream2", "post");
      share(send_params, callback);
    }
	}

  /**
   * Facebook logout.
   * @param callback
   *  Callback method.
   */
  public static void logout(final int callback) {
    // Runs the logout on the UI thread; afterwards the current token is cleared, so isLogin
    // returns false.
    mainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LoginManager.getInstance().logOut();
        Log.i("dream2", "Facebook Logout");
      }
    });
  }
}
