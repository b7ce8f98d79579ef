package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-ins of stubs/ as child processes on free loopback ports, for tests.
 */
public final class StandIns {
    private StandIns() {
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs {@code java <source> args...} and waits for its "ready" line; the process ends with the JVM. */
    public static Process start(String source, String... args) throws IOException {
        String[] command = new String[args.length + 2];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = source;
        System.arraycopy(args, 0, command, 2, args.length);
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.equals("ready")) {
                Thread drain = new Thread(() -> {
                    try {
                        for (String rest; (rest = out.readLine()) != null; ) {
                            System.out.println("[" + new File(source).getName() + "] " + rest);
                        }
                    } catch (IOException ignored) {
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return process;
            }
            System.out.println(line);
        }
        throw new IOException(source + " ended before it was ready");
    }

    /** The web stand-in on a free port, with the JVM's HTTP and HTTPS proxies pointed at it (AMap's map view asks
     *  its key service over https). */
    public static Process web(File data) throws IOException {
        int port = freePort();
        Process process = start("stubs/web/WebStandIn.java", String.valueOf(port), data.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        return process;
    }

    /** The dashcam stand-in serving sd as its SD card on two free ports; returns {httpPort, tcpPort}. */
    public static int[] device(File sd) throws IOException {
        int http = freePort();
        int tcp = freePort();
        start("stubs/device/DeviceStandIn.java", sd.getPath(), String.valueOf(http), String.valueOf(tcp));
        return new int[]{http, tcp};
    }

    /** Runs the main looper until done holds, for about eight seconds at most, and asserts that it holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(Duration.ZERO, done);
    }

    /** As waitFor(done), the main looper's clock moving on by step each round, for messages the code delays. */
    public static void waitFor(Duration step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric runs no service on bindService: hands it the binder of a real TCPCommService, which the caller
     *  creates when the service is to connect. */
    public static ServiceController<TCPCommService> bindTcpService(Application app) {
        ServiceController<TCPCommService> service = Robolectric.buildService(TCPCommService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPCommService.class), service.get().onBind(null));
        return service;
    }
}
