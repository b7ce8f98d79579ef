package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.os.Bundle;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

/**
 * 应用入口：显示设备页 TabRecordDevice；收到 GetDeviceList 时从服务器更新机型列表并交给设备页下载图标与帮助文件
 */
public class MainTabActivity extends Activity {
    private TabRecordDevice tabRecordDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        tabRecordDevice = new TabRecordDevice();
        getFragmentManager().beginTransaction().add(android.R.id.content, tabRecordDevice).commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("GetDeviceList")) {
            ApiUtils.GetHwList(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (JsonUtils.parseHwList(responseInfo.result)) {
                        new PreferencesUtil(MainTabActivity.this).setString("GetHwList", responseInfo.result);
                        tabRecordDevice.DownLoadDevicePic();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }
}
