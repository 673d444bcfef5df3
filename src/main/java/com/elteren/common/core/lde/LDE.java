/*
 * LDE sits in front of a CardRepository, and most of its methods pass straight through to it. It
 * also keeps an in-memory map from card id (dcId) to DigitizedCardTemplate that mirrors the stored
 * profiles and their SUKs. The constructor fills that map from storage only when the repository
 * reports INITIALIZED, then creates three facades that each receive this instance. Methods that
 * change SUKs or cards in storage also update the matching map entry's SUK list and user-visible
 * SUK count, so they expect that entry to exist already; the constructor's fill or activateProfile
 * adds it.
 */
package com.elteren.common.core.lde;

import android.content.Context;

import app.whitebox.ByteUtils;

import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.container.DigitizedCardTemplate;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.facade.LdeCardFacade;
import com.elteren.common.core.lde.facade.LdeDataFacade;
import com.elteren.common.core.lde.facade.LdeWrapper;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LDE {

	/**
	 * Backing storage that every operation goes through; it is set once in the constructor.
	 */
	private final CardRepository db;
	private LdeDataFacade mcbpCardService;
	private LdeWrapper logicBusinessService;
	// The hashtable with key: dcId For data used by the API
	private Map<String, DigitizedCardTemplate> digitalizedDataTemplateHashtable;

	/**
	 * Filled by db.loadEnvironment, either in initializeContainers or in initializeLDE.
	 */
	private CardSecrets envContainer;
	private LdeCardFacade remoteManagementServices;
    private Context mContext;


	/**
	 * Containers are set up before the facades are created, so the map and secrets already exist
	 * when each facade receives this instance.
	 */
	public LDE(CardRepository db, Context mContext) {
        this.db = db;
        this.mContext = mContext;
        initializeContainers();
        initializeServices();
	}

	public Map<String, DigitizedCardTemplate> getDigitalizedDataTemplateHashtable() {
		return digitalizedDataTemplateHashtable;
	}


	private void initializeServices() {
		remoteManagementServices = new LdeCardFacade(this, mContext);
		mcbpCardService = new LdeDataFacade(this);
		logicBusinessService = new LdeWrapper(this);
	}

	/**
	 * Replaces both the secrets and the map with fresh objects, so a map obtained earlier from
	 * getDigitalizedDataTemplateHashtable stops being the live one. When storage is not
	 * INITIALIZED the new map stays empty and the secrets stay unloaded.
	 */
	public final void initializeContainers() {
		envContainer = new CardSecrets();
		digitalizedDataTemplateHashtable = new LinkedHashMap<String, DigitizedCardTemplate>();
		if(db.getState() == LDEState.INITIALIZED ) {
			db.loadEnvironment(envContainer);
            fill(db.loadCardProfiles());
		}
	}

    /**
     * Builds one template per entry, pairing each profile with the SUKs storage holds for that
     * dcId. An existing entry with the same dcId is replaced, and other entries are kept.
     */
    public void fill(Map<String, DC_CP> cardProfiles) {
		for(String dcId : cardProfiles.keySet()) {
			DC_CP cardProfile = cardProfiles.get(dcId);
			digitalizedDataTemplateHashtable.put(dcId, new DigitizedCardTemplate(dcId, cardProfile, db.getSuks(dcId)));
		}
	}

    public boolean setCard_Dispaly_Status(String dcId, boolean displayStatus){
        return db.setDisplayStatus(dcId, displayStatus);
    }

    public void setPullTokenThreshold(String value) {
        db.setPullTokenThreshold(value);
    }

    public boolean getCard_Dispaly_Status(String dcId) {
        return db.getDisplayStatus(dcId);
    }

    public CardSecrets getEnvContainer() {
		return envContainer;
	}

	public LDEState getInitializationState() {
        return db.getState();
	}

	public LdeCardFacade getRemoteManagmentService() {
		return remoteManagementServices;
	}


	public LdeDataFacade getMCBPService() {
		return mcbpCardService;
	}


	public LdeWrapper getLogicBusinessService() {
		return logicBusinessService;
	}

	/**
	 * Only stores the profile; no map entry is created here, because activateProfile adds it.
	 */
	public Provision_DC_CP_Result provisionDC_CP(String dcId, CardType cardType, ApduCommand dcCpData) throws MMPPCryptoException {
        return db.provisionCard(dcId, cardType, dcCpData);
	}

	/**
	 * The card is found through the hash carried in the SUK content, not through a dcId. The full
	 * SUK list is then re-read from storage and replaces the template's list, so the count equals
	 * what storage holds; if storage now has 3 SUKs for the card, the count becomes 3.
	 */
	public ProvisionSUKResult provisionDC_SUK(DcSuk sukData) {
        ProvisionSUKResult result = db.storeSuk(sukData);
        ByteUtils.logMessage("LDE", "SUK Provisioned");
        String dcId = db.findDcIdByHash(sukData.getDC_SUK_CONTENT().getHash());
        ByteUtils.logMessage("LDE", "Got hash");
        List<DcSuk> suks = db.getSuks(dcId);
        ByteUtils.logMessage("LDE", "Got SUKS list: " + suks.size());

		getDigitalizedDataTemplateHashtable().get(dcId).getMobilePaymentContainer().setSuks(suks);

		getDigitalizedDataTemplateHashtable().get(dcId).getUserInteraction().setSukCount(suks.size());

		return result;
	}


	public InformationDeliveryResult storeInformationDelivery(String information) {
        return db.saveInformationDelivery(information);
	}

	/**
	 * The hex form of the id is the map key, while the storage wipe is addressed by the card hash
	 * looked up from that id. After the storage wipe the template's SUK container is cleared
	 * through flushSukDigitalizedTemplateHashTable.
	 */
	public WipeSukResult wipeDC_SUK(ApduCommand dcId) throws MMPPCryptoException {
        String dcIdFormatted = db.getCardHashById(dcId.getHexString());
        WipeSukResult result = db.wipeSuk(dcIdFormatted);
		flushSukDigitalizedTemplateHashTable(dcId.getHexString());
		return result;
	}

	/**
	 * Removes one SUK, named by keyId, first from storage and then from the template; the count is
	 * then re-read from storage.
	 */
	public void wipeDC_SUK(String dcId, String keyId) {
        db.wipeSukFromCard(dcId, keyId);
		removeSukFromDigitalizedTemplateHashtable(dcId, keyId);
	}

	/**
	 * On any code other than OK the code is returned and nothing is loaded. On OK the environment
	 * is loaded into the existing secrets object, but the card map is not filled here.
	 */
	public InitLDEReturnCodes initializeLDE(LDEInitParams initData){
        InitLDEReturnCodes initResult = db.initialize(initData);
		if(initResult != InitLDEReturnCodes.OK)
			return initResult; // No init
        db.loadEnvironment(getEnvContainer());
		return InitLDEReturnCodes.OK;
	}

	/**
	 * The map is replaced with an empty one only when storage reports OK; on any other result the
	 * in-memory cards are kept. The secrets container is left untouched.
	 */
	public WipeWalletResult wipeWallet() {
        WipeWalletResult wipeResult = db.wipeWallet();
		if(wipeResult == WipeWalletResult.OK) {
			digitalizedDataTemplateHashtable = new LinkedHashMap<String, DigitizedCardTemplate>();
		}
		return wipeResult;
	}

    public Boolean wipeCardsTokens(){

        return db.wipeCardsTokens();
    }

	/**
	 * Resets storage only; the map and secrets already held in memory are unchanged.
	 */
	public void resetLDE() {
        db.reset();
	}

	public ApduCommand getRawCardProfile(String dcId) {
        return db.getRawProfile(dcId);
	}

	public List<DcSuk> getAllSuks(String dcId) {
        return db.getSuks(dcId);
	}

	/**
	 * The template is built from the stored profile and SUKs and put in the map before the storage
	 * activation runs, and it stays there whatever that call returns. An existing entry for the
	 * same dcId is replaced.
	 */
	public Provision_DC_CP_Result activateProfile( String dcId) throws MMPPCryptoException {

        // Add Digitalization template for this card
        DigitizedCardTemplate template = new DigitizedCardTemplate(dcId, db.getDcCp(dcId), db.getSuks(dcId));
		digitalizedDataTemplateHashtable.put(dcId, template);

        // Activate the card
        return db.activateProfile(dcId);
	}


	public AddToLogResult addToLog(TransactionLog log) {
        return db.appendLog(log);
	}

	public String fetchStoredInformationDelivery() {
        return db.getStoredInfoDelivery();
	}

	public void wipeUserInformation() {
        db.clearUserInformation();
	}

	/**
	 * Storage is queried by a hash computed from the raw profile bytes, not by dcId. The taken SUK
	 * is then removed from the template by the hex form of its id, and the count is re-read from
	 * storage after the take.
	 */
	public DcSuk getNextContactlessSessionKey(String dcId) throws MMPPCryptoException {
        ApduCommand rawCardProfileBytes = db.getRawProfile(dcId);
        ByteUtils.logMessage("LDE", "Got raw card profile");
        ApduCommand cpHash = Crypto.getInstance().computeCpHash(rawCardProfileBytes);
        ByteUtils.logMessage("LDE", "cpHash: " + cpHash.getHexString());
        DcSuk nextSuk = db.takeSuk(cpHash.getHexString());
        ByteUtils.logMessage("LDE", "SUK got");
        removeSukFromDigitalizedTemplateHashtable(dcId, nextSuk.getDC_SUK_ID().getHexString());
        ByteUtils.logMessage("LDE", "SUK Removed from hash table");

        return nextSuk;
	}

	public List<TransactionLog> getTransactionLogs(String dcId) {
        return db.getLogs(dcId);
	}

	/**
	 * Returns null when there is no wrapper, when profiles cannot be loaded, when no default is
	 * stored, when the default's type is not MASTER_CARD, or when no profile has that dcId. The
	 * type match ignores case; the dcId match does not.
	 */
	public CardProfile getDefaultContactlessCard() {
		LdeWrapper cardService = getLogicBusinessService();

        if(cardService == null) {
            return null;
        }

        // When no profiles are held yet, getAllCards is called and only its result code is
        // checked; the loop below reads getCardProfiles again.
        if(cardService.getCardProfiles() == null) {
            if(cardService.getAllCards().getResultCode() != GetAllCardResultCode.OK) {
                return null;
            }
        }

        DefaultCard defaultCardObj = db.getDefaultCard();

        // An empty dcid marks "no default", which is what setContactlessDefault(null) stores.
        if("".equals(defaultCardObj.getDcid())) {
            return null;
        }

		if(defaultCardObj.getCardType().equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
			for(int i=0; i< cardService.getCardProfiles().length; i++) {
				if(cardService.getCardProfiles()[i].getDcId().equals(defaultCardObj.getDcid())) {
					return cardService.getCardProfiles()[i];
				}
			}
		}

		else if(defaultCardObj.getCardType().equalsIgnoreCase(CardType.VISA.getCardType())) {
			return null;
		}

		else {
			return null;
		}

		return null;

	}

	/**
	 * A null card is stored as a DefaultCard with an empty id and an empty type, which
	 * getDefaultContactlessCard reads as no default.
	 */
	public void setContactlessDefault(CardProfile card) {
	    if(card == null) {
            db.setDefault(new DefaultCard("", ""));
        }

        else {
            db.setDefault(new DefaultCard(card.getDcId(), card.getCardType()));
        }

	}


	/**
	 * Steps run in a fixed order. A card missing from the map returns ERROR_CARD_NOT_FOUND at
	 * once, and a failed log wipe returns ERROR_INVALID_DC_ID with nothing else removed. After
	 * that the SUKs and the card are wiped and the map entry is removed whatever those two calls
	 * return. The result is OK only when both wipes report OK; any other storage failure maps to
	 * ERROR_INVALID_DC_ID.
	 */
	public WipeCardResult wipeDigitizedCard(ApduCommand cardId) throws MMPPCryptoException {

        // If card profile is not digitalized, return
		final String dcId = cardId.getHexString();
		DigitizedCardTemplate digitizedContainer =  getDigitalizedDataTemplateHashtable().get(dcId);
		if(digitizedContainer == null) {
			return WipeCardResult.ERROR_CARD_NOT_FOUND;
		}

		if(db.wipeTransactionLogs(dcId) != WipeTransactionLogResult.OK) {
			return WipeCardResult.ERROR_INVALID_DC_ID;
		}

		// This must run before the map entry is removed on the line below, because its flush step
		// reads that entry.
		WipeSukResult wipeSukResult = this.wipeDC_SUK(cardId);
		WipeCardResult wipeCardResult = db.wipeCard(dcId);
		getDigitalizedDataTemplateHashtable().remove(dcId);

		if(wipeSukResult == WipeSukResult.OK && wipeCardResult == WipeCardResult.OK) {
			return WipeCardResult.OK;
		}else {
			return WipeCardResult.ERROR_INVALID_DC_ID;
		}
	}

	/**
	 * Wipes only the card's SUKs; the profile and the map entry remain.
	 */
	public WipeSukResult suspendCard(ApduCommand cardId) throws MMPPCryptoException {
			return wipeDC_SUK(cardId);
	}

	public Map<String, DC_CP> getAllCardProfiles() {
        return db.loadCardProfiles();
	}

	public CardDetail[] getCardList() {
        return db.listCardDetails();
	}

    public int getTokenCount(String dcId) {
        return db.countTokens(dcId);
    }

	public CardDetail[] getCardListNoParam() {
        return db.listAllCards();
	}

	public byte[] getCardLayout(String dcId) {
        return db.getCardLayout(dcId);
	}

	public int getCardCount() {
        return db.getCardCount();
	}

	public CardType getCardType(String dcId) {
        return db.getCardType(dcId);
	}

	public DefaultCard getDefaultCard() {
        return db.getDefaultCard();
	}

	public String getAppToken() {
        return db.getAppToken();
	}

	public void setAppToken(String appToken) {
        db.setAppToken(appToken);
	}

	public void setDefaultCard(String dcId, String cardType) {
        db.setDefault(new DefaultCard(dcId, cardType));
	}

	public void setUndefault() {
        db.clearDefault();
	}

	public void setInitUrl(String initUrl) {
        db.setInitUrl(initUrl);
	}

	public String getInitUrl() {
		return db.getInitUrl();
	}


	/**
	 * Expects a map entry for dcId; it is called after the storage wipe has succeeded or failed,
	 * without checking which.
	 */
	private void flushSukDigitalizedTemplateHashTable(String dcId) {
		getDigitalizedDataTemplateHashtable().get(dcId).getMobilePaymentContainer().clear();
		// After the clear, size gives the number of SUKs left, which becomes the displayed count.
		int sukCount = getDigitalizedDataTemplateHashtable().get(dcId).getMobilePaymentContainer().size();
        // User interaction
		getDigitalizedDataTemplateHashtable().get(dcId).getUserInteraction().setSukCount(sukCount);
	}

	/**
	 * The hex keyId is decoded to bytes to match the stored SUK id. Unlike the flush, the count
	 * comes from storage and not from the container's size.
	 */
	private void removeSukFromDigitalizedTemplateHashtable(String dcId, String keyId) {
		getDigitalizedDataTemplateHashtable().get(dcId).getMobilePaymentContainer().removeSuk(ApduCodec.getInstance().decode(keyId));
        int sukCount = db.getSuks(dcId).size();
		getDigitalizedDataTemplateHashtable().get(dcId).getUserInteraction().setSukCount(sukCount);
	}

	public String getPullTokenThresold() {
        return db.getPullTokenThreshold();
	}
	public byte getIdleModeSetting() {
        return db.getIdleMode();
    }
    public boolean setIdleModeSetting(byte value) {
        return db.setIdleMode(value);
    }

}
