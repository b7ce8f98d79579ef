/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils, not served by any registry): the form fields of a
 * request, sent by HttpUtils.send as an application/x-www-form-urlencoded body (POST) or query (GET).
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The fields as name=value&amp;... in UTF-8 URL encoding; a null value is sent empty. */
    public String encode() {
        StringBuilder out = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
