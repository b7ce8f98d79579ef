/*
 * Shows the Data object passed in the "item" serializable extra: its description text and its
 * image, loaded from its URL by the Universal Image Loader singleton.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览：显示 extra "item"（Data）的图片和描述
 */
public class activity_img_preview extends BaseActivity {
    @BindView(id = R.id.img)
    ImageView img;
    @BindView(id = R.id.desc)
    TextView desc;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_img_preview);
    }

    @Override
    public void initData() {
        Data item = (Data) getIntent().getSerializableExtra("item");
        desc.setText(item.getDesc());
        // displayImage fetches and decodes the image asynchronously, so the view stays blank until
        // the load finishes.
        ImageLoader.getInstance().displayImage(item.getUrl(), img);
    }
}
