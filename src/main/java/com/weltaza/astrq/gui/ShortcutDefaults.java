package com.weltaza.astrq.gui;

import java.util.Arrays;
import java.util.List;

import unnamed.MimeType;

/**
 * The file types and categories of the default searches.
 */
public final class ShortcutDefaults {
    public static final String RECENTS = "recents", PICTURES = "pictures", MUSIC = "music",
            VIDEOS = "videos", DOCUMENTS = "documents";

    public static final List<MimeType> PICTURE_TYPES = Arrays.asList(MimeType.parse("image/*"));
    public static final List<MimeType> MUSIC_TYPES = Arrays.asList(MimeType.parse("audio/*"));
    public static final List<MimeType> VIDEO_TYPES = Arrays.asList(MimeType.parse("video/*"));
    public static final List<MimeType> DOCUMENT_TYPES = Arrays.asList(MimeType.parse("text/*"),
            MimeType.parse("application/pdf"), MimeType.parse("application/msword"));
    public static final List<MimeType> RECENT_TYPES = Arrays.asList(MimeType.parse("image/*"),
            MimeType.parse("audio/*"), MimeType.parse("video/*"), MimeType.parse("text/*"),
            MimeType.parse("application/pdf"), MimeType.parse("application/msword"));

    private ShortcutDefaults() {
    }
}
