/*
 * Turns a request base and a parameter map into a path with an encoded query string, and leaves
 * the base unchanged when no parameter has a value.
 */
package com.solnelix.android.service.tong;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds request paths: appends the parameters as a query string to a base such as "getComments?".
 */
public class UrlUtil {

    /**
     * Appends key=value pairs joined with "&", values URL-encoded as UTF-8; null values are left
     * out. A base ending with "?" or "&" is appended to directly, a base that already carries a
     * query gets "&", any other base gets "?".
     */
    public static String buildUrl(String base, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        // Pairs follow the map's own iteration order. params must not be null, since entrySet is
        // called on it.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            // Only values are encoded: id "5" then tag "a b" on "getComments?" give
            // "getComments?id=5&tag=a+b", while keys go in as written.
            query.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        if (query.length() == 0) {
            return base;
        }
        if (base.endsWith("?") || base.endsWith("&")) {
            return base + query;
        }
        if (base.contains("?")) {
            return base + "&" + query;
        }
        return base + "?" + query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this wrapping of the checked
            // exception is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
