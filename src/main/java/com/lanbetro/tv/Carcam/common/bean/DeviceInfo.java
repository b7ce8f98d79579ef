/*
 * Gson maps each entry of the server list onto this class by field name, so objectName, name,
 * icon, cnhelp and enhelp must match the JSON keys exactly. The three *_local fields are not in
 * the JSON; parseHwList fills them afterwards from the remote addresses.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 机型：objectName 为机型型号，name 为显示名，icon/cnhelp/enhelp 为服务器上的图标与中英文帮助文件，
 * *_local 为它们下载后的本地路径（内置机型的 icon_local 为 "drawable://" 资源）
 */
public class DeviceInfo {
    private String objectName;
    /**
     * The underscored accessors do not affect Gson, which reads and writes the fields directly.
     */
    private String name;
    private String icon;
    private String icon_local;
    private String cnhelp;
    private String cnhelp_local;
    private String enhelp;
    private String enhelp_local;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String get_name() {
        return name;
    }

    public void set_name(String name) {
        this.name = name;
    }

    public String get_icon() {
        return icon;
    }

    public String get_icon_local() {
        return icon_local;
    }

    public void set_icon_local(String icon_local) {
        this.icon_local = icon_local;
    }

    public String get_cnhelp() {
        return cnhelp;
    }

    public String get_cnhelp_local() {
        return cnhelp_local;
    }

    public void set_cnhelp_local(String cnhelp_local) {
        this.cnhelp_local = cnhelp_local;
    }

    public String get_enhelp() {
        return enhelp;
    }

    public String get_enhelp_local() {
        return enhelp_local;
    }

    public void set_enhelp_local(String enhelp_local) {
        this.enhelp_local = enhelp_local;
    }
}
