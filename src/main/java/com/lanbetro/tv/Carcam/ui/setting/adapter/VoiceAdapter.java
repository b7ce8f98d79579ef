/*
 * Renders a list of voice prompt settings with one on/off switch per row, using titles supplied by
 * the caller. For rows 0 to 5, getView wires the switch to one of six listeners set by the owning
 * screen and calls showSwitchState to pick the switch image from the preference stored under that
 * row's key, where "1" means on. Each call inflates a new row, so stored values are reread on
 * every redraw.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting;

public class VoiceAdapter extends BaseAdapter {

    /**
     * The array's length is the row count. It is set by the constructor or setTitles, and a list
     * already on screen only shows new titles when it next redraws, such as after
     * notifyDataSetChanged.
     */
    private String[] titles;

    private Context context;
    private PreferencesUtil preferencesUtil;

    /**
     * Each listener goes straight to setOnClickListener on its row's switch; one that is null when
     * its row is drawn leaves that switch with no click handler.
     */
    private activity_machine_voice_setting.voice_a_snapshot_Listener voice_a_snapshot_listener;
    private activity_machine_voice_setting.voice_g_snapshot_Listener voice_g_snapshot_listener;
    private activity_machine_voice_setting.voice_gps_Listener voice_gps_listener;
    private activity_machine_voice_setting.voice_m_snapshot_Listener voice_m_snapshot_listener;
    private activity_machine_voice_setting.voice_parking_Listener voice_parking_Listener;
    private activity_machine_voice_setting.voice_voice_tkphotos_Listener voice_voice_tkphotos_Listener;

    public void setVoice_parking_Listener(activity_machine_voice_setting.voice_parking_Listener voice_parking_Listener) {
        this.voice_parking_Listener = voice_parking_Listener;
    }

    public void setVoice_voice_tkphotos_Listener(activity_machine_voice_setting.voice_voice_tkphotos_Listener voice_voice_tkphotos_Listener) {
        this.voice_voice_tkphotos_Listener = voice_voice_tkphotos_Listener;
    }

    public VoiceAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
        preferencesUtil = new PreferencesUtil(context);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setVoice_a_snapshot_listener(activity_machine_voice_setting.voice_a_snapshot_Listener voice_a_snapshot_listener) {
        this.voice_a_snapshot_listener = voice_a_snapshot_listener;
    }

    public void setVoice_g_snapshot_listener(activity_machine_voice_setting.voice_g_snapshot_Listener voice_g_snapshot_listener) {
        this.voice_g_snapshot_listener = voice_g_snapshot_listener;
    }

    public void setVoice_gps_listener(activity_machine_voice_setting.voice_gps_Listener voice_gps_listener) {
        this.voice_gps_listener = voice_gps_listener;
    }

    public void setVoice_m_snapshot_listener(activity_machine_voice_setting.voice_m_snapshot_Listener voice_m_snapshot_listener) {
        this.voice_m_snapshot_listener = voice_m_snapshot_listener;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if the titles array is null.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so a fresh row is inflated and its views looked up on each call.
        View view = View.inflate(context, R.layout.item_machine_setting, null);
        TextView tv_title = view.findViewById(R.id.tv_item_machine_setting);
        ImageView switch_image = view.findViewById(R.id.switch_yanzheng);
        switch_image.setVisibility(View.VISIBLE);
        ImageView arrawimage = view.findViewById(R.id.right_arrow);
        arrawimage.setVisibility(View.GONE);
        tv_title.setText(titles[position]);
        // Each position pairs one listener with one preference key; row 5 uses the tkphotos
        // listener with the "voice_voicewakeup_snapshot" key. Positions past 5 show only a title
        // and a switch with the layout's default image and no handler.
        switch (position) {
            case 0:
                switch_image.setOnClickListener(voice_gps_listener);
                showSwitchState(switch_image, "voice_gps");

                break;
            case 1:
                switch_image.setOnClickListener(voice_a_snapshot_listener);
                showSwitchState(switch_image, "voice_a_snapshot");
                break;
            case 2:
                switch_image.setOnClickListener(voice_g_snapshot_listener);
                showSwitchState(switch_image, "voice_g_snapshot");
                break;
            case 3:
                switch_image.setOnClickListener(voice_m_snapshot_listener);
                showSwitchState(switch_image, "voice_m_snapshot");
                break;
            case 4:
                switch_image.setOnClickListener(voice_parking_Listener);
                showSwitchState(switch_image, "voice_parking");
                break;
            case 5:
                switch_image.setOnClickListener(voice_voice_tkphotos_Listener);
                showSwitchState(switch_image, "voice_voicewakeup_snapshot");
                break;
        }

        return view;
    }

    public void showSwitchState(ImageView switch_yanzheng, String key) {
        // The check ignores case, so "1" is on and any other stored value, such as "0", is off. A
        // missing key (null) leaves the image unchanged, so the switch keeps the layout's default
        // drawable.
        String value = preferencesUtil.getString(key, null);

        if (value != null) {

            if (value.equalsIgnoreCase("1")) {
                switch_yanzheng.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_on));
            } else {
                switch_yanzheng.setImageDrawable(context.getResources().getDrawable(R.drawable.switch_off));
            }
        }
    }
}
