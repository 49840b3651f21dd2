package com.weltaza.astrq.notification;

import unnamed.ReadyStateBase;

/**
 * Adds receipt of the guid to the readiness conditions of ReadyStateBase.
 */
public final class ConsentReadyState extends ReadyStateBase {
    private boolean guidReceived = false;

    public void markGuidReceived() {
        guidReceived = true;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && guidReceived;
    }
}
