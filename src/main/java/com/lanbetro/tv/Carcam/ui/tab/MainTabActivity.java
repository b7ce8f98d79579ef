/*
 * Hosts five tab fragments in one container, each tagged in the FragmentManager with the string
 * form of its radio button id. The device tab is added in onCreate. The other tabs are created the
 * first time they are selected and afterwards only hidden and shown, so each keeps its state.
 * currentTab tracks the visible fragment so the next switch can hide it. While the activity lives
 * it is registered on EventBus, and a GetDeviceList event fetches the hardware list, caches it in
 * preferences and asks the device tab to download its pictures.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.lanbetro.common.Carcam.R;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

/**
 * 应用入口：底部按钮切换设备、媒体、行程、广场、个人五页（先显示设备页 TabRecordDevice，其余首次切到时创建，之后只隐藏/显示）；
 * 收到 GetDeviceList 时从服务器更新机型列表并交给设备页下载图标与帮助文件
 */
public class MainTabActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    private TabRecordDevice tabRecordDevice;
    /**
     * Fragment to hide on the next switch. It starts as the device tab.
     */
    private Fragment currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        EventBus.getDefault().register(this);
        tabRecordDevice = new TabRecordDevice();
        currentTab = tabRecordDevice;
        // The tag is the device button's id as text, so onCheckedChanged finds this same fragment
        // when that button is checked again.
        getFragmentManager().beginTransaction().add(R.id.tab_content, tabRecordDevice, String.valueOf(R.id.tab_device)).commit();
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Null means this tab has never been shown, so it is created below.
        Fragment tab = getFragmentManager().findFragmentByTag(String.valueOf(checkedId));
        FragmentTransaction transaction = getFragmentManager().beginTransaction().hide(currentTab);
        if (tab != null) {
            transaction.show(tab);
        } else {
            if (checkedId == R.id.tab_media) {
                tab = new TabMedia();
            } else if (checkedId == R.id.tab_trace) {
                tab = new TabTrace();
            } else if (checkedId == R.id.tab_square) {
                tab = new TabSquare();
            } else {
                // Any id not matched above, which leaves the person button, gets TabPerson.
                tab = new TabPerson();
            }
            transaction.add(R.id.tab_content, tab, String.valueOf(checkedId));
        }
        transaction.commit();
        currentTab = tab;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before destruction so bus events stop reaching this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(BusEvent event) {
        // Matched without regard to case. Any other event text is ignored.
        if (event.getText().equalsIgnoreCase("GetDeviceList")) {
            ApiUtils.GetHwList(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only a reply that parseHwList accepts is cached under GetHwList and starts
                    // the downloads. A failed request does nothing.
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
