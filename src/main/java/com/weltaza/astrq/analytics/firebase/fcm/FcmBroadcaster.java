package com.weltaza.astrq.analytics.firebase.fcm;

import android.content.Context;
import android.content.Intent;

import unnamed.Broadcaster;

/**
 * Hands a push message's extras to the app's screens as a local broadcast of ACTION_PUSH.
 */
public final class FcmBroadcaster {
    public static final String ACTION_PUSH = "com.weltaza.astrq.action.PUSH";

    public static void broadcast(Context context, Intent intent) {
        Broadcaster.broadcast(context, new Intent(intent).setAction(ACTION_PUSH));
    }

    private FcmBroadcaster() {
    }
}
