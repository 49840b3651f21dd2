package com.weltaza.astrq.search;

import android.net.Uri;

/**
 * Uris of the roots a search runs under.
 */
public final class SearchUris {
    /** @return the root, marked with whether its subfolders are searched as well */
    public static Uri build(Uri root, boolean recursive) {
        return root.buildUpon().appendQueryParameter("recursive", String.valueOf(recursive)).build();
    }

    private SearchUris() {
    }
}
