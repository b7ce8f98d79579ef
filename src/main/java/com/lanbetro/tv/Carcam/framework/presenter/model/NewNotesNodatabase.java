/*
 * Holds one recorded trip as a plain bean: raw and signed GPS endpoints, start and end times,
 * duration, spend, distance, track path, city names and the source file with its index. It also
 * turns the start and end coordinates into readable addresses. goGaoDeCode reads the raw latitude
 * and longitude strings and the hemisphere letters. For each point it uses AMap reverse geocoding
 * when CoordinateConverter reports AMap data there, and otherwise the Google geocode JSON service.
 * Each endpoint is reported separately through the registered CallBackGeoDecodeResult, and
 * successful results are also written into startPosition and completePosition. A later call
 * therefore skips any endpoint that is already resolved, and the callback must be set before
 * goGaoDeCode runs, because each lookup outcome calls it.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * Mutable trip record with no synchronization; the geocoding callbacks write its position fields
 * from whatever thread the AMap or KJHttp library delivers on.
 */
public class NewNotesNodatabase {
    private final String TAG = "NewNotesNodatabase";
    /**
     * Set and read only through the accessors here; nothing in this class uses them to decide
     * anything.
     */
    private boolean TimeContained = false;
    private boolean DistanceContained = false;
    private String TimeConsumeSeconds;
    private String SpendRaw;
    /**
     * Hemisphere letters for the raw GPS values: "S" (any case) negates a latitude and "W" negates
     * a longitude, while null or any other letter leaves the value positive.
     */
    private String StartLatiSymbol, StartLontiSymbol, CompleteLatiSymbol, CompleteLontiSymbol;
    private LatLng GaodeStartLatlng, GaodeCompleteLatlng;
    private String StartCity;
    private String CompleteCity;
    /**
     * Set only by the one-argument constructor; there is no setter, so the no-argument constructor
     * leaves it null.
     */
    private String belongFile;//所属文件路径
    private int fileIndex;//所属文件路径的索引
    /**
     * Plain UI flag; the default false is kept until setIsOpenDelete is called.
     */
    private boolean isOpenDelete = false;//是否打开删除按钮

    public boolean isOpenDelete() {
        return isOpenDelete;
    }

    public void setIsOpenDelete(boolean openDelete) {
        isOpenDelete = openDelete;
    }

    public void setTimeContained(boolean timeContained) {
        TimeContained = timeContained;
    }

    public void setDistanceContained(boolean distanceContained) {
        DistanceContained = distanceContained;
    }

    public boolean isTimeContained() {
        return TimeContained;
    }

    public boolean isDistanceContained() {
        return DistanceContained;
    }

    public void setTimeConsumeSeconds(String timeConsumeSeconds) {
        TimeConsumeSeconds = timeConsumeSeconds;
    }

    public String getTimeConsumeSeconds() {
        return TimeConsumeSeconds;
    }

    public void setSpendRaw(String spendRaw) {
        SpendRaw = spendRaw;
    }

    public String getSpendRaw() {
        return SpendRaw;
    }

    public void setStartLatiSymbol(String startLatiSymbol) {
        StartLatiSymbol = startLatiSymbol;
    }

    public void setStartLontiSymbol(String startLontiSymbol) {
        StartLontiSymbol = startLontiSymbol;
    }

    public void setCompleteLatiSymbol(String completeLatiSymbol) {
        CompleteLatiSymbol = completeLatiSymbol;
    }

    public void setCompleteLontiSymbol(String completeLontiSymbol) {
        CompleteLontiSymbol = completeLontiSymbol;
    }

    public String getStartLatiSymbol() {
        return StartLatiSymbol;
    }

    public String getStartLontiSymbol() {
        return StartLontiSymbol;
    }

    public String getCompleteLatiSymbol() {
        return CompleteLatiSymbol;
    }

    public String getCompleteLontiSymbol() {
        return CompleteLontiSymbol;
    }

    public void setGaodeStartLatlng(LatLng gaodeStartLatlng) {
        GaodeStartLatlng = gaodeStartLatlng;
    }

    public void setGaodeCompleteLatlng(LatLng gaodeCompleteLatlng) {
        GaodeCompleteLatlng = gaodeCompleteLatlng;
    }

    public LatLng getGaodeStartLatlng() {
        return GaodeStartLatlng;
    }

    public LatLng getGaodeCompleteLatlng() {
        return GaodeCompleteLatlng;
    }

    public void setStartCity(String startCity) {
        StartCity = startCity;
    }

    public void setCompleteCity(String completeCity) {
        CompleteCity = completeCity;
    }

    public String getStartCity() {
        return StartCity;
    }

    public String getCompleteCity() {
        return CompleteCity;
    }

    /**
     * Raw GPS strings that goGaoDeCode passes through GpsUtils.computeLL. Whatever that returns
     * must be accepted by Double.parseDouble, or a NumberFormatException leaves goGaoDeCode before
     * that endpoint is looked up.
     */
    private String startLantiGPS;//start Lanti GPS
    private String startLontiGPS;
    private String completeLantiGPS;//complete Lanti GPS
    private String completeLontiGPS;
    /**
     * A null value means the address is not yet resolved. goGaoDeCode only queries an endpoint
     * whose position is still null, and fills it in on success or with a placeholder string.
     */
    private String startPosition;// start Position
    private String completePosition;
    private String startTime;// start Time
    private String completeTime;
    /**
     * Echoed as the first argument of every getGeoDecodeResult call, which is the only value in
     * the callback that ties a result back to this record.
     */
    private String dateRaw;

    /**
     * Public and not assigned anywhere in this class; here it is only printed by toString.
     */
    public List<LatLng> GaodeLatLngList;

    public String getDateRaw() {
        return dateRaw;
    }

    public void setDateRaw(String dateRaw) {
        this.dateRaw = dateRaw;
    }

    public String getBelongFile() {
        return belongFile;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    /**
     * All fields stay at their defaults, including a null belongFile, until setters fill them.
     */
    public NewNotesNodatabase() {
    }

    public NewNotesNodatabase(String belongFile) {
        this.belongFile = belongFile;
    }

    /**
     * Stored and returned as the same array reference, and printed element by element in toString.
     */
    private byte[] bPath;
    private String path;//轨迹点
    private String date;
    private String duration;
    private String spend;
    private String distance;

    public byte[] getbPath() {
        return bPath;
    }

    public void setbPath(byte[] bPath) {
        this.bPath = bPath;
    }

    public String getSpend() {
        return spend;
    }

    public void setSpend(String spend) {
        this.spend = spend;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setStartLantiGPS(String startLantiGPS) {
        this.startLantiGPS = startLantiGPS;
    }

    public String getStartLantiGPS() {
        return startLantiGPS;
    }

    public void setStartLontiGPS(String startLontiGPS) {
        this.startLontiGPS = startLontiGPS;
    }

    public String getStartLontiGPS() {
        return startLontiGPS;
    }

    public String getCompleteLantiGPS() {
        return completeLantiGPS;
    }

    public void setCompleteLantiGPS(String completeLantiGPS) {
        this.completeLantiGPS = completeLantiGPS;
    }

    public String getCompleteLontiGPS() {
        return completeLontiGPS;
    }

    public void setCompleteLontiGPS(String completeLontiGPS) {
        this.completeLontiGPS = completeLontiGPS;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public String getCompletePosition() {
        return completePosition;
    }

    public void setCompletePosition(String completePosition) {
        this.completePosition = completePosition;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }


    /**
     * Must be non-null before goGaoDeCode queries any endpoint, since both listeners and both HTTP
     * callbacks call it directly.
     */
    private CallBackGeoDecodeResult callBackGeoDecodeResult;

    /**
     * Only stored here and printed by toString; no method of this class calls it.
     */
    private CallBackDistance callBackDistance;

    public void setCallBackDistance(CallBackDistance callBackDistance) {
        this.callBackDistance = callBackDistance;
    }

    public void setCallBackGeoDecodeResult(CallBackGeoDecodeResult callBackGeoDecodeResult) {
        this.callBackGeoDecodeResult = callBackGeoDecodeResult;
    }

    /**
     * Chooses the provider for one point. True sends the point to AMap reverse geocoding, and
     * false sends it to the Google geocode request.
     */
    private boolean hasAMapData(Context ctx, double latitude, double longitude) {
        return CoordinateConverter.isAMapDataAvailable(latitude, longitude);
    }

    /**
     * 先使用高德做地理解析，如果不符合 再使用google地理解析
     * 起点 ， 终点是分开解析。
     */
    public void goGaoDeCode(final Context ctx) {
        // A separate GeocodeSearch and listener per endpoint, so each listener knows whether its
        // result is the start or the end without inspecting the query.
        GeocodeSearch geocodeSearchStart = new GeocodeSearch(ctx);
        GeocodeSearch geocodeSearchCompleteGaode = new GeocodeSearch(ctx);
        geocodeSearchStart.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Logs the raw result code before any checks, so failures can still be traced in
                // the log.
                Log.e(TAG, rCode + "");
                // Only code 1000 counts as success; every other code goes to getGeoDecodeFail,
                // which does not say which endpoint failed.
                if (rCode == 1000) {
                    // A missing result, address object or formatted address is reported as a
                    // failure rather than as an empty success.
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        String address = regeocodeAddress.getFormatAddress();
                        String city = regeocodeAddress.getCity();//获取城市
                        Log.e(TAG, "onRegeocodeSearched 起点 ： "
                                + address+" : "+address.trim().length());
                        // A whitespace-only address is still treated as success. The position
                        // becomes the localized "not supported" string, while the callback
                        // receives only dateRaw and four nulls, so the receiver sees no text for
                        // this point.
                        if (address.trim().length() == 0) {
                            setStartPosition(ctx.getString(R.string.not_support_geodecoder));
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, null, null, null);
                        } else {
                            setStartPosition(address);
                            // The start address fills the second slot and its city the fourth
                            // slot; the completion slots stay null.
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), address, null, city, null);
                        }
                    } else {
                        Log.e(TAG, "地理解析失败不全");
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                } else {
                    Log.e(TAG, "地理解析失败");
                    callBackGeoDecodeResult.getGeoDecodeFail();
                }
            }
        });
        // Mirrors the start listener, but writes completePosition and fills the third and fifth
        // callback slots instead.
        geocodeSearchCompleteGaode.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        String address = regeocodeAddress.getFormatAddress();
                        String city = regeocodeAddress.getCity();//获取城市
                        Log.e(TAG, "onRegeocodeSearched 终点 ： "
                                + address);
                        if (address.trim().length() == 0) {
                            setCompletePosition(ctx.getString(R.string.not_support_geodecoder));
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, null, null, null);

                        } else {
                            setCompletePosition(address);
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, address, null, city);
                        }
                    } else {
                        Log.e(TAG, "地理解析失败不全");
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                } else {
                    Log.e(TAG, "地理解析失败");
                    callBackGeoDecodeResult.getGeoDecodeFail();
                }
            }
        });
        //为空时才调用
        if (getStartPosition() == null) {
            // Both strings are converted before either sign is applied, so the sign comes only
            // from the separate symbol fields.
            double starLati = Double.parseDouble(GpsUtils.computeLL(getStartLantiGPS()));
            double starLonti = Double.parseDouble(GpsUtils.computeLL(getStartLontiGPS()));
            // Example: computeLL giving "22.5" with symbol "s" yields -22.5, and symbol "N" or
            // null keeps 22.5.
            double lat1 = (getStartLatiSymbol() != null && getStartLatiSymbol().equalsIgnoreCase("S")) ? -starLati : starLati;
            double lns1 = (getStartLontiSymbol() != null && getStartLontiSymbol().equalsIgnoreCase("W")) ? -starLonti : starLonti;
            Log.e(TAG, lat1 + " : " + lns1);
            // The choice is made per endpoint, so one trip can have its start resolved by AMap and
            // its end by the Google service.
            if (hasAMapData(ctx, lat1, lns1)) {
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                        lat1, lns1), 200,
                        GeocodeSearch.GPS);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                // Asynchronous: goGaoDeCode returns at once, and startPosition stays null until
                // the listener above runs.
                geocodeSearchStart.getFromLocationAsyn(query);
            } else {
                final KJHttp kjHttp = new KJHttp();
                kjHttp.cleanCache();
                // The signed degrees are appended with Double.toString, for example
                // latlng=22.5,-113.9, and English-language results are requested.
                String url = "http://maps.google.cn/maps/api/geocode/json?language=en&sensor=true&latlng=" + lat1 + "," + lns1;
                kjHttp.get(url, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // If parsing throws (no results, or fewer than three address components),
                        // getGeoDecodeFail fires for this point, and the position stays null.
                        try {
                            String[] strs = ProcessJsonFromGoogleGeoDecode(result);
                            Log.e(TAG, strs[0]);
                            // A null address is reported as a failure and startPosition is left
                            // null, so a later goGaoDeCode call retries this endpoint.
                            if (strs[0] == null) {
                                callBackGeoDecodeResult.getGeoDecodeFail();
                            } else {
                                //布局显示
                                setStartPosition(strs[0]);
                                //参数顺序: dateRaw, startPosition, completePosition, startCity, completeCity
                                callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), strs[0], null, strs[1], null);
                            }
                        } catch (Exception e) {
                            // Also catches a JSONException from missing keys and the plain
                            // Exception thrown for an empty results array.
                            e.printStackTrace();
                            callBackGeoDecodeResult.getGeoDecodeFail();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, "老外地理解析失败 : " + strMsg);
                        // Network or HTTP errors end here. The position stays null, so this
                        // endpoint is queried again on the next call.
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                });
            }
        }
        // Checked independently of the start. Both lookups can be in flight together, and their
        // callbacks can arrive in either order.
        if (getCompletePosition() == null) {
            double completeLati = Double.parseDouble(GpsUtils.computeLL(getCompleteLantiGPS()));
            double completeLonti = Double.parseDouble(GpsUtils.computeLL(getCompleteLontiGPS()));
            // The same sign rule as the start point: "S" negates the latitude and "W" negates the
            // longitude, ignoring case.
            double lat2 = (getCompleteLatiSymbol() != null && getCompleteLatiSymbol().equalsIgnoreCase("S")) ? -completeLati : completeLati;
            double lns2 = (getCompleteLontiSymbol() != null && getCompleteLontiSymbol().equalsIgnoreCase("W")) ? -completeLonti : completeLonti;
            if (hasAMapData(ctx, lat2, lns2)) {
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                        lat2, lns2), 200,
                        GeocodeSearch.GPS);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                // Uses the second GeocodeSearch, so its listener records the result as the end
                // point.
                geocodeSearchCompleteGaode.getFromLocationAsyn(query);
            } else {
//                老外地理解析
                final KJHttp kjHttp = new KJHttp();
                kjHttp.cleanCache();
                String url = "http://maps.google.cn/maps/api/geocode/json?language=en&sensor=true&latlng=" + lat2 + "," + lns2;
                kjHttp.get(url, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            String[] strs = ProcessJsonFromGoogleGeoDecode(result);
                            // This log reads strs[1] as well, so a parse that returned normally
                            // always has both elements here.
                            Log.e(TAG, strs[0] + " ### " + strs[1]);
                            //布局显示
                            setCompletePosition(strs[0]);
                            // The completion address fills the third slot and its city the fifth;
                            // the start slots stay null.
                            callBackGeoDecodeResult.getGeoDecodeResult(getDateRaw(), null, strs[0], null, strs[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBackGeoDecodeResult.getGeoDecodeFail();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Log.e(TAG, "老外地理解析失败 : " + strMsg);
                        // Same failure path as for the start point; the receiver cannot tell from
                        // this call which endpoint failed.
                        callBackGeoDecodeResult.getGeoDecodeFail();
                    }
                });
            }
        }
    }

    /**
     * Reads only the first entry of the service's "results" array. It returns {formatted address,
     * city}, and any missing piece surfaces as an exception that the callers turn into
     * getGeoDecodeFail.
     */
    private String[] ProcessJsonFromGoogleGeoDecode(String result) throws Exception {
        JSONObject joHead = new JSONObject(result);
        JSONArray jo_results = joHead.getJSONArray("results");
        // An empty results array, for example a point with no address, becomes a plain Exception,
        // so the caller takes the failure branch.
        if (jo_results.length() == 0)
            throw new Exception();
        String formaddr = jo_results.getJSONObject(0).getString("formatted_address");

        JSONArray jo_address_components = jo_results.getJSONObject(0).getJSONArray
                ("address_components");
        // The short_name of the third address component, at index 2, is returned as the city
        // whatever kind of component sits at that position.
        String cityName = jo_address_components.getJSONObject(2).getString("short_name");

        // The order is fixed: index 0 is the display address and index 1 the city, as both
        // onSuccess handlers expect.
        return new String[]{formaddr, cityName};
    }

    /**
     * Prints every field, including both callback objects and the full byte contents of bPath, so
     * the output can be long for a large track.
     */
    @Override
    public String toString() {
        return "NewNotesNodatabase{" +
                "TAG='" + TAG + '\'' +
                ", TimeContained=" + TimeContained +
                ", DistanceContained=" + DistanceContained +
                ", TimeConsumeSeconds='" + TimeConsumeSeconds + '\'' +
                ", SpendRaw='" + SpendRaw + '\'' +
                ", StartLatiSymbol='" + StartLatiSymbol + '\'' +
                ", StartLontiSymbol='" + StartLontiSymbol + '\'' +
                ", CompleteLatiSymbol='" + CompleteLatiSymbol + '\'' +
                ", CompleteLontiSymbol='" + CompleteLontiSymbol + '\'' +
                ", GaodeStartLatlng=" + GaodeStartLatlng +
                ", GaodeCompleteLatlng=" + GaodeCompleteLatlng +
                ", GaodeLatLngList=" + GaodeLatLngList +
                ", belongFile='" + belongFile + '\'' +
                ", fileIndex=" + fileIndex +
                ", startTime='" + startTime + '\'' +
                ", completeTime='" + completeTime + '\'' +
                ", startPosition='" + startPosition + '\'' +
                ", completePosition='" + completePosition + '\'' +
                ", startLantiGPS='" + startLantiGPS + '\'' +
                ", startLontiGPS='" + startLontiGPS + '\'' +
                ", completeLantiGPS='" + completeLantiGPS + '\'' +
                ", completeLontiGPS='" + completeLontiGPS + '\'' +
                ", dateRaw='" + dateRaw + '\'' +
                ", StartCity='" + StartCity + '\'' +
                ", CompleteCity='" + CompleteCity + '\'' +
                ", bPath=" + Arrays.toString(bPath) +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", duration='" + duration + '\'' +
                ", spend='" + spend + '\'' +
                ", distance='" + distance + '\'' +
                ", callBackGeoDecodeResult=" + callBackGeoDecodeResult +
                ", callBackDistance=" + callBackDistance +
                '}';
    }

    /**
     * getGeoDecodeResult can be called up to twice per goGaoDeCode call, once per endpoint. Each
     * call fills only that endpoint's address and city slots and leaves the others null.
     */
    public interface CallBackGeoDecodeResult {
        void getGeoDecodeResult(String dateRaw, String startPosition, String completePosition, String startCity,
                                String completeCity);

        void getGeoDecodeFail();
    }

    /**
     * Declared for a distance result; within this class it is only stored through
     * setCallBackDistance and never invoked.
     */
    public interface CallBackDistance {
        void getDistance(String distance);
    }
}
