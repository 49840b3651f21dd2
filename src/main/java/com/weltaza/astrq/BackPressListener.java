package com.weltaza.astrq;

/**
 * Hears the back key before the main screen handles it; true means it was taken.
 */
public interface BackPressListener {
    boolean onBackPressed();
}
