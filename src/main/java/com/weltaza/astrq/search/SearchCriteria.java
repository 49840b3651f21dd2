package com.weltaza.astrq.search;

import android.net.Uri;

import java.util.Collection;

/**
 * What a search looks in: at least one root.
 */
public class SearchCriteria {
    private final Collection<Uri> uris;

    public SearchCriteria(Collection<Uri> uris) {
        this.uris = uris;
    }

    public Collection<Uri> getUris() {
        return uris;
    }

    @Override
    public String toString() {
        return "SearchCriteria" + uris;
    }
}
