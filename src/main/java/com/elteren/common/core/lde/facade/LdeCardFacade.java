/*
 * Sends each card request to one of two back ends: the LDE, or the three VISA stores built once
 * from the given Context and kept for the facade's lifetime. Most write methods first return
 * ERROR_UNINITIALIZED_LDE if the LDE is uninitialized, then check the card id with DC_ID.isValid,
 * and only then dispatch on the type string. A type string matching neither card type leaves a
 * null result, false, or the caller's own flag. VISA display status is kept as a CardState in the
 * card database. The remaining read methods go straight to the LDE without checks.
 */
package com.elteren.common.core.lde.facade;

import android.content.Context;

import com.elteren.common.core.lde.InformationDeliveryResult;
import com.elteren.common.core.lde.LDE;
import com.elteren.common.core.lde.LDEEventListener;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.ProvisionSUKResult;
import com.elteren.common.core.lde.Provision_DC_CP_Result;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.WipeCardResult;
import com.elteren.common.core.lde.WipeSukResult;
import com.elteren.common.core.lde.WipeWalletResult;
import com.elteren.common.core.lde.data.DC_ID;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.core.mcbpcards.CardState;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.sdk.hce.TokenManager;
import com.elteren.sdk.hce.CardDatabase;
import com.elteren.sdk.hce.CardStorageManager;
import app.whitebox.ByteUtils;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Routes card operations by card type: MASTER_CARD requests go to the LDE, while VISA requests use
 * the local card store, token manager and card database. Every type match ignores case.
 */
public class LdeCardFacade {
    private final LDE lde;
    private Context context;
    private CardStorageManager visaProvisioner;
    private TokenManager tokenManager;
    private CardDatabase cardStatusStore;

    public LdeCardFacade(final LDE lde, Context context) {
        this.lde = lde;
        this.context = context;
        visaProvisioner = new CardStorageManager(context);
        tokenManager = new TokenManager(context);
        cardStatusStore = new CardDatabase(context);
    }


    public LDEState getLdeState() {
        return lde.getInitializationState();
    }


    public Provision_DC_CP_Result provisionCard(final String cardId, final String cardType, final ApduCommand cardProfile) throws MMPPCryptoException {
        // Stays null when cardType matches neither VISA nor MASTER_CARD, so callers can receive
        // null.
        Provision_DC_CP_Result res = null;
        // The LDE state is tested before the id, so an invalid id given to an uninitialized LDE
        // reports ERROR_UNINITIALIZED_LDE.
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return Provision_DC_CP_Result.ERROR_UNINITIALIZED_LDE;
        } else if (!DC_ID.isValid(cardId)) {
            return Provision_DC_CP_Result.ERROR_INVALID_DC_ID;
        } else {
            if (cardType.equalsIgnoreCase(CardType.VISA.getCardType())) {
                // The profile's string form is parsed as JSON; text that parses to something other
                // than an object fails the cast with a ClassCastException.
                JSONObject json = (JSONObject) JSONValue.parse(cardProfile.getString());
                visaProvisioner.storeCard(json, cardId, CardType.VISA);
                // Loading follows storing so the card just written under cardId is the one loaded;
                // OK_DC_CREATED is reported once both calls return.
                visaProvisioner.loadCard(cardId);
                res = Provision_DC_CP_Result.OK_DC_CREATED;
            } else if (cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
                // The LDE provisions MASTER_CARD profiles itself, and its result code is passed
                // back unchanged.
                res = lde.provisionDC_CP(cardId, CardType.MASTER_CARD, cardProfile);
            }
        }
        return res;
    }


    public ProvisionSUKResult provisionSuk(final DcSuk sessionKeyToken) {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return ProvisionSUKResult.ERROR_UNINITIALIZED_LDE;
        } else if (!sessionKeyToken.getDC_SUK_CONTENT().isValid()) {
            ByteUtils.logMessage("LDERMgt", "Token not valid");
            return ProvisionSUKResult.ERROR_INVALID_DC_SUK;
        } else {
            return lde.provisionDC_SUK(sessionKeyToken);
        }
    }

    /**
     * No LDE state check is made here. For a type that is neither MASTER_CARD nor VISA nothing is
     * stored and the requested flag itself is returned, so true in gives true out.
     */
    public boolean setCardDisplayStatus(final String dcId, final boolean isDisplayed, String cardType) {
        if (cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
            return lde.setCard_Dispaly_Status(dcId, isDisplayed);
        } else if (cardType.equalsIgnoreCase(CardType.VISA.getCardType())) {
            // VISA display status is stored as a card state: shown maps to INITIALIZED, hidden to
            // UNINITIALIZED, and getCardDisplayStatus reads it back the same way.
            if (isDisplayed)
                cardStatusStore.setState(dcId, CardState.INITIALIZED);
            else
                cardStatusStore.setState(dcId, CardState.UNINITIALIZED);

            return true;
        }
        return isDisplayed;
    }

    public boolean getCardDisplayStatus(final String dcId, String cardType) {
        boolean res = false;

        // As in the setter, the card type is matched ignoring case.
        if (cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
            res = lde.getCard_Dispaly_Status(dcId);
        } else if (cardType.equalsIgnoreCase(CardType.VISA.getCardType())) {
            // Only INITIALIZED counts as displayed; any other stored state reads as hidden.
            if (cardStatusStore.getState(dcId).equals(CardState.INITIALIZED)) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * The payment instrument id is not checked with DC_ID.isValid, unlike the MASTER_CARD paths.
     */
    public ProvisionSUKResult storeVisaToken(String visaSukToken, final String paymentInstrumentId) {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return ProvisionSUKResult.ERROR_UNINITIALIZED_LDE;
        } else {
            JSONObject json = (JSONObject) JSONValue.parse(visaSukToken);
            ByteUtils.logMessage("provisionVISA_SUK : ", "payment Instrument ID : " + paymentInstrumentId);
            tokenManager.storeToken(json, paymentInstrumentId);

            // Storing a token can lift a block: if the instrument now has at least one token and
            // its status text equals BLOCK ignoring case, it is set to UNBLOCK.
            if (tokenManager.getTokenCount(paymentInstrumentId) > 0) {
                if (cardStatusStore.getCardStatus(paymentInstrumentId).toString().equalsIgnoreCase(CardStatus.BLOCK.toString())) {
                    cardStatusStore.setCardStatus(paymentInstrumentId, CardStatus.UNBLOCK);
                }
            }
            // Returns OK once the token store took the token; a failed store throws to the caller.
            return ProvisionSUKResult.OK;
        }

    }


    public InformationDeliveryResult storeInformationDelivery(String serverData) {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return InformationDeliveryResult.ERROR_UNINITIALIZED_LDE;
        } else {
            return lde.storeInformationDelivery(serverData);
        }
    }

    /**
     * Unlike wipeDcSuk, the id is not validated here. VISA tokens are deleted under the id's hex
     * string, the same key form suspendCardByType uses; an unknown type returns null.
     */
    public WipeSukResult wipeSukByType(final ApduCommand dcId, String cardType) throws MMPPCryptoException {
        WipeSukResult res = null;
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeSukResult.ERROR_UNINITIALIZED_LDE;
        } else if (cardType.equalsIgnoreCase(CardType.VISA.getCardType())) {
            tokenManager.deleteTokens(dcId.getHexString());
            res = WipeSukResult.OK;
        } else if (cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
            res = lde.wipeDC_SUK(dcId);
        }

        return res;
    }

    /**
     * Both checks run before the LDE is asked to wipe, so an invalid id never reaches wipeDC_SUK.
     */
    public WipeSukResult wipeDcSuk(final ApduCommand dcId) throws MMPPCryptoException {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeSukResult.ERROR_UNINITIALIZED_LDE;
        } else if (!DC_ID.isValid(dcId)) {
            return WipeSukResult.ERROR_INVALID_DC_ID;
        } else {
            return lde.wipeDC_SUK(dcId);
        }
    }

    /**
     * For VISA, suspending deletes the card's tokens just as wipeSukByType does; only MASTER_CARD
     * ids are validated before the LDE suspends the card.
     */
    public WipeSukResult suspendCardByType(final ApduCommand dcId, String cardType) throws MMPPCryptoException {
        WipeSukResult res = null;
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeSukResult.ERROR_UNINITIALIZED_LDE;
        } else if (cardType.equalsIgnoreCase(CardType.VISA.getCardType())) {
            tokenManager.deleteTokens(dcId.getHexString());
            res = WipeSukResult.OK;
        } else if (cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
            if (!DC_ID.isValid(dcId)) {
                return WipeSukResult.ERROR_INVALID_DC_ID;
            } else {
                res = lde.suspendCard(dcId);
            }
        }
        return res;
    }

    /**
     * The string id is validated first and then decoded by ApduCodec, so this takes the same LDE
     * path as wipeDigitizedCard.
     */
    public WipeCardResult wipeDigitizedCardById(final String cardId) throws MMPPCryptoException {
        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeCardResult.ERROR_UNINITIALIZED_LDE;
        } else if (!DC_ID.isValid(cardId)) {
            return WipeCardResult.ERROR_INVALID_DC_ID;
        } else {
            return lde.wipeDigitizedCard(ApduCodec.getInstance().decode(cardId));
        }
    }

    public WipeWalletResult wipeWallet() {

        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeWalletResult.ERROR_UNINITIALIZED_LDE;
        } else {
            // The card database is cleared before the LDE wipe runs, and stays cleared whatever
            // result the LDE returns.
            cardStatusStore.deleteAll();
            return lde.wipeWallet();
        }
    }

    public WipeCardResult wipeDigitizedCard(final ApduCommand dcId) throws MMPPCryptoException {

        if (lde.getInitializationState() == LDEState.UNINITIALIZED) {
            return WipeCardResult.ERROR_UNINITIALIZED_LDE;
        } else if (!DC_ID.isValid(dcId)) {
            return WipeCardResult.ERROR_INVALID_DC_ID;
        } else {
            return lde.wipeDigitizedCard(dcId);
        }
    }

    /**
     * The reset runs regardless of LDE state, and the listener is told only after resetLDE
     * returns.
     */
    public void resetLde(LDEEventListener event) {
        lde.resetLDE();
        event.onLDEReset();
    }

    /**
     * These read methods pass the id through with no state or id check.
     */
    public ApduCommand getRawCardProfile(final String cardId) {
        return lde.getRawCardProfile(cardId);
    }

    public List<DcSuk> getAllSuks(final String dcId) {
        return lde.getAllSuks(dcId);
    }

    /**
     * Only the id is checked here; the LDE initialization state is not.
     */
    public Provision_DC_CP_Result activateProfile(final String cardId) throws MMPPCryptoException {
        if (!DC_ID.isValid(cardId)) {
            return Provision_DC_CP_Result.ERROR_INVALID_DC_ID;
        }
        return lde.activateProfile(cardId);
    }

    public List<TransactionLog> getTransactionLogs(final String cardId) {
        return lde.getTransactionLogs(cardId);
    }

    public Map<String, DC_CP> getAllCardProfiles() {
        return lde.getAllCardProfiles();
    }
}
