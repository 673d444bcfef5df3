package com.elteren.common.userinterface;

/**
 * What a CardListener is given to show for a completed or aborted transaction.
 */
public interface DisplayTransactionInfo {

    TransactionStatus getStatus();

    /**
     * @return the amount as text to show to the user; "" when there is none
     */
    String getDisplayableAmount();
}
