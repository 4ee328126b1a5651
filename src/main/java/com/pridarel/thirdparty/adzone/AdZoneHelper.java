/*
 * Bridges a Cocos2d-x JavaScript game to the ZYAdAggregate ad aggregator through static entry
 * points. onMainCreate must run first to store the Activity. initAdZoneSDK then works on the UI
 * thread, and only if READ_PHONE_STATE is granted: it parses a JSON config, initializes the
 * aggregator, registers platforms, installs the delegate and requests the remote config. The
 * delegate's config-success callback sets initSuccess and prepares the banner and video zones,
 * while a failure re-requests the config. The show methods record a JavaScript function name per
 * zone in callbackMap, and a completed video calls that function on the GL thread.
 */
package com.pridarel.thirdparty.adzone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridarel.utils.PermissionHelper;
import com.zongyi.zyadaggregate.IZYAdAggregateDelegate;
import com.zongyi.zyadaggregate.ZYAGAdPlatformConfig;
import com.zongyi.zyadaggregate.ZYAdAggregate;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZoneHelper {
    private static final String TAG = "AdZoneHelper";
    /**
     * Read from the config's "isBannerAd" flag, which optBoolean turns into false when absent; it
     * gates banner preparation, showing and hiding.
     */
    public static boolean isBannerAd;
    /**
     * Used both as the JSON key for the aggregator key and as the video zone identifier passed to
     * ZYAGInitializer.
     */
    private static final String ZYKEY = "";
    /**
     * Set to true only by the config-success callback and never reset; once true, initAdZoneSDK
     * returns at once and refreshRemoteConfigs does nothing.
     */
    private static boolean initSuccess = false;
    /**
     * Used by aggregator init and zone setup, so onMainCreate must run before initAdZoneSDK or
     * loadVideoAd.
     */
    private static Activity mActivity;
    /**
     * The keys must equal the zone type's toString() text for rewardCallback to find them; a later
     * show call for the same zone replaces the earlier name.
     */
    private static HashMap<String, String> callbackMap = new HashMap<>();

    public static void onMainCreate(Context context) {
        // A Context that is not an Activity makes this cast throw ClassCastException.
        mActivity = (Activity)context;
    }

    public static void initAdZoneSDK(final String jsonStr) {
        if (initSuccess) {
            Log.i(TAG, "");
            return;
        }

        // All setup is posted to the UI thread, so this method returns before the aggregator is
        // initialized.
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without the permission only a log line is written, and nothing here retries
                // later.
                if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    String zykey = "";
                    try {
                        JSONObject zyObject = new JSONObject(jsonStr);
                        // An empty object "{}" aborts setup entirely, while malformed JSON is
                        // logged and setup continues with an empty key and isBannerAd unchanged.
                        if (zyObject.length() == 0) {
                            return;
                        }
                        zykey = zyObject.optString(ZYKEY);
                        isBannerAd = zyObject.optBoolean("isBannerAd");
                        Log.e(TAG, "run: isBannerAd = " + isBannerAd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(zykey)) {
                        zykey = "";
                    }

                    // The delegate is installed before the config request so that its success or
                    // failure callback is received.
                    ZYAdAggregate.instance().init(
                            mActivity,
                            zykey);

                    ZYAGInitializer.registerPlatforms();

                    ZYAdAggregate.instance().delegate = delegate;
                    //拉取聚合后台配置
                    ZYAGInitializer.refreshRemoteConfigs();

                } else {
                    Log.i(TAG, "");
                }
            }
        });

    }

    public static void refreshRemoteConfigs() {
        // Lets the game re-request the config by hand, but only while no request has succeeded
        // yet.
        if (!initSuccess) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZYAGInitializer.refreshRemoteConfigs();
                }
            });
        }
    }

    //加载视频广告
    public static void loadVideoAd() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGInitializer.initVideo(ZYKEY, mActivity);
            }
        });
    }

    //视频广告已经加载且可用
    public static boolean isReady() {
        // Unlike the other entry points, this runs on the caller's thread.
        return ZYAGInitializer.isVideoAvalible(ZYKEY);
    }

    //显示视频广告
    public static void showVideoAd(String methodName) {
        // Stored before the ad is shown so that onAdComplete can find the game callback.
        callbackMap.put("Video", methodName);
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGInitializer.showVideo(ZYKEY);
            }
        });
    }

    //显示Banner广告
    public static void showBannerAd(String params,String methodName) {
        callbackMap.put("Banner", methodName);
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner appears only when the aggregator reports isIncludeProvince() as false
                // and the config enabled banners; the callback name is stored either way.
                if (!ZYAdAggregate.instance().isIncludeProvince() && isBannerAd) {
                    ZYAGInitializer.showBannnerCustomLayout("banner", params);
                }
            }
        });
    }

    public static void destroyBannerAd() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerAd) {
                    ZYAGInitializer.hideBanner("banner");
                }
            }
        });
    }


    //聚合广告回调
    static IZYAdAggregateDelegate delegate = new IZYAdAggregateDelegate() {
        @Override
        public void onAdRequest(ZYAGAdPlatformConfig adPlatformCfg) {
        }

        @Override
        public void onAdReceived(ZYAGAdPlatformConfig adPlatformCfg) {
        }

        @Override
        public void onFailToReceiveAd(ZYAGAdPlatformConfig adPlatformCfg, ZYAdAggregate.ErrorType errorType) {
        }

        @Override
        public void onAdDisplay(ZYAGAdPlatformConfig adPlatformCfg) {
        }

        @Override
        public void onAdComplete(ZYAGAdPlatformConfig adPlatformCfg) {
            // Only video completions reach the game; completions in other zones are ignored.
            if (adPlatformCfg.zoneType == ZYAdAggregate.ZoneType.Video) {
                Log.i(TAG, "视频广告播放完成");
                rewardCallback(adPlatformCfg.zoneType, 0, "");
            }

        }

        @Override
        public void onAdSkipped(ZYAGAdPlatformConfig adPlatformCfg) {
        }


        @Override
        public void onAdClick(ZYAGAdPlatformConfig adPlatformCfg) {

        }

        @Override
        public void onRefreshRemoteConfigSucccess() {
            Log.i(TAG, "聚合后台配置拉取成功");
            // Set before the zones are prepared, so later initAdZoneSDK calls are no-ops.
            initSuccess = true;
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBannerAd) {
                        // The banner zone is prepared only when enabled, while the video zone is
                        // always prepared.
                        ZYAGInitializer.initBannerCustom("banner", mActivity);
                    }
                    ZYAGInitializer.initVideo(ZYKEY, mActivity);
                }
            });
        }

        @Override
        public void onRefreshRemoteConfigFailed(String errorCode) {
            Log.i(TAG, "");

            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each failure re-requests the config while the permission is held, with no
                    // delay or limit here, so repeated failures loop.
                    if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                        ZYAGInitializer.refreshRemoteConfigs();
                    }
                }
            });
        }
    };

    //视频广告回调
    private static void rewardCallback(final ZYAdAggregate.ZoneType adType, final int result, final String msg) {
        // Posted to the GL thread, where the Cocos2d-x JavaScript engine runs.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String methodName = callbackMap.get(adType.toString());
                if (methodName != null && !methodName.isEmpty()) {
                    // With methodName "onReward", result 0 and msg "", the evaluated script is
                    // onReward(0,""); msg is inserted without escaping.
                    int eCode = Cocos2dxJavascriptJavaBridge.evalString(String.format(
                            "%s(%d,\"%s\")", methodName, result, msg));

                    // A negative return code from evalString is only logged.
                    if (eCode < 0) {
                        Log.e(TAG, "" + methodName);
                    }
                }
            }
        });
    }

}
