package com.weltaza.astrq.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {
    /** A copy of the set; null gives an empty set. */
    public static <T> HashSet<T> toHashSet(Set<T> set) {
        return set == null ? new HashSet<T>() : new HashSet<>(set);
    }

    public static <T> List<T> toList(Collection<T> collection) {
        return new ArrayList<>(collection);
    }

    private CollectionUtils() {
    }
}
