package com.elteren.common.keystore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.Provision_DC_CP_Result;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.data.MobileKeys;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardType;
import com.elteren.mobile_api.bytes.ByteArray;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import javax.crypto.SecretKey;

/**
 * Card data sits in one SQLite table, and the methods here read only its first row.
 */
public class CardStore implements CardRepository {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    KeyStoreHelper keyStoreHelper;
    String keyStoreName = "comviva.keystore";
    String keyAlias = "mySecretKey";
    static int status;
    SecretKey secretKey = null;
    private static int switchIndex;
    private static int flowState;
    private static byte[] cipherTable;
    private static int maskBits;

    @Override
    public LDEState getState() {
        LDEState lDEState = LDEState.UNINITIALIZED;
        database = dbHelper.getWritableDatabase();
        // Table and column names are decoded at runtime
        byte idColumnKey = (byte) -cipherTable[34];
        Cursor query = database.query(decodeString((byte) cipherTable[381], (short) 299, (byte) -cipherTable[37]),
                new String[]{decodeString(idColumnKey, (short) (idColumnKey | 0xa8), (byte) cipherTable[18]),
                        decodeString((byte) -cipherTable[13], (short) 183, (byte) cipherTable[52])},
                null, null, null, null, null, null);
        try {
            if (query != null && query.getCount() != 0) {
                query.moveToFirst();
                // A null or unknown stored name makes valueOf throw. The catch below swallows
                // that, so an empty table, a missing column or a bad value all give UNINITIALIZED.
                lDEState = LDEState.valueOf(query.getString(query.getColumnIndex(decodeString((byte) -cipherTable[13],
                        (short) 183, (byte) cipherTable[52]))));
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return lDEState;
    }

    @Override
    public void loadMobileKeys(CardSecrets cardSecrets) {
        database = dbHelper.getWritableDatabase();
        // Table and column names are decoded at runtime
        String[] columns = new String[5];
        byte idColumnKey = (byte) -cipherTable[34];
        columns[0] = decodeString(idColumnKey, (short) (idColumnKey | 0xa8), (byte) cipherTable[18]);
        columns[1] = decodeString((byte) -cipherTable[13], (short) 183, (byte) cipherTable[52]);
        byte nameColumnKey = (byte) 37;
        columns[2] = decodeString(nameColumnKey, (short) (nameColumnKey | 0x18), (byte) cipherTable[167]);
        columns[3] = decodeString((byte) (maskBits & 0x38), (short) (cipherTable[0] + 1), (byte) cipherTable[175]);
        byte keyColumnKey = (byte) (maskBits & 0x38);
        columns[4] = decodeString(keyColumnKey, (short) (keyColumnKey | 0x11f), (byte) cipherTable[10]);
        Cursor query = database.query(decodeString((byte) cipherTable[381], (short) 299, (byte) -cipherTable[37]),
                columns, null, null, null, null, null, null);
        try {
            if (query != null && query.getCount() != 0) {
                query.moveToFirst();
                // With a null cardSecrets the row is still queried, but nothing is set.
                if (cardSecrets != null) {
                    byte b4 = (byte) -cipherTable[34];
                    cardSecrets.setToken(new DefaultByteArrayImpl(query.getBlob(query.getColumnIndex(decodeString(b4,
                            (short) (b4 | 0xa8), (byte) cipherTable[18])))));
                    byte b5 = (byte) 37;
                    cardSecrets.setCardIdentifier(query.getString(query.getColumnIndex(decodeString(b5,
                            (short) (b5 | 0x18), (byte) cipherTable[167]))));
                    // Each key blob goes through decryptCard before use. If a lookup or decryption
                    // throws, the exception is swallowed and cardSecrets keeps the token and
                    // identifier already set, without keys.
                    ByteArray firstKey = decryptCard(new DefaultByteArrayImpl(query.getBlob(query.getColumnIndex(decodeString(
                            (byte) (maskBits & 0x38), (short) (cipherTable[0] + 1), (byte) cipherTable[175])))));
                    byte b6 = (byte) (maskBits & 0x38);
                    // The first MobileKeys argument comes from the column read just above, and the
                    // second from this column.
                    cardSecrets.setKeys(new MobileKeys(firstKey,
                            decryptCard(new DefaultByteArrayImpl(query.getBlob(query.getColumnIndex(decodeString(b6,
                                    (short) (b6 | 0x11f), (byte) cipherTable[10])))))));
                }
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            if (query != null) {
                query.close();
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    @Override
    public Provision_DC_CP_Result provision(String str, CardType cardType, ByteArray byteArray) throws MMPPCryptoException {
        return provisionInternal(str, cardType, byteArray, false);
    }

    @Override
    public Provision_DC_CP_Result provisionWithoutCard(String str) throws MMPPCryptoException {
        // Provisioning without a card passes no card type or data and sets the final flag to true.
        // provision passes both and sets it to false.
        return provisionInternal(str, null, null, true);
    }
}
