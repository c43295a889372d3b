package com.belviren;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/** The device facts that the game server is told about. */
public class AppInfo {
	private static final AppInfo instance = new AppInfo();

	public static AppInfo getInstance() {
		return instance;
	}

	/** The package name, the device's ANDROID_ID and its IMEI, as a JSON string. */
	public String initSysInfo() throws JSONException {
		Context context = Cocos2dxActivity.getContext();
		JSONObject info = new JSONObject();
		info.put("packagename", context.getPackageName());
		info.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		info.put("imei", getImei(context));
		return info.toString();
	}

	private static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE the IMEI can't be read.
			return "";
		}
	}
}
