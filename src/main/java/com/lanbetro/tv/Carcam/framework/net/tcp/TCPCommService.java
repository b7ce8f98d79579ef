/*
 * Keeps one TCP connection to the dashcam for as long as the service exists. A single scheduler
 * thread connects, writes each outgoing command and hands each incoming event to EventBus, so
 * those steps never overlap. A separate daemon thread per socket only reads lines, and when
 * reading ends it closes that socket, posts disconnect notices and schedules a new connect.
 * onDestroy clears the static running flag first, so no reconnect, send or post starts afterwards.
 * Callers bind through LocalBinder.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;

import org.videolan.libvlc.VLCApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * 与行车记录仪的 TCP 连接：连上设备的 TCP 端口，把每行回复 "EVENT key=value ..." 作为 BusEvent 发到 EventBus，
 * 并把命令以一行 "CODE [ARG ...]" 发给设备。断开后每 2 秒重连，直到服务销毁。
 */
public class TCPCommService extends Service {
    private static final String TAG = "TCPCommService";
    private static final int RECONNECT_DELAY_MS = 2000;
    /** 设备型号，收到 got_sys_info 后更新 */
    public static String ProductModel = "unknow";
    /**
     * Volatile because the reader thread, the scheduler thread and callers of send all read it.
     */
    private static volatile boolean running;

    private final IBinder binder = new LocalBinder();
    /** 连接与发送都在这一条线程上，命令按调用的顺序写出 */
    private ScheduledExecutorService sender;
    /**
     * Written on the scheduler thread, read by the reader and cleared by closeSocket. It is null
     * whenever no connection is open.
     */
    private volatile Socket socket;
    /**
     * The same task serves the first attempt and every retry, always on the scheduler thread.
     */
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public class LocalBinder extends Binder {
        public TCPCommService getService() {
            return TCPCommService.this;
        }
    }

    public static boolean isTcpCommRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the first task is queued, because connect returns at once while it is
        // false.
        running = true;
        sender = Executors.newSingleThreadScheduledExecutor();
        // Registering makes onEvent receive every BusEvent on the default bus, including the ones
        // this service posts itself.
        EventBus.getDefault().register(this);
        sender.execute(connectTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        EventBus.getDefault().unregister(this);
        // shutdownNow drops queued sends and pending retries. Closing the socket then ends the
        // reader, which finds the field no longer holds its socket and returns without posting.
        sender.shutdownNow();
        closeSocket();
        Constant.CarRecordContant.bConnected = false;
        super.onDestroy();
    }

    /** 应用请求查询后摄像头视频（BackVideoSend） */
    public void onEvent(BusEvent event) {
        if ("BackVideoSend".equals(event.getText())) {
            send("backvideo", null);
        }
    }

    public void SendConfigToCarcam(int code, CommMsgCallBack callBack) {
        send(String.valueOf(code), callBack);
    }

    public void SendConfigToCarcam(int code, int value, CommMsgCallBack callBack) {
        send(code + " " + value, callBack);
    }

    public void SendSDOpToCarcam(int code, CommMsgCallBack callBack) {
        send(String.valueOf(code), callBack);
    }

    /** type 2 为循环视频，1 为紧急视频 */
    public void DeleteCarcamMediaFile(String name, int type, CommMsgCallBack callBack) {
        // For example, name a.mp4 with type 2 writes delete 2 a.mp4.
        send("delete " + type + " " + name, callBack);
    }

    /** 发一行文本命令，如设置项的 "setfunc KEY VALUE" */
    public void SendLineToCarcam(String line, CommMsgCallBack callBack) {
        send(line, callBack);
    }

    private void send(final String line, final CommMsgCallBack callBack) {
        if (!running) {
            // Once the service is stopping, the callback gets false at once, on the caller's
            // thread rather than the scheduler.
            if (callBack != null) callBack.onCommMsgSendResult(false);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                // The field is read once, so a concurrent closeSocket cannot clear it between the
                // check and the write. With no open socket, the command is dropped and reported as
                // false.
                Socket s = socket;
                if (s != null) {
                    try {
                        OutputStream out = s.getOutputStream();
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        written = true;
                    } catch (IOException e) {
                        Log.e(TAG, "send " + line + ": " + e);
                    }
                }
                if (callBack != null) callBack.onCommMsgSendResult(written);
            }
        });
    }

    /** 设备地址取 VLCApplication 的 ip（去掉 ":端口"），端口取配置 tcp_port */
    private void connect() {
        if (!running) return;
        String host = VLCApplication.getInstrance().ip.split(":")[0];
        // The port setting is stored as text, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        int port = Integer.parseInt(new PreferencesUtil(this)
                .getString("tcp_port", getString(R.string.device_tcp_port)));
        final Socket s = new Socket();
        try {
            // Waits at most 3 seconds. On failure, a retry is scheduled 2 seconds later, but only
            // while the service is running.
            s.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            Log.e(TAG, "connect " + host + ":" + port + ": " + e);
            if (running) sender.schedule(connectTask, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
            return;
        }
        // The socket is published before the reader starts, so send can use it at once.
        socket = s;
        Constant.CarRecordContant.bConnected = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, TAG);
        // A daemon thread, so a readLine that is still blocked does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                handleLine(line.trim());
            }
        } catch (IOException e) {
            Log.e(TAG, "read: " + e);
        }
        // If the field no longer holds this socket, either closeSocket already ran or a newer
        // connection replaced it. Cleanup and the retry are then left to whoever changed it.
        if (socket != s) return;
        closeSocket();
        Constant.CarRecordContant.bConnected = false;
        if (!running) return;
        // Both notices are queued on the scheduler before the retry, which itself runs 2 seconds
        // later.
        post(new BusEvent("socket_connect_close"));
        post(new BusEvent("wifidisconnected"));
        sender.schedule(connectTask, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void handleLine(String line) {
        if (line.isEmpty()) return;
        // Tokens are split on single spaces: the first is the event name, and later tokens without
        // = are skipped. For example, got_sys_info model=X1 mac=m yields an event named
        // got_sys_info with model X1.
        String[] parts = line.split(" ");
        BusEvent event = new BusEvent(parts[0]);
        String mac = null, hv = null;
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0) continue;
            String key = parts[i].substring(0, eq), value = parts[i].substring(eq + 1);
            // mac and hv never reach the BusEvent; they are only stored, and only for
            // got_sys_info.
            if (key.equals("mac")) mac = value;
            else if (key.equals("hv")) hv = value;
            else event.setField(key, value);
        }
        if (event.getText().equals("got_sys_info")) {
            if (event.getModel() != null) ProductModel = event.getModel();
            // mac goes to the Carcam preferences file, and hv to the separate zzService file.
            if (mac != null) new PreferencesUtil(this).setString("mac", mac);
            if (hv != null) getSharedPreferences("zzService", Context.MODE_PRIVATE).edit().putString("hv", hv).apply();
        }
        post(event);
        // Queued after the reply itself, so subscribers see got_sys_info before wificonnected.
        if (event.getText().equals("got_sys_info")) {
            post(new BusEvent("wificonnected"));
        }
    }

    /** 回复在发送线程上发出，这样命令的发送结果总是先于它的回复到达 */
    private void post(final BusEvent event) {
        // Events produced after running is cleared are dropped.
        if (running) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    private void closeSocket() {
        Socket s = socket;
        // The field is cleared before closing, so the reader that the close wakes finds a
        // different socket and returns quietly.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
