package com.elteren.common.core.mcbpcards;

import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentController;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.sdk.hce.TokenInfo;

/**
 * A digitized card as the SDK and the HCE service use it; MCBPCardImpl implements it.
 */
public interface CardProfile {

    PaymentController getMPPLite();

    int getCVMResetTimeOut();

    int getDualTapTimeOut();

    int numberPaymentsLeft();

    CHValidator[] getCHValidators();

    SetResult setCHValidator(CHValidator[] chValidator);

    void paymentComplete(String amount);

    boolean getPayment();

    ActivateContactlessResult activatePayment(CardListener cardListener);

    StartContactlessResult makePayment(TransactionInformation transactionInformation);

    void addTxnLog(McbpResult result);

    ContactlessStopResult stopContactLess();

    void deactivate();

    void setCardListener(CardListener cardListener);

    void notifyTransactionFailed();

    boolean ActivateContactlessIfNeeded();

    void startContactlessIfNeeded(PaymentCallback callback, TransactionInformation txnInfo, boolean dualTapFlow, boolean isUmdTransaction, boolean cryptoGramVersionNumber18);

    boolean isReadyForContactlessTransaction();

    boolean getPin();

    TokenInfo getVisaToken();

    boolean isInitialized();

    ApduCommand processApdu(ApduCommand commandApdu);

    void processOnDeactivated();

    String getDcId();

    String getCardType();

    Object getCardLayout();
}
