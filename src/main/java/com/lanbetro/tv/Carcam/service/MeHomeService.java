/*
 * Opens activities and manages one ongoing "downloading" notification. setNotiType posts it
 * through the application context, and CancelNoti removes it. Both use the same notification id,
 * so each post replaces the previous one and one cancel clears it.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanbetro.common.Carcam.R;

import org.videolan.libvlc.VLCApplication;

/**
 * 下载通知与打开界面
 */
public class MeHomeService {
    /**
     * The id shared by setNotiType and CancelNoti. Changing it in only one place would leave the
     * notification uncancellable.
     */
    private static final int NOTI_ID = 1;
    private static final String CHANNEL = "download";

    /** 打开界面 cls */
    public static void startDefault(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /** 显示“正在下载”通知 */
    public static void setNotiType() {
        Context context = VLCApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification must name a channel. Creating a channel that already
        // exists is allowed, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.downloading),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing stops the user from swiping the notification away, so CancelNoti is the only
        // way shown here to remove it.
        builder.setSmallIcon(R.drawable.mc1).setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.downloading)).setOngoing(true);
        nm.notify(NOTI_ID, builder.build());
    }

    /** 取消下载通知 */
    public static void CancelNoti(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTI_ID);
    }
}
