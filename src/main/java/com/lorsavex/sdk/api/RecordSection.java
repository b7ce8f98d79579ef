/*
 * Gson model of one camera's recording list, holding the cid and its from/to segments, turned back
 * into JSON by toGson.
 */
package com.lorsavex.sdk.api;

import com.google.gson.Gson;

import java.util.List;

/**
 * 云端录像列表 (/API/cameras/&lt;cid&gt;/videos 的回答)：一个摄像头的录像片段，时间为 UTC 秒。
 */
public class RecordSection {
    public String cid;
    public List<Video> videos;

    public static class Video {
        public long from;
        public long to;
    }

    /**
     * 交给平台的 JSON 形式
     */
    public String toGson() {
        return new Gson().toJson(this);
    }
}
