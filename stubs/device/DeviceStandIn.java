/*
 * Stand-in for the dashcam (a device): it serves a folder as the recorder's SD card over HTTP and answers the
 * TCP commands of DESIGN.md ("Dashcam TCP protocol"), doing the real work on that folder (lists, files, sizes,
 * deletes, settings). Not a copy of any real firmware. Listens on 127.0.0.1 only.
 *
 * Run: java stubs/device/DeviceStandIn.java <sd-folder> <http-port> <tcp-port>   (prints "ready" once both listen)
 *
 * SD folder layout (missing folders are simply empty; the folders below are created at start except Back):
 *   DCIM/Normal/     common (loop) videos, *.MP4; names ending "P.MP4" are the monitoring videos
 *   DCIM/Event/      alarm videos, *.MP4; the letter before ".MP4" is the trigger ("...A.MP4": trigger "A",
 *                    an exception video; any other letter, e.g. "...G.MP4", a related video)
 *   DCIM/Photo/      alarm images (*.JPG)
 *   DCIM/Back/       back-camera videos; the folder's presence means the recorder has a back camera
 *   DCIM/Thumb/      thumbnails, named as the video with ".JPG"; a missing one of an existing video is
 *                    answered with a plain grey JPEG
 *   GPS/             GPS files, records "yyyyMMddHHmmss,ddmm.mmmm,N,dddmm.mmmm,E,knots", one a line; every trip,
 *                    the file's first too, begins with a line holding "#"
 *   system.ini       the recorder's settings: section [funcset] (served at http://host/system.ini; written if absent)
 *   device.properties  this stand-in's own config (optional): model (MC3), mac (0A1B2C3D4E5F), hv (0020),
 *                    cardsize in bytes (default: the size of the file system holding the folder)
 *
 * HTTP: /ini.htm?cmd=commonvideolist | alarmvideolist | backcommonvideolist answer
 *   {"mp4folder":"DCIM/Normal","titlefolder":"DCIM/Thumb","mp4data":[{"filename":"X.MP4","title":"X.JPG",
 *   "size":N[,"trigger":"A"]}, ...]} (newest name first; alarm items carry "trigger");
 *   /ini.htm?cmd=gpsdatalist answers {"gpsfolder":"GPS","gpsdata":["name", ...]};
 *   /live is the newest common video (DCIM/Normal, newest name), which stands in for the recorder's live stream;
 *   any other path is a file under the folder (with Range "bytes=a-b" or "bytes=a-": 206 + Content-Range).
 * TCP: one UTF-8 line per message; SD space is total = cardsize, free = total - bytes of all files in the folder.
 * Format (32783) deletes every file except system.ini and device.properties (the recorder's own settings).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

public class DeviceStandIn {
    static final String NORMAL = "DCIM/Normal", EVENT = "DCIM/Event", PHOTO = "DCIM/Photo", BACK = "DCIM/Back",
            THUMB = "DCIM/Thumb", GPS = "GPS", INI = "system.ini", CONFIG = "device.properties";
    static File sd;
    static final Properties config = new Properties();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        sd = new File(args[0]).getCanonicalFile();
        for (String dir : new String[]{NORMAL, EVENT, PHOTO, THUMB, GPS}) {
            new File(sd, dir).mkdirs();
        }
        File cfg = new File(sd, CONFIG);
        if (cfg.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(cfg), StandardCharsets.UTF_8)) {
                config.load(in);
            }
        }
        if (!new File(sd, INI).exists()) {
            writeIni(Collections.singletonList("[funcset]"));
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[1])), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ServerSocket tcp = new ServerSocket(Integer.parseInt(args[2]), 50, loopback);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tcp.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        accept.start();
        System.out.println("ready");
    }

    // ---------------------------------------------------------------- TCP

    static void serve(Socket client) {
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            out.write("got_sys_info model=" + config.getProperty("model", "MC3") + " mac="
                    + config.getProperty("mac", "0A1B2C3D4E5F") + " hv=" + config.getProperty("hv", "0020") + "\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String reply = command(line.trim());
                System.out.println(line.trim() + " -> " + reply);
                out.write(reply + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("client gone: " + e);
        }
    }

    /** Does what one command line asks on the SD folder and returns the reply line. */
    static synchronized String command(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "32775": {
                long used = size(sd);
                String card = config.getProperty("cardsize");
                long total = card != null ? Long.parseLong(card.trim()) : sd.getTotalSpace();
                return "get_sd_info_reply totalspace=" + total + " freespace=" + Math.max(0, total - used);
            }
            case "32777":
                return "get_file_info_reply commonvideosize=" + size(new File(sd, NORMAL)) + " alarmvideosize="
                        + size(new File(sd, EVENT)) + " alarmjpgsize=" + size(new File(sd, PHOTO));
            case "32783":
                return "format_sd_card_reply commandreply=" + (clear(sd) ? 1 : 0);
            case "32785":
                return ok("delete_all_alarm_img", clear(new File(sd, PHOTO)));
            case "32787":
                return ok("delete_all_alarm_video", clear(new File(sd, EVENT)) & dropThumbs());
            case "32789":
                return ok("delete_all_common_video", clear(new File(sd, NORMAL)) & dropThumbs());
            case "28941":
                return setfunc("voice_language", "language", w);
            case "28681":
                return setfunc("gsensor_level", "gensor_level", w);
            case "setfunc":
                return setfunc(w.length > 1 ? w[1] : "", w.length > 1 ? w[1] : "", w);
            case "delete": {
                boolean common = w.length > 1 && w[1].equals("2");
                String reply = common ? "delete_carcam_common_video_reply" : "delete_carcam_alarm_video_reply";
                boolean done = false;
                if (w.length > 2 && (common || w[1].equals("1"))) {
                    String name = line.split("\\s+", 3)[2].trim();
                    name = name.substring(name.lastIndexOf('/') + 1);
                    done = new File(sd, (common ? NORMAL : EVENT) + "/" + name).delete();
                    new File(sd, THUMB + "/" + title(name)).delete();
                }
                return reply + " commandreply=" + (done ? 1 : 0);
            }
            case "backvideo":
                return new File(sd, BACK).isDirectory() ? "have_back_video" : "not_back_video";
            default:
                return "unknown_command commandreply=0";
        }
    }

    static String ok(String event, boolean done) {
        return done ? event : event + " commandreply=0";
    }

    /** Stores KEY=VALUE in system.ini's [funcset] and answers setfunc_EVENT_reply. */
    static String setfunc(String event, String key, String[] w) {
        String value = w.length > (w[0].equals("setfunc") ? 2 : 1) ? w[w.length - 1] : null;
        boolean done = false;
        if (value != null && !key.isEmpty()) {
            try {
                List<String> lines = new ArrayList<>(Files.readAllLines(new File(sd, INI).toPath(), StandardCharsets.UTF_8));
                int i = lines.indexOf("[funcset]") + 1;
                if (i == 0) {
                    lines.add("[funcset]");
                    i = lines.size();
                }
                while (i < lines.size() && !lines.get(i).startsWith("[") && !lines.get(i).split("=", 2)[0].trim().equals(key)) {
                    i++;
                }
                if (i < lines.size() && !lines.get(i).startsWith("[")) {
                    lines.set(i, key + "=" + value);
                } else {
                    lines.add(i, key + "=" + value);
                }
                writeIni(lines);
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "setfunc_" + event + "_reply commandreply=" + (done ? 1 : 0);
    }

    static void writeIni(List<String> lines) throws IOException {
        Files.write(new File(sd, INI).toPath(), lines, StandardCharsets.UTF_8);
    }

    /** Bytes of all files under f. */
    static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] list = f.listFiles();
        for (File c : list == null ? new File[0] : list) {
            sum += size(c);
        }
        return sum;
    }

    /** Deletes every file under dir (folders stay), except the recorder's settings; true when all went. */
    static boolean clear(File dir) {
        boolean all = true;
        File[] list = dir.listFiles();
        for (File c : list == null ? new File[0] : list) {
            if (c.isDirectory()) {
                all &= clear(c);
            } else if (!c.getParentFile().equals(sd) || !(c.getName().equals(INI) || c.getName().equals(CONFIG))) {
                all &= c.delete();
            }
        }
        return all;
    }

    /** Drops the thumbnails whose video is gone. */
    static boolean dropThumbs() {
        boolean all = true;
        File[] list = new File(sd, THUMB).listFiles();
        for (File t : list == null ? new File[0] : list) {
            if (video(t.getName()) == null) {
                all &= t.delete();
            }
        }
        return all;
    }

    static String title(String video) {
        int dot = video.lastIndexOf('.');
        return (dot < 0 ? video : video.substring(0, dot)) + ".JPG";
    }

    /** The video whose thumbnail is named thumb, or null. */
    static File video(String thumb) {
        for (String dir : new String[]{NORMAL, EVENT, BACK}) {
            for (File v : files(dir, ".mp4")) {
                if (title(v.getName()).equalsIgnoreCase(thumb)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Files of a folder with the given ending (any case), newest name first. */
    static List<File> files(String dir, String ending) {
        File[] list = new File(sd, dir).listFiles();
        List<File> out = new ArrayList<>();
        for (File f : list == null ? new File[0] : list) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(ending)) {
                out.add(f);
            }
        }
        out.sort((a, b) -> b.getName().compareTo(a.getName()));
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        if (path.equals("/ini.htm")) {
            String cmd = query == null ? "" : query.replaceFirst(".*\\bcmd=([^&]*).*", "$1");
            String json;
            synchronized (DeviceStandIn.class) {
                switch (cmd) {
                    case "commonvideolist":
                        json = videoList(NORMAL, false);
                        break;
                    case "alarmvideolist":
                        json = videoList(EVENT, true);
                        break;
                    case "backcommonvideolist":
                        json = videoList(BACK, false);
                        break;
                    case "gpsdatalist": {
                        StringBuilder b = new StringBuilder("{\"gpsfolder\":\"" + GPS + "\",\"gpsdata\":[");
                        for (File f : files(GPS, "")) {
                            b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(quote(f.getName()));
                        }
                        json = b.append("]}").toString();
                        break;
                    }
                    default:
                        send(ex, 404, "text/plain", ("no cmd " + cmd).getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<File> live = path.equals("/live") ? files(NORMAL, ".mp4") : new ArrayList<File>();
        File file = live.isEmpty() ? new File(sd, path) : live.get(0);
        if (file.getName().equals(CONFIG)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (file.isFile()) {
            sendFile(ex, file);
        } else if (file.getParentFile().equals(new File(sd, THUMB)) && video(file.getName()) != null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 160, 90);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            send(ex, 200, "image/jpeg", jpg.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static String videoList(String dir, boolean trigger) {
        StringBuilder b = new StringBuilder("{\"mp4folder\":\"" + dir + "\",\"titlefolder\":\"" + THUMB + "\",\"mp4data\":[");
        for (File f : files(dir, ".mp4")) {
            String name = f.getName();
            b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"filename\":").append(quote(name))
                    .append(",\"title\":").append(quote(title(name))).append(",\"size\":").append(f.length());
            if (trigger) {
                b.append(",\"trigger\":").append(quote(name.length() > 4 ? name.substring(name.length() - 5, name.length() - 4) : ""));
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Sends a file, or the part a "Range: bytes=a-b" or "bytes=a-" header asks for (206). */
    static void sendFile(HttpExchange ex, File file) throws IOException {
        String n = file.getName().toLowerCase();
        String type = n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".jpg") ? "image/jpeg" : "text/plain";
        long length = file.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            from = Long.parseLong(r[0]);
            to = r[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(r[1]), length - 1);
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        if (count == 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int got = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (got < 0) {
                    break;
                }
                out.write(buf, 0, got);
                count -= got;
            }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
