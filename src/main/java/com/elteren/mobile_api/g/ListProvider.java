/*
 * Holds the process-wide ListProvider set through setInstance, whose createList supplies raw List
 * instances; getInstance returns null until it is set.
 */
package com.elteren.mobile_api.g;

import java.util.List;

public abstract class ListProvider {
    private static ListProvider instance;
    public static ListProvider getInstance() {
        return instance;
    }
    public static void setInstance(final ListProvider instance) {
        ListProvider.instance = instance;
    }

    public abstract List createList();
}
