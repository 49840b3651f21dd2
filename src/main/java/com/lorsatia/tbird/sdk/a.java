package com.lorsatia.tbird.sdk;

import java.util.Map;

import unnamed.StatusRecord;

/**
 * Listener of the engine client: each answer of a c.rT() request arrives here on the main thread.
 */
public interface a {
    /** Answer of rN(): whether the engine is connected. */
    void onSyncDone(boolean connected);

    /** Answer of rM(): key "guid" and the device guid. */
    void onValueReceived(String key, String value);

    /** Answer of rP(): the consent record. */
    void onConfigReceived(StatusRecord record);

    /** Answer of rQ(): the consent code. */
    void onCountReceived(int count);

    /** Answer of rO(): every persistent-context value by key. */
    void onMapReceived(Map values);

    /** Answer of r(k, v): whether the value was stored. */
    void onFlagResult(boolean value);
}
