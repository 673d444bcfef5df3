/*
 * Card data format; TransactionData codes UCAF as 1 and DE55 as 2.
 */
package com.elteren.common.core.transaction;

public enum CardDataType {
    UCAF,
    DE55,
}
