/*
 * Wraps one location client that the constructor configures for bd09ll coordinates with address
 * lookup. The other methods pass listener registration, start and stop straight through to that
 * client.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装，坐标系 bd09ll，带地址
 */
public class LocationService {
    private LocationClient client = null;

    public LocationService(Context locationContext) {
        // Every listener registered through this service shares this one client and its options.
        client = new LocationClient(locationContext);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
