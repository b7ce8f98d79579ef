/*
 * Plays the video at the URL of the Data object in the "item" extra and shows its description.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

/**
 * 视频预览：播放 extra "item"（Data）的视频，显示描述
 */
public class activity_video_preview extends BaseActivity {
    @BindView(id = R.id.video)
    VideoView video;
    @BindView(id = R.id.desc)
    TextView desc;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_preview);
    }

    @Override
    public void initData() {
        Data item = (Data) getIntent().getSerializableExtra("item");
        desc.setText(item.getDesc());
        video.setVideoURI(Uri.parse(item.getUrl()));
        // Playback starts as soon as the URI is set, without waiting for the user.
        video.start();
    }
}
