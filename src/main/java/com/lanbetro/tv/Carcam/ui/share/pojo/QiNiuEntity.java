/*
 * Holds the single key field read from the JSON upload reply.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 七牛表单上传的应答，key 为保存的文件名
 */
public class QiNiuEntity {
    public String key;
}
