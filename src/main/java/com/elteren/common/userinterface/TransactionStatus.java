package com.elteren.common.userinterface;

/**
 * Outcome of a transaction as shown to the user.
 */
public enum TransactionStatus {
    COMPLETED,
    FAILED
}
