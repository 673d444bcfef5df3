package com.elteren.common.remotemanagement;

/**
 * A CMSRegisterResult built from activation data always carries SUCCESS.
 */
public enum ResultStatus {
    /** The success. */
    SUCCESS,
    /** The error. */
    ERROR_MCBP, ERROR_NETWORK, ERROR_URL, RNS_ERROR, INPUT_ERROR, SET_PIN
}
