/*
 * Binds the MediaPlayerAPI singleton to an OpenGL ES 2.0 surface. Each size change passes the
 * surface and its new width and height to the player on the GL thread, the player draws each
 * frame, and the player's surface is released when the view's surface is destroyed.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 播放器的画面：OpenGL ES 2 的 GLSurfaceView，在 GL 线程上把 surface 交给 MediaPlayerAPI，并由它绘制每一帧。
 */
class GL2JNIView extends GLSurfaceView {

    public GL2JNIView(Context context) {
        super(context);
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                MediaPlayerAPI.getInstance().InitSurface(getHolder().getSurface(), width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                MediaPlayerAPI.getInstance().DrawVideo();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the player's surface before GLSurfaceView does its own handling of the
        // destroyed surface.
        MediaPlayerAPI.getInstance().UninitSurface();
        super.surfaceDestroyed(holder);
    }
}
