/*
 * Plays the URL from the videourl extra and, when a bean extra is present, offers a download
 * button.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;

import de.greenrobot.event.EventBus;

/**
 * 播放 extra "videourl" 的视频；下载按钮把 extra "bean" 经 EventBus 交回 VideoBrowseActivity 去下载，并关闭本页。
 */
public class IjkVideoLocalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_video_local);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
        videoView.start();
        // A missing bean hides the button, so the click handler below only runs with a non-null
        // bean.
        final OnlineVideoBean bean = (OnlineVideoBean) getIntent().getSerializableExtra("bean");
        View download = findViewById(R.id.btn_download);
        download.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before finish, so the receiver gets the bean even though this screen
                // closes right away.
                EventBus.getDefault().post(bean);
                finish();
            }
        });
    }
}
