/*
 * Carries one parsed device reply or app notice over EventBus. The constructor sets the event
 * name, and setField fills the typed fields one key at a time as the reply tokens are read. Any
 * field the reply never names keeps its default, so consumers should read only the fields their
 * event supplies.
 */
package com.lanbetro.tv.Carcam.common;

/**
 * EventBus 上传递的消息：text 为事件名，其余字段为行车记录仪回复（"EVENT key=value ..."）中同名的值
 */
public class BusEvent {
    private String text;
    private String model;
    /**
     * Stays -1 unless the reply carries a commandreply key, so -1 means no reply code arrived; the
     * size fields below likewise stay 0 when their key is absent.
     */
    private int commandreply = -1;
    private long totalspace;
    private long freespace;
    private long commonvideosize;
    private long alarmvideosize;
    private long alarmjpgsize;

    public BusEvent(String text) {
        this.text = text;
    }

    /** 按回复中的键设置同名字段，未知的键忽略 */
    public void setField(String key, String value) {
        switch (key) {
            case "model":
                model = value;
                break;
            case "commandreply":
                // Integer.parseInt here and Long.parseLong below throw NumberFormatException when
                // the value is not a plain decimal number, such as 12k.
                commandreply = Integer.parseInt(value);
                break;
            case "totalspace":
                totalspace = Long.parseLong(value);
                break;
            case "freespace":
                freespace = Long.parseLong(value);
                break;
            case "commonvideosize":
                commonvideosize = Long.parseLong(value);
                break;
            case "alarmvideosize":
                alarmvideosize = Long.parseLong(value);
                break;
            case "alarmjpgsize":
                alarmjpgsize = Long.parseLong(value);
                break;
            default:
                break;
        }
    }

    public String getText() {
        return text;
    }

    public String getModel() {
        return model;
    }

    public int getCommandreply() {
        return commandreply;
    }

    public long getTotalspace() {
        return totalspace;
    }

    public long getFreespace() {
        return freespace;
    }

    public long getCommonvideosize() {
        return commonvideosize;
    }

    public long getAlarmvideosize() {
        return alarmvideosize;
    }

    public long getAlarmjpgsize() {
        return alarmjpgsize;
    }
}
