// Stand-in for the Cocos2d-x Lua bridge: no Lua runs here, each call is logged instead.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d(TAG, "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "releaseLuaFunction(" + luaFunctionId + ")");
		return 0;
	}
}
