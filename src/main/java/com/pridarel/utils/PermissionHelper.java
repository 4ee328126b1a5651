/*
 * Checks a runtime permission against the engine's game activity, asking whether the current
 * process's pid and uid hold the grant.
 */
package com.pridarel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PermissionHelper {
    // 运行中的游戏是否拥有该权限；游戏未运行时为 false
    public static boolean checkPermission(String permission) {
        Context context = Cocos2dxActivity.getContext();
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
