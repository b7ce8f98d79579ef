/*
 * Lets the user set the camera's voice language by sending config command 28941 with 1 or 0
 * through the bound TCPCommService. initData reads the saved "language" value once and marks the
 * matching icon. Each row tap checks the connection and sends its code, and the send result
 * returns through handler, which saves the code, shows a toast and moves the mark. The service is
 * bound in onResume and released in onPause, while the EventBus registration made in initData
 * lasts until onDestroy. Device replies on the bus are only logged.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器语言设置
 */
public class activity_machine_language_setting extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "activity_machine_language_setting";
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_English)
    private RelativeLayout container_English;
    @BindView(id = R.id.container_standard)
    private RelativeLayout container_standard;
    @BindView(id = R.id.container_xibolai)
    private RelativeLayout container_xibolai;
    @BindView(id = R.id.cn_img)
    private ImageView iv_chine;
    @BindView(id = R.id.en_img)
    private ImageView iv_english;
    @BindView(id = R.id.iw_img)
    private ImageView iv_iw;
    private PreferencesUtil preferencesUtil;
    /**
     * Used only to read the initial language in initData; writes go through
     * preferencesUtil.setString.
     */
    private SharedPreferences sp;
    /**
     * Saved language code as a string; null, "0" and "1" are the values updateUI acts on.
     */
    private String selector;
    /**
     * Preferences key under which handler saves the last successfully sent code.
     */
    private final String language = "language";
    private Dialog dialog;
    private String please_connect_machine;
    /**
     * Created in initData and bound again on every onResume, so onResume relies on initData having
     * already run.
     */
    private TCPService TCPService;
    
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_machine_setlanguage);
    }

    private List<ImageView> marks;
    
    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_language));
        please_connect_machine = this.getString(R.string.please_connect_machine);
        EventBus.getDefault().register(this);

        container_standard.setOnClickListener(this);
        container_English.setOnClickListener(this);
        container_xibolai.setOnClickListener(this);
        // showMark only changes views in this list, so the list must be filled before updateUI
        // runs.
        marks = new ArrayList<>();
        // The order does not matter, because showMark matches by view id.
        marks.add(iv_english);
        marks.add(iv_chine);
        marks.add(iv_iw);
        preferencesUtil = new PreferencesUtil(this);
        sp = preferencesUtil.getPreferences();
        // The stored language is read once, here. Later changes reach the screen only through the
        // send results in handler, which also store them.
        selector = sp.getString(language, null);
        updateUI();
        TCPService = new TCPService();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent localIntent = new Intent(this, TCPCommService.class);
        // Each resume binds again and each pause unbinds, so a binding exists only while the
        // screen is visible.
        bindService(localIntent, TCPService, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the bind in onResume, which the activity lifecycle always runs before
        // onPause.
        if (TCPService != null)
            unbindService(TCPService);
    }

    @Override
    protected void onDestroy() {
        // Only the bus is released here, because the service binding was already released in
        // onPause.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(BusEvent event) {
        // Replies to command 28941 are only logged, so a failing device reply does not undo the
        // mark or the value that handler already saved.
        if (event.getText().equalsIgnoreCase("setfunc_voice_language_reply")) {
            Log.e(TAG, event.getCommandreply() + "");
        }

    }

    /**
     * A null value shows English and "1" shows English. "0" is shared by the standard and xibolai
     * rows: getLanguageIndex returning 4 picks iv_iw, and anything else picks iv_chine. Any other
     * stored value leaves every icon as the layout declares it.
     */
    private void updateUI() {
        if (selector == null) {
            showMark(iv_english);
        } else if (selector.equalsIgnoreCase("0")) {
            if(StringUtil.getLanguageIndex(activity_machine_language_setting.this)==4){
                showMark(iv_iw);
            }else{
                showMark(iv_chine);
            }

        } else if (selector.equalsIgnoreCase("1")) {
            showMark(iv_english);
        } 
    }

    /**
     * Matches by id, so passing any view that has the same id as a listed icon marks that icon.
     */
    private void showMark(ImageView view) {
        for (ImageView item : marks) {
            if (item.getId() == view.getId()) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every row checks the connection first, so no command is sent while disconnected or before
     * the service is bound. Command 28941 carries 1 for English and 0 for both other rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_English:

                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(this, please_connect_machine);
                    dialog.show();
                    return;
                }
                if (TCPService.getmTCPCommService() == null) return;
                TCPService.getmTCPCommService().SendConfigToCarcam(
                        28941,
                        1,
                        new CommMsgCallBack() {

                            @Override
                            public void onCommMsgSendResult(boolean sent) {
                                // The callback hands its result to handler as a Message with what
                                // 28941 instead of updating views itself.
                                Message message = new Message();
                                message.what = 28941;
                                message.arg1 = 1;
                                message.obj = sent;
                                handler.sendMessage(message);

                            }

                        });
                break;
            case R.id.container_standard:
                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(this, please_connect_machine);
                    dialog.show();
                    return;
                }
                if (TCPService.getmTCPCommService() == null) return;
                TCPService.getmTCPCommService().SendConfigToCarcam(
                        28941,
                        0,
                        new CommMsgCallBack() {

                            @Override
                            public void onCommMsgSendResult(boolean sent) {
                                Message message = new Message();
                                message.what = 28941;
                                message.arg1 = 0;
                                message.obj = sent;
                                handler.sendMessage(message);

                            }

                        });

                break;

            // Sends the same 0 as container_standard. Which icon ends up marked depends only on
            // getLanguageIndex, not on which row was tapped.
            case R.id.container_xibolai:
                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(this, please_connect_machine);
                    dialog.show();
                    return;
                }
                if (TCPService.getmTCPCommService() == null) return;
                TCPService.getmTCPCommService().SendConfigToCarcam(
                        28941,
                        0,
                        new CommMsgCallBack() {

                            @Override
                            public void onCommMsgSendResult(boolean sent) {
                                Message message = new Message();
                                message.what = 28941;
                                message.arg1 = 0;
                                message.obj = sent;
                                handler.sendMessage(message);

                            }

                        });
                break;
        }
    }

    /**
     * Created as a field on the main thread, so send results from the callbacks are applied to
     * views there. obj is the Boolean send result and arg1 echoes the code sent, stored on success.
     * On failure only a toast appears and the current mark stays.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            // 设置机器语言
            if (message.what == 28941) {
                // obj is always a Boolean here, because each of the three senders in onClick
                // stores the callback's boolean in it.
                boolean sent = (Boolean) message.obj;
                if (sent) preferencesUtil.setString(language, "" + message.arg1);

                if (message.arg1 == 1) {
                    if (sent) {
                        Toast.makeText(activity_machine_language_setting.this,
                                R.string.set_success,
                                Toast.LENGTH_SHORT).show();
                        showMark(iv_english);

                    } else {
                        Toast.makeText(activity_machine_language_setting.this,
                                R.string.set_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (message.arg1 == 0) {
                    // Both the standard and xibolai rows reach this branch, since both send 0.
                    if (sent) {
                        Toast.makeText(activity_machine_language_setting.this,
                                R.string.set_success,
                                Toast.LENGTH_SHORT).show();
                        // Uses the same getLanguageIndex check as updateUI, so the icon marked
                        // after a live change matches the one restored on the next visit.
                        if(StringUtil.getLanguageIndex(activity_machine_language_setting.this)==4){
                            showMark(iv_iw);
                        }else{
                            showMark(iv_chine);
                        }
                    } else {
                        Toast.makeText(activity_machine_language_setting.this,
                                R.string.set_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        };
    };
}
