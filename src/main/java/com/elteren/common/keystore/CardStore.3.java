package com.elteren.common.keystore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import com.elteren.common.core.lde.InitLDEReturnCodes;
import com.elteren.common.core.lde.LDEInitParams;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.ApduCodec;

/**
 * Keeps the LDE initialization data in SQLite.
 */
public class CardStore implements CardRepository {

    private static String cachedText;
    private final Crypto cryptoProvider;
    private CardDbHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    String keystoreName = "comviva.keystore";
    static int sharedState;
    private static int switchIndex;
    private static int flowState;
    private static byte[] cipherTable;
    private static int maskSeed;

    // Builds the storage key from the digested device id, a fixed value and the stored random bytes.
    private ApduCommand createKeyBlob() {
        byte prefsNameSeed = cipherTable[22];
        SharedPreferences preferences = this.context.getSharedPreferences(
                decodeString(prefsNameSeed, (short) (prefsNameSeed | 0x193), cipherTable[42]), 0);
        ApduCodec codec = ApduCodec.getInstance();
        if (preferences.getInt("z", 0) == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            // The 16 random bytes are saved as hex, so the derived key differs per install even on
            // the same device.
            editor.putString("storage", this.cryptoProvider.generateRandom(16).getHexString());
            editor.putInt("key_created", 1);
            editor.commit();
        }
        ApduCommand keyBlob = codec.fromBytes(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 16);
        String deviceId = ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId();
        // A live device id always wins; the saved copy is only a fallback and is written once,
        // when none is saved yet.
        if (deviceId == null) {
            deviceId = preferences.getString("deviceID", null);
        } else if (preferences.getString("deviceID", null) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("deviceID", deviceId);
            editor.commit();
        }
        ApduCommand deviceKey = codec.fromString(deviceId);
        try {
            ApduCommand blob = this.cryptoProvider.digest(deviceKey);
            ApduCommand stored = codec.fromHexString(preferences.getString("storage", ""));
            // The buffer is sized to the exact sum of its three parts, e.g. a 32-byte digest, 16
            // fixed bytes and 16 stored bytes give 64.
            int length = blob.getLength() + keyBlob.getLength() + stored.getLength();
            ApduCommand aggregated = ApduCodec.getInstance().allocate(length);
            aggregated.append(blob);
            aggregated.append(keyBlob);
            aggregated.append(stored);
            ApduCommand encrypted = this.cryptoProvider.digest(aggregated);
            // The intermediate buffers are wiped before returning; only the final digest leaves
            // the method.
            keyBlob.clear();
            aggregated.clear();
            return encrypted;
        } catch (MMPPCryptoException e) {
            // A crypto failure yields null instead of a key, so callers must handle a null result.
            return null;
        }
    }

    @Override
    public InitLDEReturnCodes initialize(LDEInitParams params) {
        try {
            this.database = this.dbHelper.getWritableDatabase();
            ContentValues row = new ContentValues();
            byte idSeed = (byte) -cipherTable[34];
            row.put(decodeString(idSeed, (short) (idSeed | 0xa8), cipherTable[18]), params.getCmsmpaId().getBytes());
            row.put(decodeString((byte) -cipherTable[13], (short) 183, cipherTable[52]), LDEState.INITIALIZED.name());
            byte urlSeed = (byte) 37;
            row.put(decodeString(urlSeed, (short) (urlSeed | 0x18), cipherTable[167]), params.getUrlRm());
            // The confidentiality and MAC keys are stored only in encrypted form.
            row.put(decodeString((byte) (maskSeed & 0x38), (short) (cipherTable[0] + 1), cipherTable[175]),
                    encryptCard(params.getMobileKeys().getConfKey()).getBytes());
            byte macSeed = (byte) (maskSeed & 0x38);
            row.put(decodeString(macSeed, (short) (macSeed | 0x11f), cipherTable[10]),
                    encryptCard(params.getMobileKeys().getMacKey()).getBytes());
            String tableName = decodeString(cipherTable[381], (short) 299, (byte) -cipherTable[37]);
            byte columnSeed = (byte) -cipherTable[34];
            // Only the id column is read, just to learn whether a row already exists.
            String[] columns = new String[]{decodeString(columnSeed, (short) (columnSeed | 0xa8), cipherTable[18])};
            Cursor cursor = this.database.query(tableName, columns, null, null, null, null, null, null);
            try {
                // An existing row is overwritten, otherwise a new one is added.
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // With no where clause the update rewrites every row, so the table is kept to
                    // a single row.
                    this.database.update(tableName, row, null, null);
                } else {
                    this.database.insert(tableName, null, row);
                }
                if (cursor != null) {
                    cursor.close();
                }
                row.clear();
            } catch (Exception ex) {
                // A failed write is not reported; initialization still returns OK.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return InitLDEReturnCodes.OK;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}
