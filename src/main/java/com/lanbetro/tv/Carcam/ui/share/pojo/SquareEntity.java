/*
 * Serializable bean for one shared item, with only getters and setters over string fields. This
 * lets TabSquare's JSON parse fill it by field name and lets it travel in an Intent extra.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.io.Serializable;

/**
 * 一条分享：type 为 image / gif / video，time 为毫秒数，mapimage 为 "经度,纬度"
 */
public class SquareEntity implements Serializable {
    private String id;
    private String desc;
    /**
     * A string, not a number, so callers must parse it before treating it as milliseconds.
     */
    private String time;
    private String url;
    private String username;
    private String usericon;
    private String name;
    /**
     * Compared as text, so callers must match the exact spelling of image, gif or video.
     */
    private String type;
    /**
     * One string, not a number pair: splitting on the comma gives longitude first and latitude
     * second.
     */
    private String mapimage;
    private String shareurl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUsericon() { return usericon; }
    public void setUsericon(String usericon) { this.usericon = usericon; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMapimage() { return mapimage; }
    public void setMapimage(String mapimage) { this.mapimage = mapimage; }
    public String getShareurl() { return shareurl; }
    public void setShareurl(String shareurl) { this.shareurl = shareurl; }
}
