package com.elteren.common.request;

/**
 * Keys of the REST request body and the interaction code of the request.
 */
public enum RequestKey {
    GET_TOKEN("GET_TOKEN"),
    UNIQUE_ID("uniqueId"),
    PAYMENT_INSTRUMENT_ID("paymentInstrumentId"),
    REST_REQUEST_HEADER("restRequestHeader"),
    PULL_TOKENS_INPUT("pullTokensInput");

    private final String key;

    private RequestKey(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
