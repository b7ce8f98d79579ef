/*
 * Builds the rows of a settings list whose titles come from the R.array.machine_setting_array
 * resource, and turns rows 1 to 3 into on/off switches. Each switch image takes its state from a
 * string stored under a preference key, where "1" means on, and passes clicks to a listener that
 * the owning screen hands in through the setters. A listener that is not yet set when its row is
 * drawn leaves that switch with no click handler. getView inflates a fresh row on every call, so
 * each redraw rereads the stored values, and drawing the hardware-decode row also copies its value
 * into the static VLCApplication.hwdecode.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;

import org.videolan.libvlc.VLCApplication;

public class Lvdapter extends BaseAdapter {

    public Context context;
    public Resources res;
    private String[] titiles;
    /**
     * Reads the stored switch values each time a switch row is drawn.
     */
    private PreferencesUtil preferencesUtil;
    /**
     * Each of these listeners is passed straight to setOnClickListener on the switch image of its
     * row.
     */
    private activity_machine_setting.connectauth_listener connectauthlistener;
    private activity_machine_setting.snapshot_associate_video_Listener snapshot_associate_video_listener;
    private activity_machine_setting.vol_seekbar_changeListener vol_change_Listener;
    private activity_machine_setting.hwdecode_Listener hwdecode_Listener;

    public void setVol_change_Listener(activity_machine_setting.vol_seekbar_changeListener vol_change_Listener) {
        this.vol_change_Listener = vol_change_Listener;
    }

    public void setConnectauthlistener(activity_machine_setting.connectauth_listener connectauthlistener) {
        this.connectauthlistener = connectauthlistener;
    }

    public void setSnapshot_associate_video_listener(activity_machine_setting.snapshot_associate_video_Listener snapshot_associate_video_listener) {
        this.snapshot_associate_video_listener = snapshot_associate_video_listener;
    }

    public void sethwdecode_Listener(activity_machine_setting.hwdecode_Listener hwdecode_Listener) {
        this.hwdecode_Listener = hwdecode_Listener;
    }

    public Lvdapter(Context context) {
        this.context = context;
        res = context.getResources();
        // The length of this array sets the row count and its entries are the titles; only
        // positions 0 to 3 get special handling in getView.
        titiles = res.getStringArray(R.array.machine_setting_array);
        preferencesUtil = new PreferencesUtil(context);
    }

    @Override
    public int getCount() {
        return titiles.length;
    }

    public void setAudiorecord_listener(activity_machine_setting.audiorecord_Listener audiorecord_listener) {
        this.audiorecord_listener = audiorecord_listener;
    }

    private activity_machine_setting.audiorecord_Listener audiorecord_listener;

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
        // convertView is ignored: a new row is inflated and its views looked up on every call.
        View view = View.inflate(context, R.layout.item_machine_setting, null);

        TextView item_machine_setting = view.findViewById(R.id.tv_item_machine_setting);
        RelativeLayout container = view.findViewById(R.id.normal_container);

        ImageView iv_switch_yanzheng = view.findViewById(R.id.switch_yanzheng);
        ImageView iv_arrowright = view.findViewById(R.id.right_arrow);
        // Defaults for every row are a hidden switch and a visible container; the switch cases
        // below override them.
        iv_switch_yanzheng.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        RelativeLayout container_tv_explain = view.findViewById(R.id.container_tv_explain);
        TextView tv_explain = view.findViewById(R.id.tv_explain);
        // Lets the explanation text scroll inside its view when it is longer than the space it is
        // given.
        tv_explain.setMovementMethod(new ScrollingMovementMethod());

        switch (position) {
            // Row 0 keeps only its title and the right arrow.
            case 0:
                break;
            case 1:
                iv_switch_yanzheng.setVisibility(View.VISIBLE);
                iv_switch_yanzheng.setOnClickListener(connectauthlistener);
                iv_arrowright.setVisibility(View.GONE);
                // With no stored value (null), the switch keeps the image the layout gives it and
                // no explanation text is set. The check ignores case, and any other value, such as
                // "0", shows the off image.
                String connectauth = preferencesUtil.getString("connectauth", null);

                if (connectauth != null) {
                    if (connectauth.equalsIgnoreCase("1")) {
                        iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                    } else {
                        iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                    }
                    container_tv_explain.setVisibility(View.VISIBLE);
                    tv_explain.setText(context.getString(R.string.setting_explain_phone_verify));
                }
                break;
            case 2:
                iv_switch_yanzheng.setVisibility(View.VISIBLE);
                iv_switch_yanzheng.setOnClickListener(snapshot_associate_video_listener);
                iv_arrowright.setVisibility(View.GONE);
                String associate_video = preferencesUtil.getString("snapshot_associate_video", null);
                // Unlike row 1, a missing value hides the whole row container, so this row only
                // appears once a value is stored. Here equals is used, so only exactly "1" counts
                // as on.
                if (associate_video == null) {
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    if (associate_video.equals("1")) {
                        iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                    } else {
                        iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                    }
                    container_tv_explain.setVisibility(View.VISIBLE);
                    tv_explain.setText(context.getString(R.string.setting_explain_relating_vedio));
                }
                break;
            case 3:
                iv_switch_yanzheng.setVisibility(View.VISIBLE);
                iv_switch_yanzheng.setOnClickListener(hwdecode_Listener);
                iv_arrowright.setVisibility(View.GONE);
                // A missing key defaults to "0", so this row is always shown. For example, with no
                // stored value "0" is read, hwdecode becomes 0 and the switch_off image is shown.
                String hwdecode_isable = preferencesUtil.getString("hwdecode", "0");//默认去掉
                if (hwdecode_isable.equalsIgnoreCase("1")) {
                    // The static flag is written each time this row is drawn, so the player
                    // setting follows the stored value whenever the list redraws.
                    VLCApplication.hwdecode = 1;
                    iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_on));
                } else {
                    VLCApplication.hwdecode = 0;
                    iv_switch_yanzheng.setImageDrawable(res.getDrawable(R.drawable.switch_off));
                }
                container_tv_explain.setVisibility(View.VISIBLE);
                tv_explain.setText(context.getString(R.string.setting_explain_harddecode));
                break;
            default:
                break;
        }

        // Every row, switch or not, takes its title from the same index of the resource array.
        item_machine_setting.setText(titiles[position]);
        return view;
    }
}
