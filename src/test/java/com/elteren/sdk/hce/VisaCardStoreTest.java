package com.elteren.sdk.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.mcbpcards.CardState;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Provisioning, CARD_PROFILES rules and token storage, through the classes LdeCardFacade builds. */
@RunWith(RobolectricTestRunner.class)
public class VisaCardStoreTest {

    static final String ID = "4761.0010";
    static final String TABLE = "_47610010";
    static final String LUK = "0123456789ABCDEFFEDCBA9876543210";
    static final String ACCOUNT = "26121501";

    private Context ctx;

    @Before
    public void setUp() {
        ctx = startSdk();
    }

    /**
     * Starts the SDK as an app does: it keeps the application, whose context SqlCardStore opens
     * its database on, then stops at its first load by hidden name.
     */
    public static Context startSdk() {
        Application application = RuntimeEnvironment.getApplication();
        assertThrows(NullPointerException.class, () -> new SDKManager(application));
        return application;
    }

    /** A made-up Visa profile; VisaPaymentTest explains the bytes. */
    @SuppressWarnings("unchecked")
    static JSONObject profile() {
        JSONObject p = new JSONObject();
        p.put("9102", VisaPaymentTest.PPSE_FCI);
        p.put("9103", VisaPaymentTest.AID_FCI);
        p.put("9206", VisaPaymentTest.MSD);
        p.put("9115", VisaPaymentTest.QVSDC);
        p.put("0101", VisaPaymentTest.RECORD_1);
        p.put("0103", VisaPaymentTest.RECORD_3);
        p.put("3001", VisaPaymentTest.DGI_3001);
        return p;
    }

    static void provision(Context ctx, String id, CardType type) {
        new CardStorageManager(ctx).storeCard(profile(), id, type);
    }

    @SuppressWarnings("unchecked")
    static void addToken(Context ctx, String id, String atc, String pinRequired) {
        JSONObject t = new JSONObject();
        t.put("ATC", atc);
        t.put("pinRequired", pinRequired);
        t.put("tokenLuk", LUK);
        t.put("accountParameter", ACCOUNT);
        new TokenManager(ctx).storeToken(t, id);
    }

    private boolean tableExists(String name) {
        SQLiteDatabase db = new CardDatabase(ctx).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
                    new String[] { name }) == 1;
        } finally {
            db.close();
        }
    }

    @Test
    public void storeCardEncryptsTheDgisAndLoadCardGivesThemBack() {
        provision(ctx, ID, CardType.VISA);

        assertNotEquals(VisaPaymentTest.PPSE_FCI, new CardDatabase(ctx).getCard(ID).dgiValues.get("9102"));
        assertEquals(profile(), new CardStorageManager(ctx).loadCard(ID).dgiValues);
        assertEquals(CardState.UNINITIALIZED, new CardDatabase(ctx).getState(ID));
        assertTrue(tableExists(TABLE));
        assertNull(new CardStorageManager(ctx).loadCard("9999"));
    }

    @Test
    public void storageFailuresReachTheCaller() {
        provision(ctx, ID, CardType.VISA);
        assertThrows(SQLiteException.class, () -> provision(ctx, ID, CardType.VISA));

        addToken(ctx, ID, "0001", "N");
        assertThrows(SQLiteException.class, () -> addToken(ctx, ID, "0001", "Y"));
        assertThrows(NumberFormatException.class, () -> addToken(ctx, ID, "00G1", "N"));
        assertThrows(CardNotFoundException.class, () -> new TokenManager(ctx).deleteToken(1, "9999"));
    }

    @Test
    public void cardTypeIsStoredAsOneOrTwoAndReadBack() {
        provision(ctx, "1", CardType.VISA);
        provision(ctx, "2", CardType.MASTER_CARD);

        CardDatabase db = new CardDatabase(ctx);
        CardData visa = db.getCard("1");
        CardData masterCard = db.getCard("2");
        assertEquals(1, visa.getCardType());
        assertEquals("1", visa.getCardNumber());
        assertEquals(2, masterCard.getCardType());
    }

    @Test
    public void stateStatusAndDeleteFollowTheCardTable() {
        provision(ctx, ID, CardType.VISA);
        addToken(ctx, ID, "0001", "N");
        CardDatabase db = new CardDatabase(ctx);
        assertNull(db.getInitializedIds());

        db.setState(ID, CardState.INITIALIZED);
        assertEquals(CardState.INITIALIZED, db.getState(ID));
        assertEquals(1, db.countInitialized());
        assertEquals(ID, db.getInitializedIds().get(0));

        db.setCardStatus(ID, CardStatus.BLOCK);
        assertEquals(CardStatus.BLOCK, db.getCardStatus(ID));
        assertEquals(0, new TokenManager(ctx).getTokenCount(ID));
        assertTrue(tableExists(TABLE));

        db.deleteCard(ID);
        assertNull(db.getAllIds());
        assertFalse(tableExists(TABLE));
    }

    @Test
    public void deleteAllDropsEveryCardAndItsTokenTable() {
        provision(ctx, ID, CardType.VISA);
        provision(ctx, "2", CardType.VISA);
        CardDatabase db = new CardDatabase(ctx);
        db.deleteAll();
        assertNull(db.getAllIds());
        assertFalse(tableExists("_2"));

        provision(ctx, ID, CardType.VISA);
        provision(ctx, "2", CardType.VISA);
        db.setState(ID, CardState.INITIALIZED);
        db.deleteAll();
        assertNull(db.getAllIds());
        assertFalse(tableExists(TABLE));
        assertFalse(tableExists("_2"));
    }

    @Test
    public void tokenManagerStoresReadsAndDeletesTokens() throws Exception {
        provision(ctx, ID, CardType.VISA);
        addToken(ctx, ID, "0002", "Y");
        addToken(ctx, ID, "000A", "N");
        TokenManager tm = new TokenManager(ctx);
        assertEquals(2, tm.getTokenCount(ID));
        assertEquals(10, tm.getTokens(ID)[1].getSequenceNumber());

        TokenInfo first = tm.getToken(ID);
        assertEquals(2, first.getSequenceNumber());
        assertEquals("Y", first.getTokenIv());
        assertEquals(LUK, first.getTokenKey());
        assertEquals(ACCOUNT, first.getTokenData());

        tm.deleteToken("0002", ID);
        assertEquals(10, tm.getToken(ID).getSequenceNumber());

        assertTrue(tm.deleteTokens(ID));
        assertEquals(0, tm.getTokenCount(ID));
        assertEquals(CardStatus.BLOCK, new CardDatabase(ctx).getCardStatus(ID));
    }
}
