/*
 * Maps the token reply. The token itself sits in data.key.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 七牛上传 token 的应答：{"data":{"key":"token"}}
 */
public class TokenResult {
    public TokenData data;

    public static class TokenData {
        public String key;
    }
}
