package com.lanbetro.tv.Carcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.io.File;

/**
 * The README's start: with the dashcam and web stand-ins up and the phone on the dashcam's Wi-Fi, opens the
 * manifest's launcher activity under Robolectric and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File sd = new File("target/start-sd");
        // The folder sits under target, so later runs reuse it, and mkdirs returning false for an
        // existing folder is ignored.
        sd.mkdirs();
        int[] device = StandIns.device(sd);
        StandIns.web(new File("target/start-web"));
        Application app = RuntimeEnvironment.getApplication();
        VLCApplication.getInstrance().ip = "127.0.0.1:" + device[0];
        // The TCP port is stored as text under tcp_port, which the TCP service created below reads
        // when it connects.
        new PreferencesUtil(app).setString("tcp_port", String.valueOf(device[1]));
        // The Wi-Fi info is named CARCAM and the Wi-Fi network is marked connected, so code that
        // asks which network the phone is on sees the dashcam's.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("CARCAM");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The service must exist before the activity starts, so that the activity's bindService
        // gets its binder; create() sets it connecting.
        StandIns.bindTcpService(app).create();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is taken, and the test fails with an index error if the manifest
        // declares no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + cls.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and prints each non-empty text; a view that is not VISIBLE is
     * skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
