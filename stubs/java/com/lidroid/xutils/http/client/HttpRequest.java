/*
 * Stand-in for xUtils' HttpRequest (com.lidroid.xutils, not served by any registry): only its nested HttpMethod,
 * the methods that HttpUtils.send is called with.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
