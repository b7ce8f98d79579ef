/*
 * Shows the photo file named by the "path" extra, decoding it in full into the layout's image view
 * when the activity is created.
 */
package com.lanbetro.tv.Carcam.ui.album;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanbetro.common.Carcam.R;

/**
 * 照片页面：显示extra "path"指向的照片
 */
public class activity_gpuimage_filter_len extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpuimage_filter_len);
        String path = getIntent().getStringExtra("path");
        ImageView iv_photo = findViewById(R.id.iv_photo);
        // decodeFile returns null for a missing or undecodable file, which leaves the view empty.
        iv_photo.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
