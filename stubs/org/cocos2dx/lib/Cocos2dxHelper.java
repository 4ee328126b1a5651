// Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): there is no GL
// thread, so both calls run their work on the game activity's UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static void runOnUiThread(Runnable runnable) {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(runnable);
    }

    public static void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
