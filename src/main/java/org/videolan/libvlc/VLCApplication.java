/*
 * Holds app-wide state: a static reference to itself, the recorder address read from preferences,
 * the screen width, a hardware-decode flag and static selection sets for online videos. onCreate
 * also sets up the image loader and counts started activities, so isAppCurrentTop can tell whether
 * any activity is visible. The static accessors depend on onCreate having run.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;

/**
 * 应用的 Application：行车记录仪地址、屏幕宽度、在线视频的多选集合
 */
public class VLCApplication extends Application {
    /**
     * Set in onCreate; until then getInstrance returns null and getAppContext throws a
     * NullPointerException.
     */
    private static VLCApplication instance;
    /** 已开始（可见）的 Activity 数 */
    private static int startedActivities;

    /**
     * Static and shared by every screen; whether two entries are the same depends on
     * OnlineVideoBean's equals and hashCode.
     */
    public static HashSet<OnlineVideoBean> OnlineLoopSelectedSet = new HashSet<OnlineVideoBean>();
    public static HashSet<OnlineVideoBean> OnlineRelateSelectedSet = new HashSet<OnlineVideoBean>();
    public static HashSet<OnlineVideoBean> OnlineExceptionSelectedSet = new HashSet<OnlineVideoBean>();
    public static HashSet<OnlineVideoBean> OnlineMonitorSelectedSet = new HashSet<OnlineVideoBean>();
    public static HashSet<OnlineVideoBean> OnlineSecondarySelectedSet = new HashSet<OnlineVideoBean>();
    /** 1 时硬件解码 */
    public static int hwdecode;

    /** 行车记录仪的地址（主机[:端口]），用作 "http://" + ip + "/..." */
    public String ip;
    /** 屏幕宽度（像素） */
    public int WIDTH;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Falls back to the device_ip string resource when no "ip" preference is stored.
        ip = new PreferencesUtil(this).getString("ip", getString(R.string.device_ip));
        // Read once at startup and not updated later, for example on rotation.
        WIDTH = getResources().getDisplayMetrics().widthPixels;
        // Done here so the shared ImageLoader is initialised before any screen uses it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                // Each start is paired with a stop for the same activity, so the count equals the
                // number of activities currently started.
                startedActivities++;
            }

            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static VLCApplication getInstrance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** 应用是否在前台 */
    public static boolean isAppCurrentTop() {
        return startedActivities > 0;
    }
}
