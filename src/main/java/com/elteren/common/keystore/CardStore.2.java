package com.elteren.common.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.database.CardDatabase;
import javax.crypto.SecretKey;

/**
 * Keeps a stored value and per-card enabled flags in SQLite through dbHelper; table and column
 * names are built by decodeString from stringData.
 */
public class CardStore implements CardDatabase {
    private CardDbHelper dbHelper;
    private SQLiteDatabase database;
    String keystoreName = "examplecorp.keystore";
    String keyAlias = "mySecretKey";
    SecretKey secretKey = null;
    // State and encoded data used by decodeString
    private static int branchParity;
    private static int branchCounter;
    private static byte[] stringData;
    private static int stringDataSeed;

    @Override
    public String loadStoredValue(){
        database = dbHelper.getWritableDatabase();
        Cursor res = database.query(decodeString((byte) stringData[381], (short) 299, (byte) -stringData[37]),
                new String[] { decodeString((byte) -stringData[180], (short) -stringData[29], (byte) stringData[6]) }, null, null, null, null,
                null);
        // Stays empty when there is no row or reading the row throws, so callers get "" rather
        // than null.
        String encodedEncrypted = "";
        try {
            if (res.getCount() > 0) {
                res.moveToFirst();
                encodedEncrypted = res.getString(res.getColumnIndex(decodeString((byte) -stringData[180], (short) -stringData[29], (byte) stringData[6])));
            }
        } catch (Exception e) {
        } finally {
            if (res != null) res.close();
        }
        return encodedEncrypted;
    }
    @Override
    public boolean isCardEnabled(String cardId){
        // Removes every run of characters other than ASCII letters and digits, so "AB-12 3"
        // becomes "AB123"; a null cardId throws here.
        cardId = cardId.replaceAll("[^a-zA-Z0-9]+","");
        database = dbHelper.getWritableDatabase();
        byte enabledSeed = (byte) -stringData[34];
        Cursor res = database.query(decodeString((byte) -stringData[34], (short) 352, (byte) -stringData[9]),
                new String[] { decodeString((byte) -stringData[34], (short) (stringDataSeed >>> 1), (byte) stringData[6]),
                        decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) stringData[258]) },
                "card_id = '" + cardId + "'", null, null, null, null);
        try {
            if (res.getCount() > 0) {
                res.moveToFirst();
                String enabled = res.getString(res.getColumnIndex(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) stringData[258])));
                res.close();
                // Only the exact, case-sensitive "TRUE" counts as enabled; a missing row or a
                // thrown exception yields false.
                return enabled.equals("TRUE");
            }
        } catch (Exception e) {
        } finally {
            if (res != null) res.close();
        }
        return false;
    }
    @Override
    public boolean updateCardEnabled(String cardId, boolean recordAll){
        database = dbHelper.getWritableDatabase();
        ContentValues contents = new ContentValues();
        byte enabledSeed = (byte) -stringData[34];
        // Writes the same "TRUE"/"FALSE" strings that isCardEnabled compares against.
        if (recordAll) {
            {
                contents.put(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) stringData[258]), "TRUE");
            }
        } else {
            {
                contents.put(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) stringData[258]), "FALSE");
            }
        }
        // Here cardId is bound unchanged, without the character stripping done in isCardEnabled.
        int result = database.update(decodeString((byte) -stringData[34], (short) 352, (byte) -stringData[9]), contents,
                "card_id = ?", new String[] { String.valueOf(cardId) });
        contents.clear();
        // If no row matches, nothing is inserted and the method returns false.
        if(result < 1){
            return false;
        }
        return true;
    }
}
