package com.belviren.tools;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Functions {
	/** Calls the Lua function behind the handle with value on the GL thread, then releases it. */
	public static void luaFunction(Cocos2dxActivity activity, final int callback, final String value) {
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			}
		});
	}
}
