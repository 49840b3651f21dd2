package com.weltaza.astrq.json;

import android.net.Uri;

import java.util.LinkedHashSet;

/**
 * A set of Uris in insertion order, stored as JSON by JsonMapper.
 */
public class UriSet extends LinkedHashSet<Uri> {
}
