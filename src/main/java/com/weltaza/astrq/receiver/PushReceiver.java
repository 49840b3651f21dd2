package com.weltaza.astrq.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weltaza.astrq.analytics.firebase.fcm.FcmBroadcaster;

import unnamed.Broadcaster;
import unnamed.PushPayload;
import unnamed.ReceiverContext;

/**
 * Receives the push messages FcmBroadcaster passes on, while registered.
 */
public abstract class PushReceiver extends Broadcaster {
    public void register(Context context) {
        Broadcaster.registerReceiver(context, this, new IntentFilter(FcmBroadcaster.ACTION_PUSH));
    }

    public void unregister(Context context) {
        Broadcaster.unregisterReceiver(context, this);
    }

    @Override
    protected void onBroadcast(ReceiverContext context, Intent intent) {
        onPush(new PushPayload(intent.getExtras()), intent);
    }

    protected abstract void onPush(PushPayload payload, Intent intent);
}
