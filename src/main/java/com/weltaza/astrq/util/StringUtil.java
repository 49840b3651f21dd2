package com.weltaza.astrq.util;

import android.content.Context;

import com.weltaza.astrq.gui.LinkSpan;

public final class StringUtil {
    /** Non-overlapping occurrences of part in text. */
    public static int countOccurrences(String text, String part) {
        int count = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }

    public static LinkSpan createLinkSpan(Context context, String url) {
        return new LinkSpan(context, url);
    }

    private StringUtil() {
    }
}
