/*
 * Holds one share topic's numeric id and display name.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

/**
 * 分享类型（主题）
 */
public class SquareType {
    public int id;
    public String name;
}
