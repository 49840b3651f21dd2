package com.weltaza.astrq.filesystem;

/**
 * Another name of {@link BaseFileSystem}.
 */
public abstract class BaseFileSystemProvider extends BaseFileSystem {
}
