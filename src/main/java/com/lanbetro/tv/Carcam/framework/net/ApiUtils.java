package com.lanbetro.tv.Carcam.framework.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络接口：行车记录仪与服务器
 */
public class ApiUtils {

    /** 取行车记录仪的视频列表（url 为 ini.htm?cmd=...videolist），结果是 json 文本 */
    public static void GetMachineVideoList(RequestCallBack<String> callBack, String url) {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, callBack);
    }
}
