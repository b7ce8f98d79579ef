/*
 * Builds a player and its GL rendering view for a Context. setPlayer chooses the IPlayer
 * implementation from a type code, and getPlayer returns it. GetSurfaceView creates the view that
 * onResume and onPause later forward to.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

class PlayerFactory {
    Context mContext;
    private IPlayer mIPlayer;
    GLSurfaceView mSurfaceView;

    public IPlayer getPlayer() {
        return mIPlayer;
    }

    public PlayerFactory(Context context) {
        // Fails at construction, so every player and view built later gets a non-null context.
        if (context == null) {
            throw new NullPointerException("context 不能是 null");
        }
        this.mContext = context;
    }

    public void setPlayer(int type) {
        // Types 1, 3 and any unknown code get a new LivePlayer, and 2 gets a new RecordPlayer.
        // Type 4 reuses the shared MobileLivePlayer instance.
        switch (type) {
            case 1:
            case 3:
                mIPlayer = new LivePlayer(mContext);
                break;
            case 2:
                mIPlayer = new RecordPlayer(mContext);
                break;
            case 4:
                mIPlayer = MobileLivePlayer.getInstance(mContext);
                break;
            default:
                mIPlayer = new LivePlayer(mContext);
                break;
        }
    }


    public GLSurfaceView GetSurfaceView() {
        // Each call builds a new view and replaces the one that onResume and onPause act on.
        mSurfaceView = new GL2JNIView(mContext);

        return mSurfaceView;

    }

    public void onResume() {
        // Before GetSurfaceView has been called mSurfaceView is null; the resulting exception is
        // caught here and only logged.
        try {
            mSurfaceView.onResume();
        } catch (Exception e) {
            Log.e("SurFaceViewFactory", "onResume Exception");
        }
    }

    public void onPause() {
        try {
            mSurfaceView.onPause();
        } catch (Exception e) {
            Log.e("SurFaceViewFactory", "onPause Exception");
        }
    }
}
