package com.weltaza.astrq.gui;

/**
 * What a search shortcut looks for.
 */
public enum ContentType {
    FILES
}
