package com.elteren.common.core.lde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elteren.common.core.lde.container.DigitizedCardTemplate;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.data.DcSukContent;
import com.elteren.common.core.lde.facade.LdeCardFacade;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.core.mcbpcards.profile.DC_CP_BL;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardType;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.sdk.hce.CardStorageManager;
import com.elteren.sdk.hce.VisaCardStoreTest;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LDE and its facades over a recording CardRepository: CardStore, the repository the SDK gives LDE,
 * cannot be opened here (its constructor stops at a load by hidden name), so each call LDE makes is
 * recorded and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class LDETest {

    private static final String DC_ID_HEX = TransactionLogTest.DC_ID_HEX;

    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    private final Map<String, Object> answers = new HashMap<>();

    private LDE lde(LDEState state) {
        // LDE's facades open their stores on the application that the SDK keeps
        VisaCardStoreTest.startSdk();
        answers.put("getState", state);
        answers.put("loadCardProfiles", new LinkedHashMap<>());
        CardRepository db = (CardRepository) Proxy.newProxyInstance(CardRepository.class.getClassLoader(),
                new Class<?>[]{CardRepository.class}, (proxy, method, arguments) -> {
                    calls.add(method.getName());
                    args.put(method.getName(), arguments);
                    return answers.get(method.getName());
                });
        return new LDE(db, RuntimeEnvironment.getApplication());
    }

    @Test
    public void openingAnInitializedStoreLoadsItsEnvironmentAndCards() {
        LDE lde = lde(LDEState.INITIALIZED);

        assertEquals(List.of("getState", "loadEnvironment", "loadCardProfiles"), calls);
        assertSame(lde.getEnvContainer(), args.get("loadEnvironment")[0]);
        assertEquals(GetAllCardResultCode.OK, lde.getLogicBusinessService().getAllCards().getResultCode());
        assertEquals(0, lde.getLogicBusinessService().getCardProfiles().length);
    }

    @Test
    public void initializeStoresTheParamsThenLoadsTheEnvironment() {
        LDE lde = lde(LDEState.UNINITIALIZED);
        answers.put("initialize", InitLDEReturnCodes.OK);
        LDEInitParams params = new LDEInitParams(new DefaultByteArrayImpl("0102"), "https://127.0.0.1/rm", null);

        assertEquals(InitLDEReturnCodes.OK, lde.getLogicBusinessService().initialize(params));
        assertSame(params, args.get("initialize")[0]);
        assertSame(lde.getEnvContainer(), args.get("loadEnvironment")[0]);
    }

    @Test
    public void initializeRejectsMissingParamsAndASecondInitialization() {
        assertEquals(InitLDEReturnCodes.ERROR_INVALID_INPUT, lde(LDEState.UNINITIALIZED).getLogicBusinessService().initialize(null));
        assertEquals(InitLDEReturnCodes.ERROR_LDE_ALREADY_INITIALIZED,
                lde(LDEState.INITIALIZED).getLogicBusinessService().initialize(new LDEInitParams()));
        assertFalse(calls.contains("initialize"));
    }

    @Test
    public void paymentLogGoesToTheStoreOnlyWhenValidAndInitialized() {
        LDE lde = lde(LDEState.INITIALIZED);
        answers.put("appendLog", AddToLogResult.OK);
        TransactionLog log = TransactionLog.fromTransactionContext(DC_ID_HEX, TransactionLogTest.payment(), false, false);

        assertEquals(AddToLogResult.OK, lde.getMCBPService().addToLog(log));
        assertSame(log, args.get("appendLog")[0]);

        calls.clear();
        TransactionLog noId = TransactionLog.fromTransactionContext(null, TransactionLogTest.payment(), false, false);
        assertEquals(AddToLogResult.ERROR_INVALID_LOG_RECORD_FORMAT, lde.getMCBPService().addToLog(noId));
        answers.put("getState", LDEState.UNINITIALIZED);
        assertEquals(AddToLogResult.ERROR_UNINITIALIZED_LDE, lde.getMCBPService().addToLog(log));
        assertFalse(calls.contains("appendLog"));
    }

    // The card id is checked before the state; a valid request then needs the Crypto that only a
    // hidden-name load provides, so it stops after reading the raw profile.
    @Test
    public void sessionKeyRequestChecksTheIdThenStopsAtTheMissingCrypto() throws Exception {
        LDE lde = lde(LDEState.UNINITIALIZED);
        assertEquals(GetSessionKeysReturnCodes.ERROR_INVALID_DC_ID, lde.getMCBPService().getSessionKeys("XYZ").getResultCode());
        assertEquals(GetSessionKeysReturnCodes.ERROR_UNINITIALIZED_LDE, lde.getMCBPService().getSessionKeys(DC_ID_HEX).getResultCode());

        answers.put("getState", LDEState.INITIALIZED);
        answers.put("getRawProfile", new DefaultByteArrayImpl("9F36"));
        assertThrows(NullPointerException.class, () -> lde.getMCBPService().getSessionKeys(DC_ID_HEX));
        assertEquals(DC_ID_HEX, args.get("getRawProfile")[0]);
        assertFalse(calls.contains("takeSuk"));
    }

    @Test
    public void profileOfACardNotInTheTableIsNotReturned() {
        LDE lde = lde(LDEState.INITIALIZED);
        DC_CP other = new DC_CP();
        other.setDC_CP_BL(new DC_CP_BL());
        lde.getDigitalizedDataTemplateHashtable().put("0102", new DigitizedCardTemplate("0102", other, new ArrayList<>()));

        GetCardDC_CPResult result = lde.getMCBPService().getCardDcCp(DC_ID_HEX);
        assertNotEquals(GetCardDC_CPResultCode.OK, result.getResultCode());
        assertNull(result.getDcCp());
    }

    @Test
    public void mastercardProfileIsProvisionedIntoTheStore() throws Exception {
        LdeCardFacade facade = lde(LDEState.INITIALIZED).getRemoteManagmentService();
        answers.put("provisionCard", Provision_DC_CP_Result.OK_DC_CREATED);
        ApduCommand profile = new DefaultByteArrayImpl("A0B0C0");

        assertEquals(Provision_DC_CP_Result.OK_DC_CREATED, facade.provisionCard(DC_ID_HEX, "MasterCard", profile));
        assertEquals(DC_ID_HEX, args.get("provisionCard")[0]);
        assertEquals(CardType.MASTER_CARD, args.get("provisionCard")[1]);
        assertSame(profile, args.get("provisionCard")[2]);
    }

    // A VISA profile (JSON of DGIs) goes to the local VISA card store, sealed with TextCodec.
    @Test
    public void visaProfileIsStoredLocallyNotInTheLdeStore() throws Exception {
        LdeCardFacade facade = lde(LDEState.INITIALIZED).getRemoteManagmentService();
        JSONObject dgis = new JSONObject();
        for (String dgi : new String[]{"9102", "9103", "9115", "0103", "3001", "0101", "9206"}) {
            dgis.put(dgi, "70" + dgi + "9F36020042");
        }
        byte[] json = dgis.toJSONString().getBytes(StandardCharsets.UTF_8);

        assertEquals(Provision_DC_CP_Result.OK_DC_CREATED, facade.provisionCard(DC_ID_HEX, "visa", new DefaultByteArrayImpl(json)));
        assertEquals(dgis, new HashMap<>(new CardStorageManager(RuntimeEnvironment.getApplication()).loadCard(DC_ID_HEX).getDgiValues()));
        assertFalse(calls.contains("provisionCard"));
    }

    @Test
    public void provisioningChecksStateAndCardIdFirst() throws Exception {
        ApduCommand profile = new DefaultByteArrayImpl("A0B0C0");
        assertEquals(Provision_DC_CP_Result.ERROR_UNINITIALIZED_LDE,
                lde(LDEState.UNINITIALIZED).getRemoteManagmentService().provisionCard(DC_ID_HEX, "MASTERCARD", profile));
        LdeCardFacade facade = lde(LDEState.INITIALIZED).getRemoteManagmentService();
        assertEquals(Provision_DC_CP_Result.ERROR_INVALID_DC_ID, facade.provisionCard("12G4", "MASTERCARD", profile));
        assertNull(facade.provisionCard(DC_ID_HEX, "AMEX", profile));
        assertFalse(calls.contains("provisionCard"));
    }

    // A SUK needs SK_CL_MD of 16 bytes, IDN of 8 and ATC of 2 before it reaches the store.
    @Test
    public void incompleteSukIsRejectedBeforeTheStore() {
        LdeCardFacade facade = lde(LDEState.INITIALIZED).getRemoteManagmentService();
        for (int missing = 0; missing < 3; missing++) {
            DcSuk suk = new DcSuk();
            DcSukContent content = suk.getDC_SUK_CONTENT();
            content.setSK_CL_MD(new DefaultByteArrayImpl(new byte[missing == 0 ? 15 : 16]));
            content.setIDN(new DefaultByteArrayImpl(new byte[missing == 1 ? 7 : 8]));
            content.setATC(new DefaultByteArrayImpl(new byte[missing == 2 ? 3 : 2]));
            assertEquals(ProvisionSUKResult.ERROR_INVALID_DC_SUK, facade.provisionSuk(suk));
        }
        assertFalse(calls.contains("storeSuk"));
    }

    @Test
    public void wipeWalletEmptiesTheStoreOnlyWhenInitialized() {
        assertEquals(WipeWalletResult.ERROR_UNINITIALIZED_LDE, lde(LDEState.UNINITIALIZED).getRemoteManagmentService().wipeWallet());
        assertFalse(calls.contains("wipeWallet"));

        answers.put("wipeWallet", WipeWalletResult.OK);
        assertEquals(WipeWalletResult.OK, lde(LDEState.INITIALIZED).getRemoteManagmentService().wipeWallet());
        assertTrue(calls.contains("wipeWallet"));
    }

    @Test
    public void wipeOfACardWithoutATemplateStopsBeforeTheStore() throws Exception {
        LdeCardFacade facade = lde(LDEState.INITIALIZED).getRemoteManagmentService();
        calls.clear();

        assertEquals(WipeCardResult.ERROR_CARD_NOT_FOUND, facade.wipeDigitizedCard(new DefaultByteArrayImpl(DC_ID_HEX)));
        assertEquals(List.of("getState"), calls);
    }
}
