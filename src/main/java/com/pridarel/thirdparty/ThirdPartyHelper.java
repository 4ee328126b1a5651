package com.pridarel.thirdparty;

import android.app.Activity;
import android.content.Intent;

/**
 * The splash screen's lifecycle hand-off to third-party SDKs. No such SDK is part of this build
 * (the ad helper gets the game activity from AppActivity), so these calls take the events and do nothing.
 */
public class ThirdPartyHelper {
    public static void onLaunchCreate(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
