/*
 * On creation it tells ImportActivity the launcher has run, starts a pending deep-link import once
 * by clearing the static flag before the call, and marks initialization done.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher. When ImportActivity started it after an import, the imported file is handed to the
 * native side.
 */
public class AppActivity extends Cocos2dxActivity {

	public static boolean is_init_before = false;
	public static boolean is_started_from_deeplink = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImportActivity.is_AppActivity_called = true;

		if (is_started_from_deeplink) {
			is_started_from_deeplink = false;
			ImportActivity.check_start_deep_link();
		}
		is_init_before = true;
	}
}
