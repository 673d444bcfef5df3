package com.elteren.common.request;

/**
 * Field names of the REST request header built by RequestBuilder.
 */
public enum RequestField {
    BEARER("bearer"),
    PHASECODE("phaseCode"),
    SERVICECODE("serviceCode"),
    SUBTRANSACTIONCODE("subTransactionCode"),
    INTERACTIONCODE("interactionCode"),
    AUTH_CODE("authCode"),
    MAC("mac");

    private final String value;

    private RequestField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
