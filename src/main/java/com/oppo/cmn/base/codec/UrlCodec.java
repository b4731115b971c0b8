/*
 * A thin wrapper over URLEncoder.encode; an unknown charset name throws
 * UnsupportedEncodingException, and spaces become '+'.
 */
package com.oppo.cmn.base.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding (application/x-www-form-urlencoded) in a named charset.
 */
public final class UrlCodec {

    private UrlCodec() {
    }

    public static String encode(String str, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, charset);
    }
}
