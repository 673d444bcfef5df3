/*
 * Static constants shared across the SDK; the private constructor stops instantiation.
 */
package com.elteren.common.core;

public class SdkConstants {

    public static final int TIMEOUT_MS = 5000;
    public static final String NULL_KEY = null;
    public static final String VERSION = "1.0";
    public static final String SDK_NAME = "ACME-SDK";

    private SdkConstants() {
    }
}
