package com.elteren.common.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import com.elteren.common.core.lde.Provision_DC_CP_Result;
import com.elteren.common.core.mcbpcards.CardState;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardType;
import com.elteren.mobile_api.bytes.ApduCommand;
import app.whitebox.ByteUtils;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import java.lang.reflect.Constructor;
import javax.crypto.SecretKey;

/**
 * Implements the CardRepository interface using SQLiteDatabase to persist the data
 */
public class CardStore implements CardRepository {

	// column used in the where clauses
	private static final String COL_CARD_ID = "card_id";

	private static byte[] cipherTable;
	private static int flowState;
	private static int switchIndex;
	private SQLiteDatabase database;

	private CardDbHelper dbHelper;

    TextCodec codec;
	private static int maskBits;
    private static String ENCRYPTED_PASSWORD;
    private static String CONFIG_KEY_B;
    private final Crypto cryptoProvider;
	private static short[] lookupShorts;

	String keystoreName = "comviva.keystore";
	SecretKey secretKey = null;
    private Provision_DC_CP_Result provisionInternal(final String cardIdentifier, final CardType cardTypeKind, final ApduCommand record, final boolean isUpdate) throws MMPPCryptoException {
		database = dbHelper.getWritableDatabase();
        String secureData = null;
        // Only a fresh provisioning (isUpdate false) seals the record. An update leaves secureData
        // null, so the sealed column keeps its stored value.
        int branchFlag = isUpdate ? 99 : 23;
        while (true) {
            switch (branchFlag) {
                case 23:
                    ApduCommand memoryCopy;
                    try {
                        // Sealing works on a copy because the same record is encrypted again by
                        // encryptCard further down.
                        memoryCopy = record.clone();
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                    ApduCommand encryptedStub = cryptoProvider.sealCommand(memoryCopy);
                    secureData = encryptedStub.getHexString();
                    break;
                case 99:
                    break;
                default:
            }
            break;
        }
		SQLiteQueryBuilder sqLiteBuilder = new SQLiteQueryBuilder();

		sqLiteBuilder.setTables(revealString((byte) -cipherTable[34], (short) (350 + 2), (byte) -cipherTable[9]));
		sqLiteBuilder.appendWhere(COL_CARD_ID + " = ");
		sqLiteBuilder.appendWhereEscapeString(cardIdentifier);
		Cursor cursor = null;

		ContentValues entry = null;

		try {

            entry = new ContentValues();
			entry.put(revealString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]), cardIdentifier);

			// the sealed card data is only stored when there is some
			if (secureData != null && secureData.length() > 0) {
				byte columnSeed = (byte) -cipherTable[34];
				entry.put(revealString(columnSeed, (short) (columnSeed | 0x169), (byte) cipherTable[167]), secureData);
			}

			if (isUpdate) {
				entry.put(revealString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), CardState.INITIALIZED.name());
			}
			else {

				ApduCommand cmd = encryptCard(record);
				entry.put(revealString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]), cmd.getBytes());
				entry.put(revealString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), CardState.UNINITIALIZED.name());
				entry.put(revealString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18]), cardTypeKind.getCardType());
			}

			// the flag column starts as FALSE
			byte flagSeed = (byte) -cipherTable[34];
			entry.put(revealString(flagSeed, (short) (flagSeed | 0x88), (byte) cipherTable[258]), "FALSE");
			// The builder's where clause already limits the query to this card id, so an empty
			// result means this card has no row yet. A null cursor is treated the same way and
			// leads to an insert.
			cursor = sqLiteBuilder.query(database, new String[] { revealString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]) }, null, null, null, null,
					null, null);
			boolean tableEmpty = true;
			if (cursor != null) {
				if (cursor.getCount() == 0)
					tableEmpty = true;
				else
					tableEmpty = false;
			}
			if (tableEmpty) {
				// no row for this card yet
				database.insert(revealString((byte) -cipherTable[34], (short) (0x160), (byte) -cipherTable[9]), null, entry);
				// An insert always reports OK_DC_CREATED, even when isUpdate is true. The row
				// count returned by insert and update is never checked.
				return Provision_DC_CP_Result.OK_DC_CREATED;
			}
			// update the row of this card
			database.update(revealString((byte) -cipherTable[34], (short) (0x160), (byte) -cipherTable[9]), entry, COL_CARD_ID + " = ?", new String[] { cardIdentifier });
			// When a row already exists, an update reports activation and a fresh provisioning
			// reports an update.
			if (isUpdate)
			{
				return Provision_DC_CP_Result.OK_DC_CP_ACTIVATED;
			}
			else
			{
				return Provision_DC_CP_Result.OK_DC_CP_UPDATED;
			}

		} catch (Exception e) {
			// Any Exception, including those rethrown through sneakyThrow, becomes
			// ERROR_INVALID_DC_CP. Errors still propagate.
			return Provision_DC_CP_Result.ERROR_INVALID_DC_CP;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			entry.clear();
		}
	}

	private ApduCommand encryptCard(ApduCommand record)
    {
        try {
            // The pipeline is transform in the true direction, then hex, then codec bytes.
            // decryptCard undoes it in reverse with the false direction, so both must change
            // together.
            byte[] encoded = cryptoProvider.transform(record.getBytes(), secretKey, true);
            String hex = ByteUtils.formatHex(encoded);
            byte[] textBytes = codec.toBytes(hex);

            // the record type is loaded by reflection
            try {
                Class <?> target = ReflectionLoader.loadClass(decodeChars((byte)0,(byte)0,(byte)0000000));
                Constructor ctor = target.getDeclaredConstructor(new Class<?>[]{byte[].class});
                Object[] args = new Object[]{textBytes};
                return  (ApduCommand)ctor.newInstance(args);

            }  catch (Throwable e)    {
                // Reflective calls wrap the constructor's own exception, so its cause is what gets
                // rethrown.
                throw e.getCause();

            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
     }

	private String encodeString(String value)
	{
		return ByteUtils.formatHex(codec.toBytes(value));
	}

    private ApduCommand decryptCard(ApduCommand encrypted)
    {
        try {
            // The stored bytes decode through codec to a hex string, which is then parsed back to
            // the transformed bytes.
            String hexString = codec.toText(encrypted.getBytes());
            byte[] recordBytes = ByteUtils.parseHexString(hexString);
            byte[] clearText = cryptoProvider.transform(recordBytes, secretKey, false);

            // the record type is loaded by reflection
            try {
                Class <?> target = ReflectionLoader.loadClass(decodeChars((byte)0,(byte)0,(byte)0000000));
                Constructor ctor = target.getDeclaredConstructor(new Class<?>[]{byte[].class});
                Object[] args = new Object[]{clearText};
                return  (ApduCommand)ctor.newInstance(args);

            }  catch (Throwable e)    {
                throw e.getCause();

            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
	private String decodeString(String value)
	{
		// The codec text is itself hex, so two hex layers are removed before building the String
		// with the default charset.
		String decoded = codec.toText(ByteUtils.parseHexString(value));
		return new String(ByteUtils.parseHexString(decoded));
	}
}
