package com.elteren.common.request;

/**
 * Paths of the REST services, appended to the server URL.
 */
public enum RequestPath {
    GETTOKENS("/getTokens");

    private final String path;

    private RequestPath(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
