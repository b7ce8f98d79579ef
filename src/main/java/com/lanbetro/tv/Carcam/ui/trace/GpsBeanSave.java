/*
 * Plain mutable holder. The point and speed lists start empty and are filled by the parser, while
 * RawLines and the text fields stay null until they are set.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 一段轨迹解析后的结果（GpsUtils.GetGaoDeLatLngList）：高德与谷歌坐标点、速度(km/h)、原始行、起止时间、平均速度与总里程文字
 */
public class GpsBeanSave {
    public List<LatLng> latLngs = new ArrayList<>();
    public List<com.google.android.gms.maps.model.LatLng> googlelatLngs = new ArrayList<>();
    public List<Float> SpeedList = new ArrayList<>();
    public List<String> RawLines;
    public String startTime;
    public String completeTime;
    public String str_aver_speed;
    public String total_distance;
}
