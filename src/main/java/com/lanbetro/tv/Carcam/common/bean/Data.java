/*
 * A serializable holder for one share item, filled through setters. Only url and desc can be read
 * back through getters.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/**
 * 预览界面显示的一条分享
 */
public class Data implements Serializable {
    private String url;
    private String desc;
    private String date;
    private String user;
    private String name;
    private String icon;
    private String type;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setDate(String date) { this.date = date; }
    public void setUser(String user) { this.user = user; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setType(String type) { this.type = type; }
}
