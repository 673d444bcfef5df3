/*
 * Stores, reads and deletes encrypted payment tokens, using one SQLite table per payment
 * instrument named by getTableName. storeToken joins the ATC, key and account fields with
 * underscores, encrypts the text with TextCodec and saves it hex-encoded next to the numeric ATC
 * and the PIN flag. getToken reverses this for the table's first row. deleteTokens clears the
 * table and marks the card blocked in CardDatabase.
 */
package com.elteren.sdk.hce;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.elteren.common.database.CardStatus;
import com.elteren.common.keystore.TextCodec;

import org.json.simple.JSONObject;

public class TokenManager {

    private transient SqlCardStore sqlLite;
    /**
     * A single TokenInfo reused by every getToken call, so a token already returned changes when
     * getToken runs again on this manager.
     */
    private transient TokenInfo tokenValues;
    private transient CardDatabase cardHandler;
    private static final String CLASSNAME = "TokenManager";
    private transient TextCodec wbc;

    public TokenManager(Context ctx) {
        cardHandler = new CardDatabase(ctx);
        sqlLite = new SqlCardStore(cardHandler.getWritableDb(), ctx);
        wbc = TextCodec.getInstance(ctx);
        tokenValues = new TokenInfo();
    }

    public void createTable(String paymentInstrumentId) {
        sqlLite.createTable(getTableName(paymentInstrumentId));
    }

    public void storeToken(JSONObject data, String payment_instrument_id) {
        ByteUtils.logDebug("storeToken : ", "payment Instrument ID : " + payment_instrument_id);
        String tableName = getTableName(payment_instrument_id);
        ByteUtils.logDebug("storeToken", "table name :" + tableName);
        try {
            String pin = (String) data.get("pinRequired");
            // The ATC is hex text, so "001A" becomes 26 for the numeric column while the record
            // keeps the original text; a missing or non-hex ATC throws NumberFormatException.
            int atc = Integer.parseInt((String) data.get("ATC"), 16);
            // This underscore-joined text is what getToken later decrypts and passes to
            // TokenInfo.parseToken; a missing field is written as the text "null".
            String record = (String) data.get("ATC") + "_" + (String) data.get("tokenLuk") + "_" + (String) data.get("accountParameter");
            sqlLite.insertRecord(atc, pin, ByteUtils.toHex(wbc.encrypt(record)), tableName);
        } catch (NumberFormatException e) {
            // Both catch blocks log a message built by decodeString plus the exception, then
            // rethrow the same exception so callers still see the original failure.
            byte start = ENCODED_DATA[11];
            byte next = (byte) (start + 1);
            ByteUtils.logDebug("TokenManager", decodeString(start, next, next).intern() + e);
            throw e;

        } catch (SQLiteException e) {
            byte start = ENCODED_DATA[11];
            byte next = (byte) (start + 1);
            ByteUtils.logDebug("TokenManager", decodeString(start, next, next).intern() + e);
            throw e;

        }

    }

    public TokenInfo[] getTokens(String payment_instrument_id) {
        String tableName = getTableName(payment_instrument_id);
        return sqlLite.getAllRecords(tableName);
    }

    public TokenInfo getToken(String payment_instrument_id) {
        String tableName = getTableName(payment_instrument_id);
        // Row columns are used as a sequence number in decimal, an IV string, and the hex of the
        // encrypted record.
        String[] token = sqlLite.getFirstRow(tableName);
        ByteUtils.logDebug("TokenManager", "Token: " + token[0] + token[1]);
        tokenValues.setSequenceNumber(Integer.parseInt(token[0]));
        tokenValues.setTokenIv(token[1]);
        tokenValues.parseToken(wbc.decrypt(ByteUtils.hexToBytes(token[2])));
        return tokenValues;
    }

    public void deleteToken(int sequenceNumber, String payment_instrument_id) throws CardNotFoundException, TokenNotFoundException {
        sqlLite.assertTableExists(getTableName(payment_instrument_id));
        sqlLite.deleteRecord(sequenceNumber, getTableName(payment_instrument_id));
    }

    public void deleteToken(String atc, String payment_instrument_id) throws CardNotFoundException, TokenNotFoundException {
        sqlLite.assertTableExists(getTableName(payment_instrument_id));
        // Unlike the int overload, this one takes the ATC as hex text, so "0010" deletes sequence
        // number 16; both overloads check that the table exists before deleting.
        int sequenceNumber = Integer.parseInt(atc, 16);
        sqlLite.deleteRecord(sequenceNumber, getTableName(payment_instrument_id));
    }

    public String getTableName(String payment_instrument_id) {
        ByteUtils.logDebug("getTableName : ", "payment Instrument ID : " + payment_instrument_id);
        // Dots are removed and an underscore is put in front, so "a.b.1" becomes "_ab1"; ids that
        // differ only in where the dots are, such as "ab.c" and "a.bc", map to the same table.
        return "_" + payment_instrument_id.replace(".", "");
    }

    /**
     * Method used to check the number of Tokens stored in the DB
     *
     * @return count in int for the rows_in_table
     */
    public int getTokenCount(String payment_instrument_id) {
        String tableName = getTableName(payment_instrument_id);
        return sqlLite.countRows(tableName);
    }

    /**
     * Returns false only when clearing or the status update throws SQLiteException; other
     * exceptions propagate. The card is marked blocked only after the table clear succeeds.
     */
    public boolean deleteTokens(String paymentInstrumentId) {
        try {
            sqlLite.clearTable(getTableName(paymentInstrumentId));
            cardHandler.setCardStatus(paymentInstrumentId, CardStatus.BLOCK);
            ByteUtils.logDebug("All Tokens Deleted...", "All Tokens Deleted...");
        } catch (SQLiteException e) {
            byte start = ENCODED_DATA[11];
            byte next = (byte) (start + 1);
            ByteUtils.logDebug("TokenManager", decodeString(start, next, next).intern() + e);
            return false;
        }
        return true;
    }

    // Rebuilds an obfuscated string: every byte is the previous one plus the next entry of ENCODED_DATA
    private static String decodeString(int objectNum, int callerID, int offset) {
        // The output length is 3*offset+11 and the first byte is 3*callerID+69. The additions read
        // ENCODED_DATA from index objectNum+5 onward, one entry per later byte, and each sum keeps
        // only its low 8 bits. The bytes become chars through the String(byte[], int hibyte)
        // constructor with a high byte of 0.
        byte[] data = ENCODED_DATA;
        int length = 3 * offset + 11;
        int index = objectNum + 4;
        int value = 3 * callerID + 69;
        byte[] object = new byte[length];
        int lastPosition = length - 1;
        int position = 0;
        while (true) {
            object[position] = (byte) value;
            if (position == lastPosition) {
                break;
            }
            index++;
            int previous = value;
            int delta = data[index];
            position++;
            value = previous + delta;
        }
        return new String(object, 0);
    }

    private static final byte[] ENCODED_DATA = {
            0x10, (byte) 0x91, 0x0d, (byte) 0xf3, 0x33, (byte) 0xeb, 0x02, 0x0b,
            0x04, (byte) 0xf5, 0x06, (byte) 0xff, (byte) 0xcc, (byte) 0xe6
    };
    private static int seed = 0x70;
}
