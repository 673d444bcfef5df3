package com.elteren.common.remotemanagement;

/**
 * Errors reported to the activation listener as "code-message".
 */
public enum InformationHandler {
    LDE_EROR(1, "LDE error"),
    RNS_ERROR(2, "RNS service unavailable"),
    INVALID_PARAMETER(3, "Invalid parameter"),
    UNKNOWN_ERROR(4, "Unknown error");

    private final int code;
    private final String message;

    private InformationHandler(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
