/*
 * Converts an AMap search-service coordinate into the 2D map model type, keeping latitude and
 * longitude unchanged.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图工具
 */
public class AMapUtil {

    /** 把 LatLonPoint 转为地图的 LatLng */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
