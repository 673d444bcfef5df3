/*
 * Two modes, each mapped to a string value: SECURE to "1", IGNORE to "0".
 */
package com.velraria.security;

public enum SecurityMode {
    SECURE("1"),
    IGNORE("0");

    private String value;

    private SecurityMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
