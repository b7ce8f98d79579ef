/*
 * Shows the voice-prompt toggles using the parent's title hook and adapter hook. Each of the six
 * listeners sends its key to the recorder through the inherited switchSetting, so values are saved
 * only after the recorder accepts them. Since this instance registers for events on its own, it
 * keeps a separate pending map from the parent screen.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.setting.adapter.VoiceAdapter;

/**
 * 语音提示设置：R.array.machine_voice_array 经 VoiceAdapter 列出，每个开关如设备设置一样切换并发给记录仪。
 */
public class activity_machine_voice_setting extends activity_machine_setting {

    @Override
    protected int getTitleId() {
        return R.string.voice_setting;
    }

    @Override
    protected BaseAdapter createAdapter(ListView listView) {
        // No item click listener is set here, so row 0 on this screen doesn't open another
        // activity.
        VoiceAdapter voiceAdapter = new VoiceAdapter(this, getResources().getStringArray(R.array.machine_voice_array));
        voiceAdapter.setVoice_gps_listener(new voice_gps_Listener());
        voiceAdapter.setVoice_a_snapshot_listener(new voice_a_snapshot_Listener());
        voiceAdapter.setVoice_g_snapshot_listener(new voice_g_snapshot_Listener());
        voiceAdapter.setVoice_m_snapshot_listener(new voice_m_snapshot_Listener());
        voiceAdapter.setVoice_parking_Listener(new voice_parking_Listener());
        voiceAdapter.setVoice_voice_tkphotos_Listener(new voice_voice_tkphotos_Listener());
        return voiceAdapter;
    }

    public class voice_gps_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The recorder must answer with setfunc_voice_gps_reply for this value to be saved.
            switchSetting("voice_gps", true);
        }
    }

    public class voice_a_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("voice_a_snapshot", true);
        }
    }

    public class voice_g_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("voice_g_snapshot", true);
        }
    }

    public class voice_m_snapshot_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("voice_m_snapshot", true);
        }
    }

    public class voice_parking_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switchSetting("voice_parking", true);
        }
    }

    /** 语音唤醒拍照 */
    public class voice_voice_tkphotos_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The key sent here is voice_voicewakeup_snapshot, not the listener's name, so the
            // expected reply is setfunc_voice_voicewakeup_snapshot_reply.
            switchSetting("voice_voicewakeup_snapshot", true);
        }
    }
}
