package com.elteren.common.remotemanagement;

/**
 * A mutable String holder that is null until setValue.
 */
public class ValueHolder {
    private String value;

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
