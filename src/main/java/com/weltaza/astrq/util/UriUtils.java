package com.weltaza.astrq.util;

import android.content.Context;
import android.net.Uri;

import com.weltaza.astrq.ASTRO;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.List;

/**
 * Uri helpers that compare uris by scheme, authority and path segments.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * The uri of the directory holding this one; null for a root.
     */
    public static Uri getParent(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        return uri.buildUpon().path("/" + TextUtils.join("/", segments.subList(0, segments.size() - 1))).build();
    }

    /**
     * The uri as people read it: host and path, decoded.
     */
    public static String getDisplayPath(Uri uri) {
        return Strings.nullToEmpty(uri.getAuthority()) + Strings.nullToEmpty(uri.getPath());
    }

    /** As getDisplayPath(Uri); "" for no uri. */
    public static String getDisplayPath(Context context, Uri uri) {
        return uri == null ? "" : getDisplayPath(uri);
    }

    /** True for a cloud service's uri (Google Drive, Dropbox, Box, OneDrive, Facebook). */
    public static boolean isCloud(Uri uri) {
        return ImmutableSet.of("googledrive", "dropbox", "box", "onedrive", "facebook").contains(uri.getScheme());
    }

    public static boolean sameFileSystem(Uri a, Uri b) {
        return Objects.equal(a.getScheme(), b.getScheme())
                && Strings.nullToEmpty(a.getAuthority()).equals(Strings.nullToEmpty(b.getAuthority()));
    }

    public static boolean isSameUri(Uri a, Uri b) {
        return a != null && b != null && sameFileSystem(a, b) && a.getPathSegments().equals(b.getPathSegments());
    }

    /**
     * True when dest is source or lies below it.
     */
    public static boolean isSameOrInside(Uri source, Uri dest) {
        List<String> parent = source.getPathSegments();
        List<String> child = dest.getPathSegments();
        return sameFileSystem(source, dest) && child.size() >= parent.size()
                && child.subList(0, parent.size()).equals(parent);
    }

    /**
     * True when child lies directly in parent.
     */
    public static boolean isChild(Uri parent, Uri child) {
        return isSameOrInside(parent, child) && child.getPathSegments().size() == parent.getPathSegments().size() + 1;
    }

    /**
     * True when both paths name the same segments: a zip entry's "a/b/" is the uri path "/a/b".
     */
    public static boolean samePath(Uri a, Uri b) {
        return a.getPathSegments().equals(b.getPathSegments());
    }

    /**
     * A uri of the scheme whose authority is the whole of another uri, e.g. zip://file%3A%2F%2F%2Fa.zip/
     * for the archive file:///a.zip.
     */
    public static Uri buildUri(String scheme, Uri authority, String path) {
        return new Uri.Builder().scheme(scheme).authority(authority.toString()).path(path).build();
    }

    /** The uri with its scheme in lower case. */
    public static Uri normalize(Uri uri) {
        return uri.normalizeScheme();
    }

    public static void notifyChange(Uri uri) {
        ASTRO.getInstance().getContentResolver().notifyChange(uri, null);
    }
}
