// Stand-in for the Cocos2d-x engine's helper: there is no GL thread here, so a task for it runs
// on the running activity's UI thread instead.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(runnable);
	}
}
