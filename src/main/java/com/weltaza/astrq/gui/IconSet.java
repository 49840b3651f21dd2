package com.weltaza.astrq.gui;

import com.weltaza.astrq.R;

import unnamed.MimeType;

/**
 * The icons of shortcuts and locations.
 */
public final class IconSet {
    public enum LocationType {
        MY_FILES, IC_HOME_APPS, IC_HOME_DOWNLOAD, DOC, DIR, FILE, USB, SDCARD, PHONE, NETWORK,
        LOCAL_NETORK, MY_PICTURE, MY_MUSIC, MY_VIDEOS, MY_DOCUMENTS, IC_HOME_IMAGES, IC_HOME_MUSIC,
        IC_HOME_VIDEO, IC_HOME_DOCS, DRIVE, IC_DRIVE, FACEBOOK, IC_FACEBOOK, BOX, IC_BOX, ONEDRIVE,
        IC_ONE_DRIVE, DROPBOX, IC_DROPBOX, SFTP, FTP;

        /** The small icon: one placeholder for every type. */
        public final int small = R.drawable.ic_folder;
    }

    public enum Size {
        SMALL, LARGE
    }

    private final boolean folder;

    private IconSet(boolean folder) {
        this.folder = folder;
    }

    public static IconSet forType(MimeType type) {
        return new IconSet(MimeType.DIRECTORY.equals(type));
    }

    public int getIcon(Size size) {
        return folder ? R.drawable.ic_folder : R.drawable.ic_file;
    }
}
