package com.weltaza.astrq.notification;

import unnamed.ServiceReadiness;

/**
 * Adds receipt of the guid to the readiness conditions of ServiceReadiness.
 */
public final class ConsentReadyState extends ServiceReadiness {
    private boolean guidReceived = false;

    public void markGuidReceived() {
        guidReceived = true;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && guidReceived;
    }
}
