package com.elteren.common.crypto;

/**
 * Checked failure of a cryptographic operation.
 */
public class MMPPCryptoException extends Exception {

    private static final long serialVersionUID = 1L;
}
