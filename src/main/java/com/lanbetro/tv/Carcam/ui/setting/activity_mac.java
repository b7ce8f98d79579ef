/*
 * Shows the camera MAC address saved under "mac" in preferences, formatted by
 * StringUtil.MacLongToString and upper-cased, and copies the shown text to the clipboard when its
 * row is tapped.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

/**
 * 显示并复制设备 mac 地址
 */
public class activity_mac extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.macTv)
    private TextView macAddress;
    @BindView(id = R.id.macRl)
    private RelativeLayout macRl;
    private PreferencesUtil preferencesUtil;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mac);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.Mac_address));
        preferencesUtil=new PreferencesUtil(activity_mac.this);
        String mac = preferencesUtil.getString("mac", null);
        // An empty or missing value is not formatted, and the placeholder "unknow" is shown
        // instead.
        if(!StringUtil.isEmpty(mac)){
            macAddress.setText(StringUtil.MacLongToString(mac).toUpperCase());
        }else{
            macAddress.setText("unknow");
        }
        macRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clpm=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the displayed text rather than the saved value, so with no saved MAC the
                // clipboard receives "UNKNOW".
                ClipData mClipData = ClipData.newPlainText("text", macAddress.getText().toString().toUpperCase());
                clpm.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), R.string.copyok, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
