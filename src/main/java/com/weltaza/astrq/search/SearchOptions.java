package com.weltaza.astrq.search;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.MimeType;

/**
 * How a search matches: name and parent globs to take or leave out, MIME types, size and
 * modified-time ranges as min,max pairs, and at most limit results (0: all).
 */
public class SearchOptions {
    public boolean recursive = true, ignoreCase = true;
    public int limit;
    public final Collection<String> nameGlobs = new ArrayList<>(), excludedNameGlobs = new ArrayList<>(),
            parentGlobs = new ArrayList<>(), excludedParentGlobs = new ArrayList<>();
    public final Collection<MimeType> mimeTypes = new ArrayList<>(), excludedMimeTypes = new ArrayList<>();
    public long[] sizeRanges, modifiedRanges;

    public boolean isRecursive(Uri uri) {
        return recursive;
    }

    public Collection<String> getNameGlobs() {
        return nameGlobs;
    }

    public Collection<String> getExcludedNameGlobs() {
        return excludedNameGlobs;
    }

    public Collection<String> getParentGlobs() {
        return parentGlobs;
    }

    public Collection<String> getExcludedParentGlobs() {
        return excludedParentGlobs;
    }

    public Collection<MimeType> getMimeTypes() {
        return mimeTypes;
    }

    public Collection<MimeType> getExcludedMimeTypes() {
        return excludedMimeTypes;
    }

    public long[] getSizeRanges() {
        return sizeRanges;
    }

    public long[] getModifiedRanges() {
        return modifiedRanges;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public int getLimit() {
        return limit;
    }
}
