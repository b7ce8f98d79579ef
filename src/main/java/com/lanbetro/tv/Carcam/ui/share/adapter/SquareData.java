/*
 * Groups one share topic, by name and id, with its shared entries.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import java.util.List;

/**
 * 广场中的一个主题及其分享
 */
public class SquareData {
    public String typeName;
    public int typeid;
    public List<SquareEntity> squareEntities;
}
