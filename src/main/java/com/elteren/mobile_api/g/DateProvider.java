/*
 * Holds the process-wide DateProvider set through setInstance, whose today supplies the current
 * date; getInstance returns null until it is set.
 */
package com.elteren.mobile_api.g;

public abstract class DateProvider {
    private static DateProvider instance;

    public static DateProvider getInstance() {
        return instance;
    }

    public static void setInstance(final DateProvider instance) {
        DateProvider.instance = instance;
    }

    public abstract SimpleDate today();
}
