/*
 * Static entry points for HTTP traffic to the dashcam and the share server, plus uploads to Qiniu.
 * Dashcam calls build their address from VLCApplication's ip. Share calls go through post and get,
 * which prefix SHARE_HOST to a relative path. Every request uses a new xUtils HttpUtils and
 * reports to the caller's callback.
 */
package com.lanbetro.tv.Carcam.framework.net;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.videolan.libvlc.VLCApplication;

import java.io.File;

/**
 * 网络接口：行车记录仪与服务器
 */
public class ApiUtils {
    /** 服务器的机型列表（JsonUtils.parseHwList 的格式） */
    public static final String URL_HW_LIST = "http://device.example/hwlist";

    /** 下载行车记录仪的 system.ini 到 PATH_SYSTEM_INI */
    public static void GoDownloadSystemIni(final LoadSystemIniListener listener) {
        // ip is used as the host part of the URL, so it may include a port. The listener is told
        // only of success or failure; the error and message are not passed on.
        new HttpUtils().download("http://" + VLCApplication.getInstrance().ip + "/system.ini",
                Constant.SDPath.PATH_SYSTEM_INI, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        listener.downloadSuccess();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listener.downloadFail();
                    }
                });
    }

    /** 从服务器取机型列表 */
    public static void GetHwList(RequestCallBack<String> callBack) {
        // A plain GET with no parameters; the callback receives the response body as a String.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, URL_HW_LIST, callBack);
    }

    /** 分享服务器 */
    public static final String SHARE_HOST = "http://api.share.example/";
    /** 七牛表单上传的固定上传域名（不自行查询上传域名和 DNS） */
    public static final String QINIU_UPLOAD_HOST = "up.qiniup.com";

    /**
     * Created by the first uploadToQiNiu call and reused for every later upload.
     */
    private static UploadManager uploadManager;

    /**
     * The path is appended directly after SHARE_HOST, which already ends in a slash, so paths such
     * as share/add carry no leading slash.
     */
    private static void post(String path, RequestParams params, RequestCallBack<String> callBack) {
        new HttpUtils().send(HttpRequest.HttpMethod.POST, SHARE_HOST + path, params, callBack);
    }

    private static void get(String path, RequestParams params, RequestCallBack<String> callBack) {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, SHARE_HOST + path, params, callBack);
    }

    /** 获取七牛上传 token */
    public static void getQiNiuToken(RequestCallBack<String> callBack, String phone) {
        RequestParams params = new RequestParams();
        // The phone number travels as a form field of the POST.
        params.addBodyParameter("phone", phone);
        post("share/token", params, callBack);
    }

    /** 文件表单上传到七牛，name 为保存的文件名 */
    public static synchronized void uploadToQiNiu(File file, String name, String token, UpCompletionHandler handler) {
        // Because the method is synchronized, concurrent first uploads build only one manager.
        if (uploadManager == null) {
            Config.isRecord = false;// 不记录、不上报上传统计
            Config.isUpload = false;
            // Every upload goes to the fixed QINIU_UPLOAD_HOST over plain HTTP.
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{QINIU_UPLOAD_HOST}))
                    .useHttps(false)
                    .build());
        }
        // The null argument means no extra upload options; the handler reports the outcome for
        // this key.
        uploadManager.put(file, name, token, handler, null);
    }

    /** 发布一条分享 */
    public static void SendShareData(RequestCallBack<String> callBack, String uid, String desc, String url, String type,
                                     String address, String thumb, String vendor, String mapimage) {
        RequestParams params = new RequestParams();
        // Each argument is sent as a form field of the same name.
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("desc", desc);
        params.addBodyParameter("url", url);
        params.addBodyParameter("type", type);
        params.addBodyParameter("address", address);
        params.addBodyParameter("thumb", thumb);
        params.addBodyParameter("vendor", vendor);
        params.addBodyParameter("mapimage", mapimage);
        post("share/add", params, callBack);
    }

    /** 分享类型列表 */
    public static void GetShareType(RequestCallBack<String> callBack) {
        get("share/types", null, callBack);
    }

    /** 某一类型的分享，page 从 1 开始 */
    public static void GetSquareListWithType(RequestCallBack<String> callBack, int page, int type) {
        RequestParams params = new RequestParams();
        // Numbers are sent as decimal strings.
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("type", String.valueOf(type));
        get("share/list", params, callBack);
    }

    /** 用户自己的分享 */
    public static void GetMyShareList(RequestCallBack<String> callBack, String uid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        get("share/my", params, callBack);
    }

    /** 删除用户的一条分享 */
    public static void delShareEntity(RequestCallBack<String> callBack, String uid, String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("id", id);
        post("share/del", params, callBack);
    }

    /** 取行车记录仪的视频列表（url 为 ini.htm?cmd=...videolist），结果是 json 文本 */
    public static void GetMachineVideoList(RequestCallBack<String> callBack, String url) {
        // The url is used exactly as given, so the caller builds the full device address and
        // command.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, callBack);
    }
}
