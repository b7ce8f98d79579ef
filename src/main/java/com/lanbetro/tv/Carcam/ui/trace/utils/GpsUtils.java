/*
 * Turns raw dashcam GPS text into map traces and trip summaries. A trace is a run of records
 * separated by '!', and each record holds comma-separated fields: time, latitude, N/S, longitude,
 * E/W, then speed in knots. Raw ddmm.mmmm coordinates become signed decimal degrees, and points
 * inside a rough China box are moved into AMap's coordinate system. GetGaoDeLatLngList samples a
 * trace into AMap and Google point lists with speeds, distance and average speed, which the two
 * draw methods then plot; newProcessYIduanLuCheng summarizes a whole trace into preferences and
 * NotesDataHelper. The unit helpers read the "kmhmph" preference on each call: 0 means metric, any
 * other value imperial.
 */
package com.lanbetro.tv.Carcam.ui.trace.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画轨迹的工具类
 */
public class GpsUtils {
    /**
     * 悉尼的LatLng
     */
    public static final LatLng SYDNEY = new LatLng(-33.867590, 151.208800);
    /**
     * 初始经纬度0,0LatLng
     */
    public static final LatLng LingDian = new LatLng(0, 0);

    /**
     * kmtoMph multiplies kilometre values by this factor when the preference selects imperial
     * units.
     */
    public static final float MILES_PER_KM = 0.6213712F;

    /**
     * 北纬  东经
     *
     * @param rawLine
     * @return
     */
    public static String getLatiSymbol(String rawLine) {

        // Field 2 is the N/S flag and field 4 the E/W flag. A record with too few fields throws
        // ArrayIndexOutOfBoundsException, which callers outside a try do not catch.
        return rawLine.split(",")[2];
    }

    /**
     * 得到rawline 中的经度符号
     * @param rawLine
     * @return
     */
    public static String getLontiSymbol(String rawLine) {

        return rawLine.split(",")[4];
    }

    /**
     * 时间,纬度  ,N,经度  ,E,对地速度,方向角,设备抖动,无用字段
     * E ： 东
     * S ： 南
     * W ： 西
     * N ： 北
     * 从 一行字符中得到纬度字符串
     *
     * @param rawLine
     * @return
     * @throws Exception
     */
    public static String parseLatiGPSFromReadLine(String rawLine) throws Exception {
        return rawLine.split(",")[1];
    }

    /**
     * 从 一行字符中得到经度字符串
     * @param rawLine
     * @return
     */
    public static String parseLontiGPSFromReadLine(String rawLine) {
        return rawLine.split(",")[3];
    }

    /**
     * 从 一行字符串中得到日期
     * @param rawLine
     * @return
     */
    public static String parseDateFromReadLine(String rawLine) {
        return rawLine.split(",")[0];
    }

    /**
     *
     * @param rawLine
     * @return
     */
    public static String parseTimeFromReadLine(String rawLine) {
        // The text before the first comma is returned, or "Error" when there is no comma or the
        // line is null, since substring(0, -1) throws.
        String time = "Error";
        try {
            time = rawLine.substring(0, rawLine.indexOf(","));
        } catch (Exception ignored) {
        }
        return time;
    }

    /**
     * 从 原始数据中 得到持续时间
     * @param firstTime
     * @param secondTime
     * @return
     */
    public static String getDurationFromRaw(String firstTime, String secondTime) {

        // Whatever comes before the first '2' is dropped, so the timestamp starts at the year.
        // Chars 8 to 12 are then HHmm; for example "20160726114655" and "20160726123010" give
        // "11:46-12:30".
        String timestamp1 = firstTime.substring(firstTime.indexOf("2"));
        String timestamp2 = secondTime.substring(secondTime.indexOf("2"));

        String hhMM1 = timestamp1.substring(8, 12);
        String hhMM2 = timestamp2.substring(8, 12);
        String hour1 = hhMM1.substring(0, 2);
        String minute1 = hhMM1.substring(2);
        String hour2 = hhMM2.substring(0, 2);
        String minute2 = hhMM2.substring(2);
        hhMM1 = hour1 + ":" + minute1;
        hhMM2 = hour2 + ":" + minute2;
        String duration = hhMM1 + "-" + hhMM2;

        return duration;

    }

    /**
     * 从原始数据中得到时间差 秒
     * @param firstTime
     * @param secondTime
     * @return
     */
    public static long getSecondsFromRaw(String firstTime, String secondTime) {

        String timestamp1 = firstTime.substring(firstTime.indexOf("2"));
        String timestamp2 = secondTime.substring(secondTime.indexOf("2"));
        // Both times use the same default time zone, so the difference does not depend on the zone
        // chosen.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


        try {
            Date date1 = simpleDateFormat.parse(timestamp1);
            Date date2 = simpleDateFormat.parse(timestamp2);
            // Whole seconds; for the example above 12:30:10 minus 11:46:55 gives 2595. A parse
            // failure falls through to return 0.
            return (date2.getTime() - date1.getTime()) / 1000l;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * 得到时间差 基础时间格式是 20160726114655（年月日时分秒）
     *
     * @param firstTime
     * @param secondTime
     * @return
     */
    public static String getSpendFromRaw(String firstTime, String secondTime) {

        String SpendTime = "Error";

        String timestamp1 = firstTime.substring(firstTime.indexOf("2"));
        String timestamp2 = secondTime.substring(secondTime.indexOf("2"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


        try {
            Date date1 = simpleDateFormat.parse(timestamp1);
            Date date2 = simpleDateFormat.parse(timestamp2);
            long diff = date2.getTime() - date1.getTime();
            // Whole days are taken out first, so the printed hours are less than 24. For 2595 s,
            // days and hours are 0 and minutes are 43, giving "0h43min"; a parse failure keeps
            // "Error".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                    / (1000 * 60);
            SpendTime = hours + "h" + minutes + "min";
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return SpendTime;
    }

    /**
     * 20160726114655（年月日时分秒）
     * @param rawStirng
     * @return
     */
    public static String getDayFromRaw(String rawStirng) {
        // "20160726114655" becomes "2016-07-26"; fewer than 8 characters after the first '2'
        // throws.
        String timestamp = rawStirng.substring(rawStirng.indexOf("2"));
        String yyyyMMdd = timestamp.substring(0, 8);
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);

    }

    /**
     * @param gpsJsonStr
     * @return
     * @throws JSONException gps保存的json形式
     *                       {"gpsfolder": "/Android/data/com.lanbetro.tv.Carcam/files/GPS/",
     *                       "gpsdata": ["74747lllljfneifjieoe.gps", "hhhhjkjfne433fnf.gps"]
     *                       }
     *                       新解析法，得到list ，从json到list 的解析工具
     */
    public static HashMap<String, Object> parseGpsJson(String gpsJsonStr) throws JSONException {
        // A missing "gpsfolder" or "gpsdata" key throws JSONException to the caller.
        JSONObject gps_json = new JSONObject(gpsJsonStr);
        //找到gps文件夹位置
        String gpsfolder = gps_json.getString("gpsfolder");
        //找到gpsdata数组
        JSONArray gpsdata = gps_json.getJSONArray("gpsdata");
        Log.d("zwh", "得到的gps文件数量：" + gpsdata.length());

        //初始化数据结果的类
        HashSet<String> gpsFileset = new HashSet<>();

        for (int i = 0; i < gpsdata.length(); i++) {
            //得到一个gps文件名称
            String gpsfilename = gpsdata.getString(i);
            // Storing the names in a HashSet collapses duplicate file names and keeps no order.
            gpsFileset.add(gpsfilename);
            Log.d("zwh", "得到的gps文件数量：add" + gpsfilename);
        }
        // The result map holds the folder as a String under "gpsfolder" and the HashSet<String> of
        // names under "gpsdata", so callers must cast by key.
        HashMap<String, Object> gpsparseResult = new HashMap<>();
        gpsparseResult.put("gpsfolder", gpsfolder);
        gpsparseResult.put("gpsdata", gpsFileset);
        return gpsparseResult;
    }

    /**
     * 直接解析得到一段路程的其他数据
     *
     * @param preferencesUtil 存储
     * @param wholetrace name 是 string  !分开
     * @param notesDataHelper 数据库
     */
    public static void newProcessYIduanLuCheng(final PreferencesUtil preferencesUtil,
                                               final StringBuilder wholetrace,
                                               final NotesDataHelper notesDataHelper) {

        // split drops trailing empty strings, so a trace ending in '!' does not produce an empty
        // last record.
        String strEx[] = wholetrace.toString().split("!");

        // Traces with fewer than 60 records are dropped without storing anything.
        if (strEx.length < 60) {
            return;
        }

        // 最新的日期数据： 日志统计 /时长/耗时/行程线路（一行） /开始原始数据/结束原始数据/开始纬度/开始经度/结束纬度/结束经度/开始纬度NS/开始经度EW/结束纬度NS/结束经度EW/
        String START_RAW = strEx[0];
        // The first record is trimmed to start at its first '2'; it serves both as the time source
        // and as the coordinate source below.
        String START_TIMESTAMP = START_RAW.substring(START_RAW.indexOf("2"));
        // The end record is the second-to-last element of the split, not the last one.
        String COMPLETE_RAW = strEx[strEx.length - 2];
        String DAY_ = getDayFromRaw(START_TIMESTAMP);
        String START_TIME = parseTimeFromReadLine(START_TIMESTAMP);
        String COMPLETE_TIME = parseTimeFromReadLine(COMPLETE_RAW);
        long secondsduration = getSecondsFromRaw(START_TIME, COMPLETE_TIME);

        String TIME_DURATION = null;
        try {
            //得到时长
            TIME_DURATION = getDurationFromRaw(START_TIME, COMPLETE_TIME);
        } catch (Exception e) {
            Log.e("GpsUtils", e.toString());
        }
        String TIME_SPEND = null;
        try {
            //耗时长
            TIME_SPEND = getSpendFromRaw(START_TIME, COMPLETE_TIME);
            // "0h43min" starts with "0" and becomes "43min" by cutting the first two chars;
            // "Error" and any non-zero hour stay as they are.
            if (TIME_SPEND.startsWith("0")) {

                TIME_SPEND = TIME_SPEND.substring(2);
            }
        } catch (Exception e) {
            Log.e("GpsUtils", e.toString());
        }

        String START_LATI = null;
        String END_LATI = null;
        String START_LONTI = null;
        String END_LONTI = null;
        // Coordinates are stored as raw ddmm.mmmm text, with no sign or map conversion; on failure
        // the remaining ones stay null.
        try {
            START_LATI = parseLatiGPSFromReadLine(START_TIMESTAMP);
            START_LONTI = parseLontiGPSFromReadLine(START_TIMESTAMP);
            END_LATI = parseLatiGPSFromReadLine(COMPLETE_RAW);
            END_LONTI = parseLontiGPSFromReadLine(COMPLETE_RAW);
        } catch (Exception e) {
            e.printStackTrace();

        }

        String pathC = wholetrace.toString();//原始数据
        // Unlike the steps above, these symbol lookups are outside any try, so a start or end
        // record with fewer than five fields makes the whole method throw.
        String START_LatiSymbol = getLatiSymbol(START_TIMESTAMP);
        String START_LontiSymbol = getLontiSymbol(START_TIMESTAMP);
        String END_LatiSymbol = getLatiSymbol(COMPLETE_RAW);
        String END_LontiSymbol = getLontiSymbol(COMPLETE_RAW);
        //key是原始数据开始时间戳

        String RawName = START_TIMESTAMP.substring(0, START_TIMESTAMP.indexOf(","));
        // The preference key is the start timestamp up to its first comma and the value is the
        // whole raw trace. It is written before the null check, so it is saved even when there is
        // no database helper.
        preferencesUtil.setString(RawName, pathC);

        if (notesDataHelper == null) {
            return;
        }


        notesDataHelper.saveDateDurationSpendPathStartRawCompleteRaw(
                RawName,
                DAY_,
                TIME_DURATION,
                TIME_SPEND,
                pathC,
                START_LATI, START_LONTI,
                END_LATI, END_LONTI,
                START_LatiSymbol, START_LontiSymbol,
                END_LatiSymbol, END_LontiSymbol,
                String.valueOf(secondsduration)
        );


    }


    /**
     * 高德的LatLng list
     *
     * @param datas 一段路程s
     * @return 画轨迹
     */
    public static GpsBeanSave GetGaoDeLatLngList(Context context, byte[] datas, boolean ifturnMPH, boolean ifReplay) {
        // Decodes a trace and samples every 7th record, starting at index 0. For example, 20
        // records use indices 0, 7 and 14. Records that are empty, have fewer than six fields or
        // do not parse are skipped but still advance the step.
        List<String> RawLines = null;
        GpsBeanSave gpsBeanSave = new GpsBeanSave();

        // One list entry per '!'-separated record; every record is read for the start and end
        // times, but only every seventh is sampled.
        RawLines = getRawLines(datas);

        LatLng lastPoint = null;
        float dis = 0.0f;
        float speedSum = 0.0f;

        // 每隔7行取一个点
        for (int i = 0; i < RawLines.size(); ) {
            String readline = RawLines.get(i);
            if (!StringUtil.isEmpty(readline) && readline.split(",").length > 5) {


                String parseLati = null, parseLonti = null;
                try {
                    parseLati = parseLatiGPSFromReadLine(readline);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parseLonti = parseLontiGPSFromReadLine(readline);
                // getLatiSymbol and getLontiSymbol are safe here because the check above requires
                // more than five fields. A null result from the conversion skips the record.
                LatLng amapLatLng = turnRawToGaodeLatLngEx(parseLati, parseLonti, getLatiSymbol(readline), getLontiSymbol(readline));

                if (amapLatLng != null) {

                    gpsBeanSave.latLngs.add(amapLatLng);
                    com.google.android.gms.maps.model.LatLng googleLatLng = new com.google.android.gms.maps.model.LatLng(amapLatLng.latitude, amapLatLng.longitude);
                    gpsBeanSave.googlelatLngs.add(googleLatLng);

                    // Field 5 is the speed; Float.parseFloat multiplied by 1.852 gives km/h, so 10
                    // gives 18.52.
                    String speedRaw = readline.split(",")[5];

                    // 节转换为km/h
                    float speedNeed_kmh = Float.parseFloat(speedRaw) * 1.852f;
                    gpsBeanSave.SpeedList.add(speedNeed_kmh);

                    // Distance and the speed sum are built only for replay or MPH use; otherwise
                    // only the point and speed lists are filled.
                    if (ifReplay || ifturnMPH) {
                        speedSum += speedNeed_kmh;

                        if (lastPoint != null) {
                            // Straight-line metres between consecutive sampled points, summed into
                            // dis; lastPoint moves forward in both branches.
                            float calculateLineDistance = AMapUtils.calculateLineDistance(lastPoint, amapLatLng);
                            dis += calculateLineDistance;
                            lastPoint = amapLatLng;
                        } else {
                            lastPoint = amapLatLng;
                        }
                    }

                }
            }


            i = i + 7;
        }

        // split always returns at least one element, so get(0) does not fail. The first and last
        // records give start and end times even when they were not sampled or did not parse.
        String firstPoint = RawLines.get(0);
        final String firstPointTime = parseDateFromReadLine(firstPoint);

        String lastLine = RawLines.get(RawLines.size() - 1);
        final String lastPointTime = parseDateFromReadLine(lastLine);

        gpsBeanSave.startTime = firstPointTime;
        gpsBeanSave.completeTime = lastPointTime;


        if (ifReplay || ifturnMPH) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            decimalFormat.applyPattern("0.00");
            // Above 100 m the distance is printed in km with two decimals, so 2345 m gives "2.35";
            // anything up to 100 m prints "0.01". The suffix comes from getDanWei.
            String disString = dis > 100 ? decimalFormat.format(dis / 1000) + "" : "0.01";
            disString += getDanWei(context);
            // The average is the mean of the sampled speeds, so 40 and 60 give 50. With no sampled
            // points the float division gives NaN.
            gpsBeanSave.str_aver_speed = String.valueOf(StringUtil.FormateFloat(speedSum / gpsBeanSave.SpeedList.size())) + getDanWeiHour(context);
            gpsBeanSave.total_distance = disString;
        }
        gpsBeanSave.RawLines = RawLines;
        return gpsBeanSave;

    }

    /**
     * 画轨迹
     *
     * @param latlngs
     */
    public static void GoDrawLineAndMarker(boolean turnMph, boolean ifReplay, Context LocalActivity,
                                    final List<LatLng> latlngs, AMap amap) {
        // An empty list returns before clear(), so the map keeps what it showed before.
        if (latlngs.size() < 1) {
            return;
        }
        // The camera centres on the first point at zoom 15, and start and end markers are placed
        // there and at the last point; a single point gets both markers in the same spot.
        amap.clear();
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(LocalActivity.getResources().getColor(R.color.red));
        lineOptions.width(10.0f);
        lineOptions.addAll(latlngs);
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngs.get(0), 15.0f));
        amap.addMarker(new MarkerOptions()
                .position(latlngs.get(0))
                .draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.geostartpoint_en)));
        amap.addMarker(new MarkerOptions()
                .position(latlngs.get(latlngs.size() - 1))
                .draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.geocompletepoint_en)));
        // The red polyline is drawn only when neither MPH nor replay mode is set; in those modes
        // just the markers are shown.
        if (!turnMph && !ifReplay) {
            lineOptions.zIndex(4.0f);
            amap.addPolyline(lineOptions);
        }
    }


    /**
     * 画出谷歌的地图标记
     * @param latlngs
     * @param mMap
     */
    public static void GoDrawLineAndMarkerGoogle(boolean turnMph, boolean ifReplay,Context context,
                                                 final List<com.google.android.gms.maps.model.LatLng> latlngs, GoogleMap mMap) {
        if (latlngs.size() < 1) {
            return;
        }
        // Same layout as the AMap version, but at zoom 17 with draggable markers; any exception
        // from the map calls is printed and ignored.
        try {
            mMap.clear();
            com.google.android.gms.maps.model.PolylineOptions lineOptions = new com.google.android.gms.maps.model.PolylineOptions();
            lineOptions.color(context.getResources().getColor(R.color.red));
            lineOptions.width(10.0f);
            mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latlngs.get(0).latitude, latlngs.get(0).longitude), 17));
            mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latlngs.get(0).latitude, latlngs.get(0).longitude)).draggable(true)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint_en)));
            mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latlngs.get(latlngs.size() - 1).latitude,
                    latlngs.get(latlngs.size() - 1).longitude))
                    .draggable(true).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint_en)));

            lineOptions.addAll(latlngs);
            if (!turnMph&&!ifReplay) {
                lineOptions.zIndex(4.0f);
                mMap.addPolyline(lineOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //从文件中抽取GPS数据
    public static String extractGpsFromFile(String fullpath) {

        String gpsString = null;
        File file = new File(fullpath);

        // A missing file returns null; so does a file with no marker or an IO error.
        if (!file.exists()) {
            return null;
        }


        InputStream fis = null;

        try {
            fis = new FileInputStream(file);
            int byte0;
            int byte1;
            byte0 = fis.read();

            boolean breakFlag = true;

            while (breakFlag) {
                // Reads one byte at a time and keeps the previous one in byte0, so the two-byte
                // marker is found even where it starts at an odd offset.
                byte1 = fis.read();
                //0xFF 0xEF 之后是数据长度和GPS数据
                if (byte0 == 255 && byte1 == 239) {
                    // The two following bytes are added, not combined as a 16-bit value; 0x01 and
                    // 0x10 give 17, and 15 bytes are then read as the GPS text.
                    int seek1 = fis.read();
                    int seek2 = fis.read();
                    int seekSize = seek1 + seek2;
                    byte[] temps = new byte[seekSize - 2];
                    fis.read(temps);

                    // The bytes are decoded with the platform default charset.
                    gpsString = new String(temps);
                    break;
                }
                //判断是否是文件末尾
                if (byte1 == -1) {
                    // read() returns -1 at end of file, so the scan stops here when no marker was
                    // seen.
                    break;
                }

                byte0 = byte1;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.e("GpsUtils", "字节流读取完毕");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return gpsString;
    }


    public static String computeLL(String strLati) {
        // The two digits before the dot are minutes and everything earlier is degrees. "3150.1234"
        // gives 31 + 50.1234 / 60 = 31.83539, and "12130.5000" gives 121.50833. Text without a dot
        // makes substring throw.
        int ss = strLati.indexOf(".");
        int start = ss - 2;
        String getDu = strLati.substring(0, start);
        String getFen = strLati.substring(start);
        return Float.parseFloat(getFen) / 60 + Float.parseFloat(getDu) + "";
    }


    public static LatLng turnRawToLatLng(String parseLati, String parseLonti) {
        LatLng latlng = null;
        // No hemisphere sign and no AMap conversion are applied; any parse failure returns null.
        try {
            parseLati = computeLL(parseLati);
            parseLonti = computeLL(parseLonti);
            latlng = new LatLng(Double.parseDouble(parseLati), Double.parseDouble(parseLonti));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return latlng;

    }

    /**
     * 把原始纬度经度通过南北半球，东西经 转化为真实LatLng高德地图数据
     *
     * @param parseLati     原始纬度
     * @param parseLonti    原始经度
     * @param latiSymbol    南北半球标记
     * @param longtiSymbol  东西经符号
     * @return LatLng
     */
    public static LatLng turnRawToGaodeLatLngEx(String parseLati, String parseLonti, String latiSymbol, String longtiSymbol) {
        LatLng latlng = null;
        try {
            parseLati = computeLL(parseLati);
            parseLonti = computeLL(parseLonti);
            double dLati = Double.parseDouble(parseLati);
            double dLont = Double.parseDouble(parseLonti);


            // "S" and "W" are matched in any case and negate latitude and longitude; any other
            // symbol, including null, leaves the value positive.
            if (latiSymbol != null && latiSymbol.equalsIgnoreCase("S")) {
                dLati = dLati * -1;
            }
            if (longtiSymbol != null && longtiSymbol.equalsIgnoreCase("w")) {
                dLont = dLont * -1;

            }

            latlng = new LatLng(dLati, dLont);


            // A negative coordinate after signing is returned as is, since the China box only
            // covers positive values. For example S 33.86 skips the conversion.
            if (dLati < 0 || dLont < 0) {
                return latlng;
            }

            // Inside the box the point is converted for AMap; for example 31.83539 N, 121.50833 E
            // is converted. If an exception happens after latlng is set, the unconverted point is
            // returned; if it happens before, null is returned.
            boolean ifChina = inOfChina(dLati, dLont);
            if (!ifChina) {
                return latlng;
            }
            return convertGPSToGaode(latlng);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return latlng;

    }




    /**
     * GPS坐标转成高德 可以直接赋值给高德的api
     *
     * @param gpsLatLng
     * @return
     */
    public static LatLng convertGPSToGaode(LatLng gpsLatLng) {
        // Uses AMap's CoordinateConverter with the GPS source type and returns the converted
        // point.
        CoordinateConverter converter = new CoordinateConverter();
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// 执行转换操作
        converter.coord(gpsLatLng);
        return converter.convert();
    }


    /*获取文件md5值*/
    public static String getFileMD5(File file) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
            FileInputStream fs = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Reads in 1024-byte chunks until read returns 0 or -1, feeding each chunk into the
            // digest.
            while ((length = fs.read(buffer)) > 0) {
                digester.update(buffer, 0, length);
            }
            fs.close();
            byte[] bytes = digester.digest();
            // The hex text comes from SomeUtils.toHexString; any exception prints "error" and
            // returns null.
            return SomeUtils.toHexString(bytes);
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }


    /**
     * 直接读取byte通过！分离
     * @param datas
     * @return
     */
    public static List<String> getRawLines(byte[] datas) {
        // Uses the platform default charset; the list is a fresh ArrayList, so callers may change
        // it.
        String strs = new String(datas);
        String strs2[] = strs.split("!");

        Log.e("GpsUtils", "共找到 " + strs2.length + "个叹号");
        List<String> RawLines =new ArrayList<>();
        RawLines.addAll(Arrays.asList(strs2));

        return RawLines;
    }


    public static String getSpeed(Context context, boolean withUnit, String
            seconds, String
                                                distance) {

        // speed = distance / hours. For
        // example, 1800 s and 30 give 60. Zero seconds gives Infinity rather than an exception.
        long totalSeconds = Long.parseLong(seconds);

        float totalDistance = Float.parseFloat(distance);

        // The division is done in float so that seconds under an hour still give a fractional
        // hour.
        float hour = totalSeconds / (float) 3600;
        float speed = totalDistance / hour;

        if (withUnit) {
            // kmtoMph formats the speed to two decimals and converts it to MPH when the preference
            // is not 0.
            return kmtoMph(context, "" + speed) + getDanWeiHour(context);
        } else {
            return kmtoMph(context, "" + speed);
        }


    }


    public static String getDanWeiHour(Context context) {
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        // A new PreferencesUtil is made on each call; a missing "kmhmph" value counts as 0, which
        // is metric.
        int unit = preferencesUtil.getInt("kmhmph", 0);

        if (unit == 0) {
            return "km/h";
        } else {
            return "MPH";
        }

    }

    public static String getDanWei(Context context) {
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        int unit = preferencesUtil.getInt("kmhmph", 0);

        if (unit == 0) {
            return "km";
        } else {
            return "mile";
        }
    }



    /**
     * 千米换算成英里
     *
     * @param km
     * @return
     */
    public static String kmtoMph(Context context, String km) {
        String strdis = null;

        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);

        decimalFormat.applyPattern("0.00");// 格式化小数，不足的补0
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        int unit = preferencesUtil.getInt("kmhmph",0);

        float value = Float.parseFloat(km);

        if (unit == 0) {//单位是公里

            String format = decimalFormat.format(value);

            strdis = String.valueOf(format);

        } else {
            // Imperial values are converted before formatting; 60 gives 37.282272, printed as
            // "37.28".
            String format = decimalFormat.format(value * MILES_PER_KM);

            strdis = String.valueOf(format);

        }

        return strdis;
    }

    public static String getAltitudeDanwei(Context context, String altitude) {


        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        decimalFormat.applyPattern("0.00");// 格式化小数，不足的补0

        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        int unit = preferencesUtil.getInt("kmhmph", 0);
        String strdis = null;

        if (unit == 0) {//单位是米
            // Metres are returned unchanged with "m" added, with no rounding.
            strdis = altitude + "m";
        } else {

            Double aDouble = Double.parseDouble(altitude);

            // Feet per metre; 100 gives 328.0839901, printed as "328.08ft".
            double feet = aDouble * 3.28083990;

            strdis = decimalFormat.format(feet) + "ft";


        }
        return strdis;
    }


    public static float getAltitudeFt(Context context, String altitude) {

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        decimalFormat.applyPattern("0.00");// 格式化小数，不足的补0

        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        // Values are rounded to two decimals by formatting and re-parsing.
        int unit = preferencesUtil.getInt("kmhmph", 0);

        if (unit == 0) {//单位是米
            double metres = Double.parseDouble(altitude);

            return Float.parseFloat(decimalFormat.format(metres));
        } else {

            Double aDouble = Double.parseDouble(altitude);

            double feet = aDouble * 3.28083990;


            // Parsing the formatted text back gives the rounded float, so 100 m in imperial mode
            // returns 328.08.
            return Float.parseFloat(decimalFormat.format(feet));
        }

    }


    /*判断某一坐标点是否在中国，不在中国 就不进行纠偏，直接展示高德地图*/
    private static boolean inOfChina(double lat, double lon) {
        // The box bounds are inclusive: latitude 4 to 53 and longitude 73 to 135. It is reached
        // only with non-negative coordinates.
        double LAT_MAX = 53;
        double LAT_MIN = 4;
        double LON_MAX = 135;
        double LON_MIN = 73;
        if (lon < LON_MIN || lon > LON_MAX) {
            return false;
        }
        if (lat < LAT_MIN || lat > LAT_MAX) {
            return false;
        }
        return true;
    }


}
