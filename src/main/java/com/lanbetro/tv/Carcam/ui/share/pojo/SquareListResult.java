/*
 * Maps the reply's nested data object to SquareList, whose list field holds the shared items.
 * Either one may be null.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * 分享列表的应答：{"data":{"list":[...]}}
 */
public class SquareListResult {
    private SquareList data;

    public SquareList getData() {
        return data;
    }

    public void setData(SquareList data) {
        this.data = data;
    }

    public static class SquareList {
        public List<SquareEntity> list;
    }
}
