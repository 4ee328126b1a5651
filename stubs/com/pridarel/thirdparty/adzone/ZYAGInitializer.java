// Stand-in for the ad aggregator's initializer (the ad service is not rebuilt here): it reaches no
// ad network; zones become ready when initialised and each report goes to the aggregator's delegate.
package com.pridarel.thirdparty.adzone;

import android.app.Activity;
import android.util.Log;

import com.zongyi.zyadaggregate.IZYAdAggregateDelegate;
import com.zongyi.zyadaggregate.ZYAGAdPlatformConfig;
import com.zongyi.zyadaggregate.ZYAdAggregate;

import java.util.HashMap;

public class ZYAGInitializer {
    private static final String TAG = "ZYAGInitializer";
    private static final HashMap<String, ZYAdAggregate.ZoneType> readyZones = new HashMap<>();

    public static void registerPlatforms() {
        Log.i(TAG, "no ad platform adapters to register");
    }

    public static void refreshRemoteConfigs() {
        if (ZYAdAggregate.instance().isInitialized() && delegate() != null) {
            delegate().onRefreshRemoteConfigSucccess();
        }
    }

    public static void initVideo(String zone, Activity activity) {
        initZone(zone, ZYAdAggregate.ZoneType.Video);
    }

    public static void initBannerCustom(String zone, Activity activity) {
        initZone(zone, ZYAdAggregate.ZoneType.Banner);
    }

    public static boolean isVideoAvalible(String zone) {
        return readyZones.get(zone) == ZYAdAggregate.ZoneType.Video;
    }

    public static void showVideo(String zone) {
        ZYAGAdPlatformConfig config = config(ZYAdAggregate.ZoneType.Video);
        if (delegate() == null) {
            return;
        }
        if (!isVideoAvalible(zone)) {
            delegate().onFailToReceiveAd(config, ZYAdAggregate.ErrorType.NoFill);
            return;
        }
        readyZones.remove(zone);
        delegate().onAdDisplay(config);
        delegate().onAdComplete(config);
    }

    public static void showBannnerCustomLayout(String zone, String params) {
        Log.i(TAG, "banner " + zone + " shown: " + params);
        if (delegate() != null) delegate().onAdDisplay(config(ZYAdAggregate.ZoneType.Banner));
    }

    public static void hideBanner(String zone) {
        Log.i(TAG, "banner " + zone + " hidden");
    }

    private static void initZone(String zone, ZYAdAggregate.ZoneType type) {
        if (delegate() == null) {
            Log.i(TAG, "zone " + zone + " not loaded: the aggregator is not initialised");
            return;
        }
        readyZones.put(zone, type);
        delegate().onAdReceived(config(type));
    }

    private static ZYAGAdPlatformConfig config(ZYAdAggregate.ZoneType type) {
        ZYAGAdPlatformConfig config = new ZYAGAdPlatformConfig();
        config.zoneType = type;
        return config;
    }

    private static IZYAdAggregateDelegate delegate() {
        return ZYAdAggregate.instance().delegate;
    }
}
