// Stand-in for the ad aggregator's platform config (the ad service is not rebuilt here).
package com.zongyi.zyadaggregate;

public class ZYAGAdPlatformConfig {
    public ZYAdAggregate.ZoneType zoneType;
}
