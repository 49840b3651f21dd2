package com.weltaza.astrq.filesystem;

/**
 * A file of one of the app's file systems.
 */
public interface File2 {
}
