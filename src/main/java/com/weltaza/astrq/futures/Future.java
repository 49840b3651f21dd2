package com.weltaza.astrq.futures;

/**
 * An operation that can be started, and started again after it failed.
 */
public interface Future<T> {
    void start();
}
