package com.weltaza.astrq.filesystem.index;

/**
 * Empties the file index on its own thread, then calls onStop there.
 */
public abstract class IndexCleaner extends Thread {
    @Override
    public void run() {
        IndexProvider.getInstance().clearIndex();
        onStop();
    }

    public abstract void onStop();
}
