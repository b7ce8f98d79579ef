package com.lorsavex.sdk.api;

/**
 * 直播方式：RTMP 地址或私有协议。
 */
public enum LiveType {
    Rtmp, Customprotocol
}
