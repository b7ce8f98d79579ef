/*
 * true means the whole command line was written and flushed to the socket.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

/**
 * 发往行车记录仪的命令是否已写出（在发送线程上回调）
 */
public interface CommMsgCallBack {
    void onCommMsgSendResult(boolean result);
}
