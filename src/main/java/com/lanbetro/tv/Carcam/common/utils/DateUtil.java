package com.lanbetro.tv.Carcam.common.utils;

public class DateUtil {
}
