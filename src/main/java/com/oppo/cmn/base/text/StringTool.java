package com.oppo.cmn.base.text;

/**
 * String tests shared by the SDK.
 */
public final class StringTool {

    private StringTool() {
    }

    /**
     * True when the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
