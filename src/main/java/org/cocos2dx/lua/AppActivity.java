package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.belviren.facebook.Facebook;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity: starts the Facebook bridge and hands it every activity result. */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Facebook.onActivityCreate(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
}
