// Stand-in for the ad aggregator's delegate (the ad service is not rebuilt here).
package com.zongyi.zyadaggregate;

public interface IZYAdAggregateDelegate {
    void onAdRequest(ZYAGAdPlatformConfig adPlatformCfg);

    void onAdReceived(ZYAGAdPlatformConfig adPlatformCfg);

    void onFailToReceiveAd(ZYAGAdPlatformConfig adPlatformCfg, ZYAdAggregate.ErrorType errorType);

    void onAdDisplay(ZYAGAdPlatformConfig adPlatformCfg);

    void onAdComplete(ZYAGAdPlatformConfig adPlatformCfg);

    void onAdSkipped(ZYAGAdPlatformConfig adPlatformCfg);

    void onAdClick(ZYAGAdPlatformConfig adPlatformCfg);

    void onRefreshRemoteConfigSucccess();

    void onRefreshRemoteConfigFailed(String errorCode);
}
