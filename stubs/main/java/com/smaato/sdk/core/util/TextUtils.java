/*
 * Stand-in for Smaato's TextUtils (ad service, not rebuilt): the empty-text check.
 */
package com.smaato.sdk.core.util;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
