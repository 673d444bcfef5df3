package com.elteren.common.database;

import com.elteren.common.core.lde.AddToLogResult;
import com.elteren.common.core.lde.InformationDeliveryResult;
import com.elteren.common.core.lde.InitLDEReturnCodes;
import com.elteren.common.core.lde.LDEInitParams;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.ProvisionSUKResult;
import com.elteren.common.core.lde.Provision_DC_CP_Result;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.WipeCardResult;
import com.elteren.common.core.lde.WipeSukResult;
import com.elteren.common.core.lde.WipeTransactionLogResult;
import com.elteren.common.core.lde.WipeWalletResult;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCommand;

import java.util.List;
import java.util.Map;

/**
 * Persistent store of the LDE: environment, card profiles, SUKs, transaction logs, the default
 * card and a few settings. CardStore keeps it in SQLite.
 */
public interface CardRepository {

    // environment and settings
    InitLDEReturnCodes initialize(LDEInitParams params);

    LDEState getState();

    void loadEnvironment(CardSecrets cardSecrets);

    String getPullTokenThreshold();

    void setPullTokenThreshold(String value);

    String getAppToken();

    void setAppToken(String value);

    String getInitUrl();

    void setInitUrl(String value);

    byte getIdleMode();

    boolean setIdleMode(byte value);

    InformationDeliveryResult saveInformationDelivery(String information);

    String getStoredInfoDelivery();

    void clearUserInformation();

    // card profiles
    Provision_DC_CP_Result provisionCard(String dcId, CardType cardType, ApduCommand dcCpData) throws MMPPCryptoException;

    Provision_DC_CP_Result activateProfile(String dcId) throws MMPPCryptoException;

    Map<String, DC_CP> loadCardProfiles();

    DC_CP getDcCp(String dcId);

    ApduCommand getRawProfile(String dcId);

    byte[] getCardLayout(String dcId);

    String findDcIdByHash(ApduCommand hash);

    String getCardHashById(String dcId);

    boolean setDisplayStatus(String dcId, boolean displayed);

    boolean getDisplayStatus(String dcId);

    CardDetail[] listCardDetails();

    CardDetail[] listAllCards();

    int getCardCount();

    CardType getCardType(String dcId);

    WipeCardResult wipeCard(String dcId);

    void reset();

    // SUKs
    ProvisionSUKResult storeSuk(DcSuk dcSuk);

    List<DcSuk> getSuks(String hash);

    int countTokens(String dcId);

    DcSuk takeSuk(String hash);

    void wipeSukFromCard(String dcId, String dcSukId);

    WipeSukResult wipeSuk(String hash);

    // transaction logs
    AddToLogResult appendLog(TransactionLog log);

    List<TransactionLog> getLogs(String dcId);

    WipeTransactionLogResult wipeTransactionLogs(String dcId);

    // default card
    DefaultCard getDefaultCard();

    void setDefault(DefaultCard defaultCard);

    void clearDefault();

    // wiping
    WipeWalletResult wipeWallet();

    Boolean wipeCardsTokens();
}
