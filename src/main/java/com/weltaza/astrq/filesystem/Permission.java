package com.weltaza.astrq.filesystem;

/**
 * What the app may do with a file.
 */
public enum Permission {
    READ, WRITE
}
