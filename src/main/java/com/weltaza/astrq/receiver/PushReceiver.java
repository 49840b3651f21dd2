package com.weltaza.astrq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.weltaza.astrq.analytics.firebase.fcm.FcmBroadcaster;

import unnamed.PushPayload;

/**
 * Hears the push messages FcmBroadcaster hands on while registered.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(FcmBroadcaster.ACTION_PUSH));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onPush(new PushPayload(intent.getExtras()), intent);
    }

    protected abstract void onPush(PushPayload payload, Intent intent);
}
