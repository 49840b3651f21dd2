package com.weltaza.astrq.filesystem;

import android.util.SparseArray;

/**
 * A file that takes state values, such as credentials, from the user.
 */
public interface StateFile extends File2 {
    void applyState(SparseArray<String> values, boolean overwrite);
}
