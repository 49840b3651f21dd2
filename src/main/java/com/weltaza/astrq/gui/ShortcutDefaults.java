package com.weltaza.astrq.gui;

import java.util.Arrays;
import java.util.List;

import com.weltaza.astrq.filesystem.FileInfo;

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

    /** The kind of file a default search finds, kept with each file in the index. */
    public enum Category {
        FOLDER, PICTURES, MUSIC, VIDEOS, DOCUMENTS, OTHER
    }

    public static Category getCategory(FileInfo info) {
        return info.isDir ? Category.FOLDER : matches(PICTURE_TYPES, info.mimetype) ? Category.PICTURES
                : matches(MUSIC_TYPES, info.mimetype) ? Category.MUSIC : matches(VIDEO_TYPES, info.mimetype)
                ? Category.VIDEOS : matches(DOCUMENT_TYPES, info.mimetype) ? Category.DOCUMENTS : Category.OTHER;
    }

    private static boolean matches(List<MimeType> types, MimeType mimeType) {
        for (MimeType type : types) {
            String pattern = type.toString();
            if (mimeType != null && (pattern.endsWith("/*") ? mimeType.toString().startsWith(
                    pattern.substring(0, pattern.length() - 1)) : pattern.equals(mimeType.toString()))) {
                return true;
            }
        }
        return false;
    }

    private ShortcutDefaults() {
    }
}
