/*
 * Shows a settings list whose toggles flip a stored "1"/"0" value. Keys that belong to the
 * recorder are sent as "setfunc KEY VALUE" over the bound TCP service and saved only when an
 * EventBus reply for that key reports commandreply 1. A failed send or a rejected reply shows a
 * failure toast. initData registers for events and binds the service, and onDestroy undoes both.
 * Subclasses override getTitleId and createAdapter to reuse this whole flow with another list.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.setting.adapter.Lvdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 设备设置：R.array.machine_setting_array 经 Lvdapter 列出。开关把所存的值在 "1" 与 "0" 之间切换；
 * 记录仪自己的设置以 "setfunc KEY VALUE" 发给记录仪，回复 setfunc_KEY_reply commandreply=1 后才存下；
 * hwdecode 只存在手机上。第一行打开语音提示设置。
 */
public class activity_machine_setting extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.lv_machine_setting)
    private ListView listView;
    /**
     * Holds the toggle values and is created in initData, so switchSetting must not run before
     * that.
     */
    protected PreferencesUtil preferencesUtil;
    /**
     * The connection passed to bindService. switchSetting treats a null getmTCPCommService() as
     * not connected.
     */
    private TCPService TCPService;
    private BaseAdapter adapter;
    /** 已发给记录仪、等待回复的设置 */
    private final Map<String, String> pending = new HashMap<String, String>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_setting);
    }

    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(this);
        // Registering before any command can be sent makes sure replies reach onEventMainThread.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        TCPService = new TCPService();
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
        title.setText(getTitleId());
        // createAdapter is the hook that subclasses override to list different rows with their own
        // listeners.
        adapter = createAdapter(listView);
        listView.setAdapter(adapter);
    }

    protected int getTitleId() {
        return R.string.machine_setting;
    }

    protected BaseAdapter createAdapter(ListView listView) {
        Lvdapter lvdapter = new Lvdapter(this);
        lvdapter.setConnectauthlistener(new connectauth_listener());
        lvdapter.setSnapshot_associate_video_listener(new snapshot_associate_video_Listener());
        lvdapter.sethwdecode_Listener(new hwdecode_Listener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the voice settings screen. The other rows react only through the
                // listeners attached to the adapter.
                if (position == 0) {
                    showActivity(activity_machine_setting.this, activity_machine_voice_setting.class);
                }
            }
        });
        return lvdapter;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unbindService(TCPService);
        super.onDestroy();
    }

    /**
     * 切换 key 所存的值；toCarcam 时先发给记录仪，等它的回复再存
     */
    protected void switchSetting(final String key, boolean toCarcam) {
        // Derives the new value. A stored "1" (in any case) becomes "0", and anything else,
        // including a missing key read as the default "0", becomes "1". For example, stored "0"
        // gives "1".
        final String value = "1".equalsIgnoreCase(preferencesUtil.getString(key, "0")) ? "0" : "1";
        // Phone-only keys are saved at once and the list redraws. No command is sent.
        if (!toCarcam) {
            preferencesUtil.setString(key, value);
            adapter.notifyDataSetChanged();
            return;
        }
        // When the recorder isn't connected, an error dialog is shown and nothing is saved or put
        // in pending.
        if (!Constant.CarRecordContant.bConnected || TCPService.getmTCPCommService() == null) {
            new ErrorDialog(this, getString(R.string.please_connect_machine)).show();
            return;
        }
        // The entry is recorded before sending so that a reply arriving quickly still finds it.
        pending.put(key, value);
        // For example, turning connectauth on sends "setfunc connectauth 1".
        TCPService.getmTCPCommService().SendLineToCarcam("setfunc " + key + " " + value, new CommMsgCallBack() {
            @Override
            public void onCommMsgSendResult(final boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful send just waits for the recorder's reply. A failed send
                        // toasts only if its entry is still pending, so a reply that was already
                        // handled doesn't cause a second toast.
                        if (!result && pending.remove(key) != null) {
                            ToastUtil.getShortToast(activity_machine_setting.this, R.string.set_fail);
                        }
                    }
                });
            }
        });
    }

    /** 记录仪对 setfunc KEY VALUE 的回复 setfunc_KEY_reply */
    public void onEventMainThread(BusEvent event) {
        String text = event.getText();
        // Ignores every bus event that isn't a setfunc reply.
        if (!text.startsWith("setfunc_") || !text.endsWith("_reply")) return;
        // Strips the fixed prefix and suffix, so keys that contain underscores survive. For
        // example, "setfunc_voice_gps_reply" gives "voice_gps".
        String key = text.substring("setfunc_".length(), text.length() - "_reply".length());
        String value = pending.remove(key);
        // pending belongs to each activity instance. A screen ignores replies for keys it didn't
        // send, as well as entries already dropped after a failed send.
        if (value == null) return;
        // Only commandreply 1 saves the value. Any other reply shows failure and leaves the stored
        // value unchanged.
        if (event.getCommandreply() == 1) {
            preferencesUtil.setString(key, value);
            adapter.notifyDataSetChanged();
            ToastUtil.getShortToast(this, R.string.set_success);
        } else {
            ToastUtil.getShortToast(this, R.string.set_fail);
        }
    }

    /**
     * Each row listener passes its preference key. The same key appears in the command sent to the
     * recorder and in its reply.
     */
    public class connectauth_listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("connectauth", true);
        }
    }

    public class snapshot_associate_video_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("snapshot_associate_video", true);
        }
    }

    /** 硬件解码只存在手机上 */
    public class hwdecode_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("hwdecode", false);
        }
    }

    /** 音量行未列出，此类型只由 Lvdapter 持有 */
    public class vol_seekbar_changeListener {
    }

    /** 录音行未列出，此类型只由 Lvdapter 持有 */
    public class audiorecord_Listener {
    }
}
