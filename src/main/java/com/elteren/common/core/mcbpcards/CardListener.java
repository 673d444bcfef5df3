package com.elteren.common.core.mcbpcards;

import com.elteren.common.userinterface.DisplayTransactionInfo;

/**
 * Payment events of a card, reported to the app.
 */
public interface CardListener {

    void onContactLessReady();

    void onTransactionCompleted(DisplayTransactionInfo displayTransactionInfo);

    void onPINRequired(PINListener pinListener);

    void onTransactionAbort(DisplayTransactionInfo displayTransactionInfo);
}
