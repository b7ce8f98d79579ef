package com.lanbetro.tv.Carcam.framework.net;

/**
 * 网络接口：行车记录仪与服务器
 */
public class ApiUtils {
}
