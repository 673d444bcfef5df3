/*
 * Guards LDE data access: each checked method validates its input and the LDE initialization state
 * and returns an error code instead of calling the LDE. The session key methods wrap a result code
 * and key in a GetSessionKeysResult, with the key set to null on every error path. The remaining
 * methods go straight to the LDE.
 */
package com.elteren.common.core.lde.facade;

import com.elteren.common.core.lde.AddToLogResult;
import com.elteren.common.core.lde.GetCardDC_CPResult;
import com.elteren.common.core.lde.GetCardDC_CPResultCode;
import com.elteren.common.core.lde.GetSessionKeysResult;
import com.elteren.common.core.lde.GetSessionKeysReturnCodes;
import com.elteren.common.core.lde.LDE;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.data.DC_ID;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.sdk.hce.ByteUtils;

public class LdeDataFacade {
    /**
     * Marked transient, so the LDE reference is left out if the facade is serialized.
     */
    private final transient LDE lde;

    public LdeDataFacade(final LDE lde) {
        this.lde = lde;
    }


    public AddToLogResult addToLog(final TransactionLog logRecord) {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return AddToLogResult.ERROR_UNINITIALIZED_LDE;
        } else if (!logRecord.isValid()) {
            return AddToLogResult.ERROR_INVALID_LOG_RECORD_FORMAT;
        } else {
            return lde.addToLog(logRecord);
        }
    }

    /**
     * The id is checked before the LDE state, the reverse of addToLog's order, so an invalid id on
     * an uninitialized LDE reports ERROR_INVALID_DC_ID.
     */
    public GetSessionKeysResult getSessionKeys(final String cardId) throws MMPPCryptoException {
        GetSessionKeysResult result = new GetSessionKeysResult();
        if (!DC_ID.isValid(cardId)) {
            result.setResultCode(GetSessionKeysReturnCodes.ERROR_INVALID_DC_ID);
            result.setKey(null);
            return result;
        } else if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            result.setKey(null);
            result.setResultCode(GetSessionKeysReturnCodes.ERROR_UNINITIALIZED_LDE);
            return result;
        } else {
            // Only the session key is taken from what getNextContactlessSessionKey returns; OK is
            // set after it succeeds, and a crypto failure is thrown to the caller.
            result.setKey(lde.getNextContactlessSessionKey(cardId).getSessionKey());
            result.setResultCode(GetSessionKeysReturnCodes.OK);
            return result;
        }
    }


    /**
     * Same checks and result as getSessionKeys, with one debug line logged for each error case.
     */
    public GetSessionKeysResult getSessionKeysWithLog(final String cardId) throws MMPPCryptoException {
        GetSessionKeysResult result = new GetSessionKeysResult();
        if (!DC_ID.isValid(cardId)) {
            ByteUtils.logDebug("LDEMCBPCardService","dcid not valid");
            result.setResultCode(GetSessionKeysReturnCodes.ERROR_INVALID_DC_ID);
            result.setKey(null);
            return result;
        } else if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            ByteUtils.logDebug("LDEMCBPCardService","lde uninitialized");
            result.setKey(null);
            result.setResultCode(GetSessionKeysReturnCodes.ERROR_UNINITIALIZED_LDE);
            return result;
        } else {
            result.setKey(lde.getNextContactlessSessionKey(cardId).getSessionKey());
            result.setResultCode(GetSessionKeysReturnCodes.OK);
            return result;
        }
    }


    /**
     * No LDE state check is made; the card's entry is looked up in the template table up to three
     * times.
     */
    public GetCardDC_CPResult getCardDcCp(final String cardId) {
        GetCardDC_CPResult result = new GetCardDC_CPResult();
        if (!DC_ID.isValid(cardId)) {
            result.setResultCode(GetCardDC_CPResultCode.ERROR_INVALID_DC_ID);
            result.setDcCp(null);
            return result;
        } else {

            // If the card is not in the table or has no mobile payment container, the result comes
            // back with no result code set.
            if (lde.getDigitalizedDataTemplateHashtable().get(cardId) != null && lde.getDigitalizedDataTemplateHashtable().get(cardId).getMobilePaymentContainer() != null) {
                result.setResultCode(GetCardDC_CPResultCode.OK);
                // The profile is read from the card's mobile payment container, which the
                // condition above has already checked is not null.
                result.setDcCp(lde.getDigitalizedDataTemplateHashtable().get(cardId).getMobilePaymentContainer().getProfile());
                return result;
            }

            return result;
        }
    }


    /**
     * No state or id check is made, and nothing from the LDE call is returned to the caller.
     */
    public void wipeDcSuk(final String cardId, final String sukId) {
        lde.wipeDC_SUK(cardId, sukId);
    }

    public int getTokenCount(String cardId) {
        return lde.getTokenCount(cardId);
    }


}
