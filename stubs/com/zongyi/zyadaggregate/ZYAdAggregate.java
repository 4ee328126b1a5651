// Stand-in for the ad aggregator (the ad service is not rebuilt here): it keeps the key it was
// initialised with and the delegate, and reaches no ad network.
package com.zongyi.zyadaggregate;

import android.app.Activity;

public class ZYAdAggregate {
    public enum ErrorType { NoFill }

    public enum ZoneType { Banner, Video }

    private static ZYAdAggregate instance;
    public IZYAdAggregateDelegate delegate;
    private String appKey;

    public static ZYAdAggregate instance() {
        if (instance == null) instance = new ZYAdAggregate();
        return instance;
    }

    public void init(Activity activity, String appKey) {
        this.appKey = appKey;
    }

    public boolean isInitialized() {
        return appKey != null;
    }

    public boolean isIncludeProvince() {
        return false;
    }
}
