package com.elteren.common.core.mcbpcards;

/**
 * Amount, currency and exact-amount flag of a payment. A new instance has amount 0, currency 0
 * and no exact amount.
 */
public class TransactionInformation {

    private long amount;
    private int currencyCode;
    private boolean exactAmount;

    public long getAmount() {
        return amount;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public boolean isExactAmount() {
        return exactAmount;
    }
}
