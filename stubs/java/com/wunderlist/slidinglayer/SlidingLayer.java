/*
 * Stand-in for wunderlist's SlidingLayer (com.wunderlist.slidinglayer, not served by Maven Central): a plain
 * container that is open or closed; a tap on it toggles, and each change calls the interact listener.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener listener;
    private boolean opened;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) closeLayer(true);
                else openLayer(true);
            }
        });
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void openLayer(boolean smoothAnim) {
        if (opened) return;
        opened = true;
        if (listener != null) {
            listener.onOpen();
            listener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnim) {
        if (!opened) return;
        opened = false;
        if (listener != null) {
            listener.onClose();
            listener.onClosed();
        }
    }
}
