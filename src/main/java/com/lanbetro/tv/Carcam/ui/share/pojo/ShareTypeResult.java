/*
 * Wraps the share-type list reply. data holds one SquareType per type and stays null when the
 * reply has no data field.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;

import java.util.List;

/**
 * 分享类型列表的应答：{"data":[{"id":2,"name":"..."}]}
 */
public class ShareTypeResult {
    private List<SquareType> data;

    public List<SquareType> getData() {
        return data;
    }

    public void setData(List<SquareType> data) {
        this.data = data;
    }
}
