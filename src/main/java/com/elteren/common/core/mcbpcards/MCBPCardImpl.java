/*
 * Runs contactless payments for one digitized card, and every main step branches on the card type
 * string. A "visa" card draws payment tokens from a token manager and a payment service. Any other
 * card takes single-use session keys from the local data facade and drives a PaymentController.
 * activatePayment checks device state and token supply, and for non-visa cards it creates and
 * loads the controller. makePayment then fetches credentials, may ask the cardholder for a PIN
 * through the stored CardListener, and signals readiness. processApdu, stopContactLess and
 * processOnDeactivated use the controller built during activation, so activation must come first
 * on the non-visa path.
 */
package com.elteren.common.core.mcbpcards;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Constructor;

import app.whitebox.ByteUtils;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.SDKServices;
import com.elteren.common.core.RnsConfig;
import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentController;
import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.lde.GetCardDC_CPResult;
import com.elteren.common.core.lde.GetCardDC_CPResultCode;
import com.elteren.common.core.lde.GetSessionKeysResult;
import com.elteren.common.core.lde.GetSessionKeysReturnCodes;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.data.SessionKey;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.container.DigitizedCardTemplate;
import com.elteren.common.core.lde.container.UserInteractionContainer;
import com.elteren.common.core.lde.facade.LdeDataFacade;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.database.CardType;
import com.elteren.common.remotemanagement.DeviceState;
import com.elteren.common.request.DateStamp;
import com.elteren.common.userinterface.DisplayTransactionInfo;
import com.elteren.common.userinterface.TransactionDisplayMapper;
import com.elteren.common.userinterface.TransactionStatus;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.sdk.hce.CardNotFoundException;
import com.elteren.sdk.hce.InvalidTokensException;
import com.elteren.sdk.hce.PaymentService;
import com.elteren.sdk.hce.TokenInfo;
import com.elteren.sdk.hce.TokenManager;

/**
 * MCBPCardImpl implements CardProfile
 */
public class MCBPCardImpl implements CardProfile {


    /**
     * Delta table read by decodeString. It holds 79 entries, and each decoded string reads a
     * contiguous slice of them, one entry per character after the first.
     */
    private static final short[] encodedStrings = new short[]{102, 127, 125, 50, -292, -306, -367, -241, -316, -297, -303, -299, -314, -290,
            -321, -302, -292, -306, -295, -317, -291, -325, -355, -251, -292, -306, -304, -302, -305, -368, -251, -292,
            -301, -317, -359, 365, -292, -306, -367, -241, -316, -297, -303, -299, -314, -290, -321, -302, -292, -306,
            -295, -317, -291, -325, -355, -251, -292, -306, -304, -302, -305, -368, -251, -289, -297, -313, -300, -309,
            -369, -245, -339, -292, -306, -367, -250, -358, -250, -358, 369};
    private static int stringSeed = 157;
    
    @Override
    public PaymentController getMPPLite() {
        return mppLite;
    }

    /**
     * This is a fixed value, while getDualTapTimeOut reads its timeout from the card's template
     * data.
     */
    @Override
    public int getCVMResetTimeOut() {
        return 30;
    }

    @Override
    public int getDualTapTimeOut() {
        // This needs a template at construction, because userInteractionContainer is null without
        // one.
        return userInteractionContainer.getDcCpBl().getDualTapResetTimeout();
    }

    @Override
    public int numberPaymentsLeft() {
        // Reads the remaining session key count from the template container.
        // isReadyForContactlessTransaction relies on this count.
        return userInteractionContainer.getSukCount();
    }

    @Override
    public CHValidator[] getCHValidators() {
        return chValidators;
    }

    /**
     * Stores the array as given and always reports OK. activatePayment, makePayment and
     * setCardListener use only element 0, and two of them cast it to CardholderValidator.
     */
    @Override
    public SetResult setCHValidator(CHValidator[] chValidator) {

        this.chValidators = chValidator;

        return SetResult.OK;

    }

    @Override
    public void paymentComplete(final String amount) {


        // Clears the SDK-wide processing flag before notifying, so the listener sees the service
        // idle. This uses the stored listener, which must have been set by activatePayment or
        // setCardListener.
        SDKManager.getSdkService().setProcessing(false);
        getTokens();

        cardListener.onTransactionCompleted(new DisplayTransactionInfo() {
            @Override
            public TransactionStatus getStatus() {
                return TransactionStatus.COMPLETED;
            }

            @Override
            public String getDisplayableAmount() {
                return amount;
            }
        });

    }

    private SDKServices getBusinessServices() {
        return SDKManager.getSdkService();
    }

    /**
     * Runs a full payment on the SDK's current card, which need not be this instance. The listener
     * given to it only logs events.
     */
    @Override
    public boolean getPayment() {

        final CardProfile currentCard = this.getBusinessServices().getCurrentCard();
        Log.d("PP Page ", "current card got");
        // Callback for handling Payment Events
        CardListener paymentCallback = new CardListener() {

            @Override
            public void onContactLessReady() {

                Log.d("PaymentlandingPage", "onContactLessReady");
            }

            @Override
            public void onTransactionCompleted(DisplayTransactionInfo displayTransactionInfo) {
                Log.d("PaymentlandingPage", "onTransactionCompleted");
            }

            @Override
            public void onPINRequired(PINListener pinListener) {
                // Only the cardholder enters the PIN; this listener has none to give.
                Log.d("PaymentlandingPage", "onPINRequired");
            }

            @Override
            public void onTransactionAbort(DisplayTransactionInfo displayTransactionInfo) {

                Log.d("PaymentlandingPage", "onTransactionAbort");
            }
        };

        // Activating CardProfile session
        ActivateContactlessResult result = currentCard.activatePayment(paymentCallback);


        // Each listed failure code maps to false. Any code not listed, including OK, goes on to
        // makePayment.
        if(result==null){
            Log.d("PaymentlandingPage", "Response null");
            return false;
        }
        else if ( result.getCode() == ActivateCLResultCode.INTERNAL_ERROR) {
            Log.d("PaymentlandingPage", "Internal Error" );
            return false;
        } else if ( result.getCode() == ActivateCLResultCode.NOT_AVAILABLE) {
            Log.d("PaymentlandingPage", "Internal Error" );
            return false;
        } else if ( result.getCode().equals(ActivateCLResultCode.DEVICE_ROOTED) ||
                result.getCode().equals(ActivateCLResultCode.DEVICE_TAMPERED)) {
            Log.d("PaymentlandingPage", "Device compromised" );
            return false;
        } else if(result.getCode().equals(ActivateCLResultCode.USB_CONNECTED)) {
            Log.d("PaymentlandingPage", "Usb connected" );
            return false;
        }else if(result.getCode().equals(ActivateCLResultCode.NO_TOKEN)) {
            Log.d("PaymentlandingPage", "no token" );
            return false;
        }
        else {
            TransactionInformation transactionInformation = new TransactionInformation();
            StartContactlessResult started = null;
            try {
                // Making the Payment
               started = currentCard.makePayment(transactionInformation);

            } catch (Exception e) {
                Log.d("PaymentlandingPage", "Exception in Make Payment: " + e.getMessage());
            }
            // True only when makePayment returns OK. An exception leaves started null, so the
            // result is false.
            return started == StartContactlessResult.OK;
        }

    }

    /**
     * Listener shared by all payment callbacks. activatePayment and setCardListener set it, and
     * the non-visa success and failure callbacks reset it to null, which turns later
     * notifyTransactionFailed calls into no-ops.
     */
    private CardListener cardListener;
    // It will initialize core and Validates device State
    @Override
    public ActivateContactlessResult activatePayment(CardListener cardListener) {

        // Device state is checked before any token or profile work, so a compromised device fails
        // fast whatever the card type.
        this.context = SDKManager.getSDKManager().getApplicationContext();

        // Reads the device status through a reflectively loaded class
        DeviceState currentState;
        try {
            // The loaded class exposes a static no-argument method returning DeviceState. The
            // method is static, so it is invoked with a null receiver.
            currentState = (DeviceState) ReflectionLoader.loadClass(decodeString((byte) 0, 9, (byte) 0))
                    .getMethod("\u02cb").invoke(null);
        } catch (Throwable th) {
            // Any reflection failure is rethrown unchecked using its cause, so activation ends
            // with an exception rather than a result code.
            throw sneakyThrow(th.getCause());
        }
        // Validates device state
        if (!currentState.equals(DeviceState.OK)) {
            // Rooted and tampered devices have all card tokens wiped in the LDE before returning.
            // A USB connection only refuses activation and keeps tokens. Any other non-OK state
            // falls through to the token checks.
            if (currentState.equals(DeviceState.ROOTED)) {
                ByteUtils.logMessage("MCBPCardImpl: ", "Device Status: Rooted");
                SDKManager.getLde().wipeCardsTokens();
                return new ActivateContactlessResult(ActivateCLResultCode.DEVICE_ROOTED, null);
            } else if (currentState.equals(DeviceState.TAMPERED)) {
                ByteUtils.logMessage("MCBPCardImpl: ", "Device Status: Tampered");
                SDKManager.getLde().wipeCardsTokens();
                return new ActivateContactlessResult(ActivateCLResultCode.DEVICE_TAMPERED, null);
            } else if (currentState.equals(DeviceState.USBCONNECTED)) {
                ByteUtils.logMessage("MCBPCardImpl: ", "Device Status: USB Connected");
                return new ActivateContactlessResult(ActivateCLResultCode.USB_CONNECTED, null);
            }
        }


        // The visa path only counts tokens and stores the listener, without creating the
        // controller. With 3 tokens it stores the listener and returns OK together with whatever
        // mppLite currently holds, possibly null.
        if (getCardType().equalsIgnoreCase("visa")) {

            ByteUtils.logMessage("","Token Count: "+visaTokenHandler.getTokenCount(getDcId()));

        if (visaTokenHandler.getTokenCount(getDcId()) == 0) {
            getTokens();

            return new ActivateContactlessResult(ActivateCLResultCode.NO_TOKEN, null);
        } else {
            this.cardListener = cardListener;
            ByteUtils.logMessage("MCBPCardImpl","Card Listner set");

        }

    }
        else {

     //MCB PCards
            ByteUtils.logMessage("","Token Count: "+SDKManager.getSdkService().getTokenCount(dcID,CardType.MASTER_CARD.getCardType()));

          // Non-visa cards count tokens through the SDK service, keyed by this card id and the
          // MASTER_CARD type code.
          if (SDKManager.getSdkService().getTokenCount(dcID,CardType.MASTER_CARD.getCardType()) == 0) {
            getTokens();

            return new ActivateContactlessResult(ActivateCLResultCode.NO_TOKEN, null);
        }

        // All collaborators and validator 0 must exist before any state changes. On failure the
        // previously stored listener stays in place.
        if (ldeService == null || cardListener == null || userInteractionContainer == null || getCHValidators() == null || getCHValidators()[0] == null) {
            ByteUtils.logMessage("MCBPCardImpl","Internal Error in 1st Check");

            if(ldeService == null)
                ByteUtils.logMessage("MCBPCardImpl","ldeService null");
            if(cardListener == null)
                ByteUtils.logMessage("MCBPCardImpl","cardListener null");
            if(userInteractionContainer == null)
                ByteUtils.logMessage("MCBPCardImpl","userInteractionContainer null");
            if(getCHValidators() == null)
                ByteUtils.logMessage("MCBPCardImpl","getCHValidators() null");
            else if(getCHValidators()[0] == null)
                ByteUtils.logMessage("MCBPCardImpl","getCHValidators()[0] null");

            return new ActivateContactlessResult(ActivateCLResultCode.INTERNAL_ERROR, null);
        }
        // The listener is stored only after the first checks pass, and before the profile load
        // that can still fail.
        this.cardListener = cardListener;
        // Loads the card's profile data from the LDE. It is passed to the controller below on
        // every activation.
        GetCardDC_CPResult getDcCpRes = ldeService.getCardDcCp(dcID);

        if (getDcCpRes.getResultCode() != GetCardDC_CPResultCode.OK) {
            ByteUtils.logMessage("MCBPCardImpl","Internal Error in 2nd Check");
            return new ActivateContactlessResult(ActivateCLResultCode.INTERNAL_ERROR, null);
        }

        // The controller is created once and then reused. Later activations only reload the
        // profile into it through startMppPayment.
        if (mppLite == null)
            mppLite = new PaymentController();

        ResultCode code = mppLite.startMppPayment(getDcCpRes.getDcCp());

        if (code != ResultCode.OK) {
            ByteUtils.logMessage("MCBPCardImpl","Internal Error in 3rd Check");
            return new ActivateContactlessResult(ActivateCLResultCode.INTERNAL_ERROR, null);
        }

        // Validator 0 must be a CardholderValidator, otherwise this cast throws
        // ClassCastException. It gets the same listener so PIN prompts reach the caller.
        CardholderValidator cardholderValidator = (CardholderValidator) getCHValidators()[0];

        cardholderValidator.setCardListener(cardListener);}
        // Both card types reach this OK result. The returned controller is the one the non-visa
        // path just loaded.
        return new ActivateContactlessResult(ActivateCLResultCode.OK, mppLite);
    }

    @Override
    public StartContactlessResult makePayment(TransactionInformation transactionInformation) {
        // Both paths return OK once the payment is set up. The rest finishes later through the
        // listener, the PIN callback or the controller callbacks.
        context = SDKManager.getSDKManager().getApplicationContext();

        if (getCardType().equalsIgnoreCase("visa")) {
            //Visa Card
            ByteUtils.logMessage("MCBPCardImpl", "makePayment visa");
            // The token count is checked again here, because tokens may have run out since
            // activation.
            if (visaTokenHandler.getTokenCount(getDcId()) == 0) {

                Toast.makeText(context, "Payment Service Unavailable...", Toast.LENGTH_LONG).show();
                return StartContactlessResult.NOT_AVAILABLE;
            }else {

                // The new service is kept in a field so the PIN callback created below can reuse
                // it after makePayment has returned.
                paymentService = new PaymentService(context);
                TokenInfo payToken = new TokenInfo();

                // A failure to fetch a valid token returns INTERNAL_ERROR before the listener
                // hears anything.
                try {
                    payToken = paymentService.getValidToken(getDcId());

                    ByteUtils.logMessage("MCBPCardImpl", "PaymentToken: " + payToken.getSequenceNumber() + payToken.getTokenIv());
                } catch (Exception e) {
                    return StartContactlessResult.INTERNAL_ERROR;
                }
                // The token's IV flag picks the flow: "N" pays at once with no PIN, and "Y" waits
                // for a PIN. Any other value skips both branches, and the method still returns OK.
                if (payToken.getTokenIv().equals("N"))

                {    ByteUtils.logMessage("MCBPCardImpl", "Pin required N" );
                    isCVMentered=false;
                    try {
                        // An empty PIN argument is passed on this path. The token is kept so an
                        // abort or stop can log its sequence number as the ATC.
                        currentToken = paymentService.makePayment(getDcId(), "");
                        SDKManager.getSdkService().setProcessing(true);
                        ByteUtils.logMessage("MCBPCardImpl", "Token Ready for payment");

                        cardListener.onContactLessReady();

                    } catch (CardNotFoundException e) {
                        ByteUtils.logMessage("MCBPCardImpl", "makepayment CardNotFoundException exception: "+e.getMessage() );


                        // currentToken can still hold the token from an earlier payment, or null.
                        // When it is null, addAbortedtxnLog writes nothing.
                        addAbortedtxnLog(currentToken);


                        cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                            @Override
                            public TransactionStatus getStatus() {
                                return TransactionStatus.FAILED;
                            }

                            @Override
                            public String getDisplayableAmount() {
                                return "";
                            }
                        });
                    }
                    catch (InvalidTokensException e) {
                        ByteUtils.logMessage("MCBPCardImpl", "makepayment InvalidTokensException exception: "+e.getMessage() );
                        addAbortedtxnLog(currentToken);
                        cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                            @Override
                            public TransactionStatus getStatus() {
                                return TransactionStatus.FAILED;
                            }

                            @Override
                            public String getDisplayableAmount() {
                                return "";
                            }
                        });
                    }

                }
                else if (payToken.getTokenIv().equals("Y"))
                {
                    // The flag is set before the PIN arrives, so the final log line below already
                    // shows true while the payment is still pending.
                    isCVMentered=true;
                    ByteUtils.logMessage("MCBPCardImpl", "Pin required Y" );
                    // The payment runs only inside pinEntered. It uses the PIN command's hex
                    // string and the card id, as makePayment has already returned.
                    cardListener.onPINRequired(new PINListener() {
                        @Override
                        public void pinEntered(ApduCommand pin) {

                            try {
                                currentToken = paymentService.makePayment(getDcId(), pin.getHexString());
                                SDKManager.getSdkService().setProcessing(true);
                                cardListener.onContactLessReady();


                             }
                            catch (CardNotFoundException e) {
                                ByteUtils.logMessage("MCBPCardImpl", "makepayment CardNotFoundException exception: "+e.getMessage() );
                                addAbortedtxnLog(currentToken);

                                cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                                    @Override
                                    public TransactionStatus getStatus() {
                                        return TransactionStatus.FAILED;
                                    }

                                    @Override
                                    public String getDisplayableAmount() {
                                        return "";
                                    }
                                });
                            } catch (InvalidTokensException e) {
                                ByteUtils.logMessage("MCBPCardImpl", "makepayment InvalidTokensException exception: "+e.getMessage() );
                                addAbortedtxnLog(currentToken);

                                cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                                    @Override
                                    public TransactionStatus getStatus() {
                                        return TransactionStatus.FAILED;
                                    }

                                    @Override
                                    public String getDisplayableAmount() {
                                        return "";
                                    }
                                });
                            }

                        }
                    });
                }
            }
        } else

        {

      //MCB Cards
            if (ldeService == null || userInteractionContainer == null || getCHValidators() == null || getCHValidators()[0] == null) {
                return StartContactlessResult.INTERNAL_ERROR;
            }
            // The non-visa path takes one session key per payment. A missing key or any exception
            // ends in INTERNAL_ERROR before the validator is called.
            GetSessionKeysResult sukRes = null;
            try {
                sukRes = ldeService.getSessionKeysWithLog(dcID);
                // Only the length of the session key is logged, never its value
                ByteUtils.logMessage("MCBPCardImpl", "get suk: " + sukRes.getKey().getSkMd().getHexString().length() + " hex chars");
            } catch (Exception e) {
                ByteUtils.logMessage("MCBPCardImpl", "Exception in getting suk" + e.getMessage());
                return StartContactlessResult.INTERNAL_ERROR;
            }
            if (sukRes == null || sukRes.getResultCode() != GetSessionKeysReturnCodes.OK) {
                ByteUtils.logMessage("MCBPCardImpl", "sukRes null or result not ok");
                return StartContactlessResult.INTERNAL_ERROR;
            }

            final SessionKey sessionKey = sukRes.getKey();

            // The presence of a UMD session key decides the cardholder-verification flag. An empty
            // key string gives false, anything else gives true.
            if (sessionKey.getSkUmd().getString().equals(""))
                isCVMentered = false;
            else
                isCVMentered = true;

            // The validator receives the UMD key and calls back once the cardholder is validated.
            // The stored key is wiped before the credentials are built, so each session key is
            // used for one payment only.
            getCHValidators()[0].validateCardholder(sessionKey.getSkUmd(), new SessionKeyCallback() {
                    @Override
                    public void onSessionKeyReady(ApduCommand sessionKeyData) {
                        ByteUtils.logMessage("MCBPCardImpl", "onSessionKeyReady");
                        ldeService.wipeDcSuk(dcID, sessionKey.getId());

                        SDKManager.getSdkService().setProcessing(true);

                        ByteUtils.logMessage("MCBPCardImpl", "suk wiped");
                        //when sukmd has come here, wipe it and then use it for txn credential
                        CryptoSession cryptodata = new CryptoSession(sessionKeyData, sessionKey.getSkMd(), sessionKey.getAtc(), sessionKey.getIdn());

                        ByteUtils.logMessage("MCBPCardImpl", "got txn credentials");

                        // The controller needs mppLite from activatePayment. The two isCVMentered
                        // arguments carry the same flag, and the last argument is fixed to true.
                        mppLite.startContactLessPayment(cryptodata, new PaymentCallback() {
                            @Override
                            public void cancel() {

                                // A cancel from the controller re-signals readiness rather than
                                // aborting, so the listener can wait for another tap.
                                cardListener.onContactLessReady();
                            }

                            @Override
                            public void onSuccess(McbpResult result) {

                                // Clearing the processing flag comes first. Logging errors are
                                // swallowed, so the listener is notified of completion even when
                                // the log write fails.
                                SDKManager.getSdkService().setProcessing(false);

                                getTokens();

                                try {
                                    ldeService.addToLog(TransactionLog.fromTransactionContext(dcID, result, false, false));
                                } catch (Exception e) {
                                }

                                cardListener.onTransactionCompleted(TransactionDisplayMapper.map(result));
                                cardListener = null;
                            }

                            @Override
                            public void onFailure(McbpResult result) {

                                SDKManager.getSdkService().setProcessing(false);
                                // The ATC from the session key and today's date are set on the
                                // failed result so the log entry records this attempt.
                                result.setApplicationTransactionCounter(sessionKey.getAtc());
                                result.setTransactionDate(DateStamp.getCurrentDateBytes());
                                ldeService.addToLog(TransactionLog.fromTransactionContext(dcID, result, false, false));

                                cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                                    @Override
                                    public TransactionStatus getStatus() {
                                        return TransactionStatus.FAILED;
                                    }

                                    @Override
                                    public String getDisplayableAmount() {
                                        return "";
                                    }
                                });
                                cardListener = null;
                            }
                        }, transactionInformation, isCVMentered, isCVMentered, true);

                    }
                });
        }
        // For the non-visa path this flag comes from the session key. For the PIN path it was set
        // before the PIN was entered.
        ByteUtils.logMessage("MCBPCardimpl", "iscvmentered 645: " + isCVMentered);

        return StartContactlessResult.OK;
    }

    /**
     * Writes a zero-amount log entry for a token that was issued but not completed. The entry uses
     * the token sequence number as ATC and today's date.
     */
    private void addAbortedtxnLog(TokenInfo currentToken)
    {
        // In case of abort the transaction is still stored in the log, once a token gave it an ATC
        if (currentToken == null)
            return;
        McbpResult result = new McbpResult();
        // The sequence number is turned into hex by the codec and then decoded into the byte form
        // the result expects.
        result.setApplicationTransactionCounter((byteArrayFactory.decode(byteArrayFactory.toHex(currentToken.getSequenceNumber()))));

        ByteUtils.logMessage("MCBPCardimpl", "ATC: "+ (byteArrayFactory.decode(byteArrayFactory.toHex(currentToken.getSequenceNumber()))).getHexString() );
        ByteUtils.logMessage("MCBPCardimpl", "ATC: "+ (currentToken.getSequenceNumber()) );
        result.setTransactionDate(DateStamp.getCurrentDateBytes());

        ByteUtils.logMessage("MCBPCardimpl", "Date: "+(DateStamp.getCurrentDateBytes()).getHexString());
        // Twelve hex zeros decode to a 6-byte zero amount.
        result.setAmount((byteArrayFactory.decode("000000000000")));
        ByteUtils.logMessage("MCBPCardimpl", "Amount: "+ (byteArrayFactory.decode("000000000000")).getHexString());


        ldeService.addToLog(TransactionLog.fromTransactionContext(getDcId(), result, false, false));

    }


    @Override
    public void addTxnLog(McbpResult result) {
        // Writes the caller's result to this card's log with both flags false, the same as the
        // other log writes.
        ldeService.addToLog(TransactionLog.fromTransactionContext(getDcId(), result, false, false));
    }

    @Override
    public ContactlessStopResult stopContactLess() {

        // Clears the processing flag before branching, so both card types leave the service idle.
        SDKManager.getSdkService().setProcessing(false);

        getTokens();

        if (getCardType().equalsIgnoreCase("visa")) {
            // The visa path logs the pending token as aborted and notifies the listener if one is
            // set. It reports OK whatever state the token was in.
            addAbortedtxnLog(currentToken);
            if (cardListener != null)
            cardListener.onTransactionAbort(new DisplayTransactionInfo() {
                @Override
                public TransactionStatus getStatus() {
                    return TransactionStatus.FAILED;
                }

                @Override
                public String getDisplayableAmount() {
                    return "";
                }
            });
            return ContactlessStopResult.OK;
        }else{

            //MCB Cards

        if (mppLite == null) {
            // Without a controller, activation never ran on this card and there is no payment to
            // finish.
            return ContactlessStopResult.ERROR_UNINITIALIZED;
        }

        ResultCode finishResult = mppLite.finishPayment();

        // A STATE_ERROR from finishPayment counts as stopped too, so a repeated stop still reports
        // OK.
        if (finishResult == ResultCode.OK || finishResult == ResultCode.STATE_ERROR) {
            return ContactlessStopResult.OK;
        }
        return ContactlessStopResult.INTERNAL_ERROR;
    }
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;

        // Validator 0 must already be set and be a CardholderValidator, since the listener is
        // pushed to it as well.
        CardholderValidator cardholderValidator = (CardholderValidator) getCHValidators()[0];
        cardholderValidator.setCardListener(cardListener);
    }

    /**
     * Failure is reported through onTransactionCompleted with FAILED status, not through
     * onTransactionAbort. It does nothing once a callback has cleared the listener.
     */
    @Override
    public void notifyTransactionFailed() {
        if (cardListener != null) {
            cardListener.onTransactionCompleted(new DisplayTransactionInfo() {
                @Override
                public TransactionStatus getStatus() {
                    return TransactionStatus.FAILED;
                }

                @Override
                public String getDisplayableAmount() {
                    return "";
                }
            });
        }
    }

    @Override
    public boolean ActivateContactlessIfNeeded() {
        // Activates only while no controller exists, using a listener that ignores every event. A
        // successful activation replaces the stored listener with this one. A visa card never gets
        // a controller, so each call runs activation again.
        if (mppLite == null) {

            CardListener activateCardListener = new CardListener() {
                @Override
                public void onContactLessReady() {

                }

                @Override
                public void onTransactionCompleted(DisplayTransactionInfo displayTransactionInfo) {

                }

                @Override
                public void onPINRequired(PINListener pinListener) {

                }

                @Override
                public void onTransactionAbort(DisplayTransactionInfo displayTransactionInfo) {

                }
            };
            ActivateContactlessResult activateResult = this.activatePayment(activateCardListener);
            if (activateResult.getCode() != ActivateCLResultCode.OK)
                return false;
        }
        return true;
    }

    @Override
    public void startContactlessIfNeeded(PaymentCallback callback, TransactionInformation txnInfo, boolean dualTapFlow, boolean isUmdTransaction, boolean cryptoGramVersionNumber18) {
        // A null crypto session is passed, so this relies on the controller's own state. Nothing
        // happens before activation has created the controller.
        if (mppLite != null)
            mppLite.startContactLessPayment(null, callback, txnInfo, dualTapFlow, isUmdTransaction, cryptoGramVersionNumber18);
        else
            return;
    }

    @Override
    public boolean isReadyForContactlessTransaction() {

        // Ready when session keys remain or the controller reports contactless. With 0 keys and an
        // active contactless controller the result is still true.
        if ((this.numberPaymentsLeft() != 0) || (mppLite != null && mppLite.isContactless()))
            return true;
        else
            return false;

    }

    @Override
    public boolean getPin() {

        return pinRequired;
    }

    @Override
    public TokenInfo getVisaToken() {
        // Returns the token from the most recent visa makePayment. It is null before the first
        // one.
        return currentToken;
    }

    @Override
    public boolean isInitialized() {

        // Only the non-visa activation creates the controller, so a visa card stays uninitialized
        // here.
        if (mppLite == null)
            return false;
        else
            return true;
    }

    @Override
    public ApduCommand processApdu(ApduCommand commandApdu) {

        if (mppLite == null) {
            ByteUtils.logMessage("CurrentCard: ", "mppLite is null");
            // Before activation, every command gets status word 6A82, which ISO 7816 defines as
            // file or application not found.
            return byteArrayFactory.createFromCode(0x6A82);
        } else {
            ByteUtils.logMessage("CurrentCard: ", "mppLite is not null");
            return mppLite.processApdu(commandApdu);
        }
    }

    @Override
    public void processOnDeactivated() {
        // The visa path only logs here. The non-visa path reports a failure after a successful
        // finish, which reaches the listener only if no success or failure callback has already
        // reset it.
        if (getCardType().equalsIgnoreCase("visa")) {
            ByteUtils.logMessage("processOnDeactivated","----------");
        }else
        {
            //MCB
            if (mppLite != null)
               if( mppLite.finishPayment() == ResultCode.OK) {
                   notifyTransactionFailed();
               }
        }
    }

    /**
     * Null until setCHValidator is called. Element 0 is the only one read.
     */
    private CHValidator[] chValidators = null;
    /**
     * Controller for non-visa payments, created by the first successful activatePayment and then
     * reused.
     */
    private PaymentController mppLite;
    private final String dcID;
    private final String cardType;
    /**
     * Taken from the template and null when none was given. Methods reading timeouts, key counts
     * or layout need it.
     */
    private final UserInteractionContainer userInteractionContainer;


    public boolean pinRequired;

    /**
     * Set by each makePayment and passed twice to the controller. The PIN flow sets it before the
     * PIN is entered.
     */
    public boolean isCVMentered;
    private ApduCodec byteArrayFactory = ApduCodec.getInstance();

    private StringSink log = StoreFactory.getInstance().createStore(this);
    Context context;
    private PaymentService paymentService;
    /**
     * Last token issued by the visa payment service. It becomes the ATC source for
     * aborted-transaction log entries.
     */
    private TokenInfo currentToken;
    private PINCardListener pinCardListener;
    /**
     * Counts visa tokens per card id. activatePayment and makePayment both consult it.
     */
    private TokenManager visaTokenHandler;

    private CardSecrets env;

    LdeDataFacade ldeService;

    Crypto crypto;




    String authCode = "";

    public MCBPCardImpl(String dcId, DigitizedCardTemplate template, LdeDataFacade ldeService, String cardType) {
        // SDKManager must already hold an application context and an LDE, because the constructor
        // reads both.
        this.ldeService = ldeService;
        this.dcID = dcId;
        if (null != template) userInteractionContainer = template.getUserInteraction();
        else userInteractionContainer = null;
        this.cardType = cardType;

        context = SDKManager.getSDKManager().getApplicationContext();
        visaTokenHandler = new TokenManager(context);

        env = SDKManager.getLde().getEnvContainer();


        // Device info and crypto helpers are created by reflection from encoded class names
        try {
            // Builds the device-info object with the application context. A failure rethrows the
            // cause, so the card object is never created.
            Class _class = ReflectionLoader.loadClass(decodeString((byte) 67, 1, (byte) 0));
            Constructor constructor = _class.getDeclaredConstructor(Context.class);
            Object[] args = new Object[]{context};
            Object instance = constructor.newInstance(args);
            mobileDeviceInfo = (RnsConfig) _class.cast(instance);
        } catch (Throwable th) {
            throw sneakyThrow(th.getCause());
        }

        try {
            Class _class = ReflectionLoader.loadClass(decodeString((byte) 35, 0, (byte) 0));
            Constructor constructor = _class.getDeclaredConstructor();
            // A null argument array for newInstance means no arguments, which matches the
            // no-argument constructor.
            Object[] args = null;
            Object instance = constructor.newInstance(args);
            crypto = (Crypto) _class.cast(instance);
        } catch (Throwable th) {
            throw sneakyThrow(th.getCause());
        }
    }

    private RnsConfig mobileDeviceInfo;


    private void getTokens() {
    }




    @Override
    public String getDcId()
    {
        return dcID;
    }

    @Override
    public String getCardType()
    {
        // Compared case-insensitively with "visa" by most payment methods, so it must not be null.
        return cardType;
    }

    @Override
    public Object getCardLayout() {
        // This needs a template at construction, like the other container reads.
        return userInteractionContainer.getCardLayoutObject();
    }

    // Decodes one entry of the encoded string table; each char is the previous one plus a table delta
    private static String decodeString(byte offsetSeed, int lengthSeed, byte startSeed) {
        // Each character code is the previous one plus a table entry plus 304. The first code
        // comes from startSeed, not from the table. The string length is 36 - 3 * lengthSeed and
        // the slice starts at 71 - offsetSeed. The three calls ask for 9 chars from index 71, 33
        // from index 4 and 36 from index 36, so they read indices 71 to 78, 4 to 35 and 36 to 70.
        short[] parse = encodedStrings;
        int value = 99 - 2 * startSeed;
        int lastIndex = 36 - 3 * lengthSeed;
        int stringIndex = 0;
        int parseIndex = 71 - offsetSeed;
        char[] charArray = new char[lastIndex];
        // lastIndex now marks the final slot, and reaching it ends the loop.
        lastIndex--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (parse == null) {
            previous = value;
            delta = lastIndex;
            emit = false;
        } else {
            emit = true;
        }
        // The loop alternates between two steps. One writes the current code and loads the next
        // delta, the other computes the next code and advances the table index.
        while (true) {
            if (emit) {
                charArray[stringIndex] = (char) value;
                if (stringIndex == lastIndex) {
                    return new String(charArray);
                }
                previous = value;
                stringIndex++;
                delta = parse[parseIndex];
                emit = false;
                continue;
            }
            // Adding 304 brings the negative table deltas back into the character range step by
            // step.
            value = previous + delta + 304;
            parseIndex++;
            emit = true;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure lets the unchecked cast pass, so any Throwable leaves without a throws
        // clause. The RuntimeException return type lets callers write throw, so the compiler
        // treats the path as ended. A null argument makes the throw raise NullPointerException
        // instead.
        throw (T) thrown;
    }
}
