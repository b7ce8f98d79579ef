/*
 * Shows the personal menu list and opens one activity per row by indexing SCREENS with the tapped
 * position.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.ui.setting.activity_TF_manager;
import com.lanbetro.tv.Carcam.ui.setting.activity_impact_sensible;
import com.lanbetro.tv.Carcam.ui.setting.activity_mac;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_language_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.share.activity_myvlook;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PersonAdapter;

/**
 * 个人页：PersonAdapter 的菜单，每行打开 R.array.personal_index 同一位置所写的界面
 */
public class TabPerson extends KJFragment {
    /** 与 R.array.personal_index 一一对应 */
    private static final Class<?>[] SCREENS = {activity_machine_setting.class, activity_TF_manager.class,
            activity_impact_sensible.class, activity_machine_language_setting.class, activity_mac.class,
            activity_myvlook.class};

    @BindView(id = R.id.lv_tab)
    private ListView listView;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_list, container, false);
    }

    @Override
    protected void initData() {
        listView.setAdapter(new PersonAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes SCREENS directly, so the adapter's rows must match this
                // array in length and order. A row beyond the array's end would throw
                // ArrayIndexOutOfBoundsException, and a reordered row opens the wrong screen.
                startActivity(new Intent(getActivity(), SCREENS[position]));
            }
        });
    }
}
