package com.weltaza.astrq.gui;

/**
 * How a list of files is sorted.
 */
public interface ISort {
    enum SortDirection {
        ASCENDING, DESCENDING
    }

    enum SortType {
        NAME, DATE
    }

    boolean getShowDirFirst();

    SortType getSortType();

    SortDirection getSortDirection();
}
