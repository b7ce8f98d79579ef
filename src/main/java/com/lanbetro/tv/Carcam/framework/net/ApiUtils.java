package com.lanbetro.tv.Carcam.framework.net;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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
        new HttpUtils().send(HttpRequest.HttpMethod.GET, URL_HW_LIST, callBack);
    }
}
