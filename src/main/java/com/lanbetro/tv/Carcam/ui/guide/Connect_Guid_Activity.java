/*
 * Shows connection help for the device model at the "currentIndex" position. When the shared
 * device list has that entry, it shows the model's name and a WebView with its help page.
 * Otherwise it falls back to a built-in model name from the planets_arry resource and fixed
 * connection steps. The views are built in code on a vertical LinearLayout rather than from a
 * layout file.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 连接向导：extra "currentIndex" 为机型页的序号。有服务器机型列表时显示该机型的帮助文件（已下载的本地文件优先），
 * 否则显示内置机型名和连接步骤。
 */
public class Connect_Guid_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("currentIndex", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        root.addView(title);
        setContentView(root);

        List<DeviceInfo> list = Constant.CarRecordContant.mDeviceData;
        // If the list is null or too short for the index, the code drops to the built-in fallback.
        if (list != null && index < list.size()) {
            DeviceInfo hw = list.get(index);
            title.setText(hw.get_name());
            // An English locale picks the English help, and every other language picks the Chinese
            // help.
            boolean english = getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage());
            String local = english ? hw.get_enhelp_local() : hw.get_cnhelp_local();
            String url = english ? hw.get_enhelp() : hw.get_cnhelp();
            WebView web = new WebView(this);
            root.addView(web);
            web.loadUrl(local != null && new File(local).exists() ? "file://" + local : url);
        } else {
            String[] names = getResources().getStringArray(R.array.planets_arry);
            // The same index selects the built-in name, so the fallback array has to cover every
            // index the caller can pass.
            title.setText(names[index]);
            TextView steps = new TextView(this);
            steps.setText(R.string.connect_guide_steps);
            root.addView(steps);
        }
    }
}
