package com.weltaza.astrq.util;

import java.util.concurrent.CancellationException;

/**
 * Cancellation of the work on the current thread: a job is cancelled by interrupting its thread.
 */
public final class Cancellation {
    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    private Cancellation() {
    }
}
