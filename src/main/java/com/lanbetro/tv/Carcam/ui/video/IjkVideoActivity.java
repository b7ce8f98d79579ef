/*
 * Plays the device's stream from the /live path at the IP held by VLCApplication, in a VideoView
 * that fills the screen.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import org.videolan.libvlc.VLCApplication;

/**
 * 行车记录仪的实时画面：用系统的 VideoView 播放记录仪的视频流
 */
public class IjkVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "http://" + VLCApplication.getInstrance().ip + "/live";
        // The title shows the exact address being played.
        setTitle(url);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setVideoURI(Uri.parse(url));
        video.start();
    }
}
