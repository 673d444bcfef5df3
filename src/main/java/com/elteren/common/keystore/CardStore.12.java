package com.elteren.common.keystore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.cms.CmsGateway;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.internal.reflect.loader.ReflectionLoader;
import javax.crypto.SecretKey;

/**
 * Class stores card information in an SQLite database
 */
public class CardStore implements CardRepository {

	String keystoreName = "comviva.keystore";

	private static String SALT_COLUMN_NAME;

	private static String cardIdColumn;

	static int counter;

	SecretKey secretKey = null;

	/** Counters stepped by the control flow */
	private static int flowCounter;
	private static int flowState;

	private SQLiteDatabase database;
	private CardDbHelper dbHelper;

	/** Tables used to decode the encoded strings */
	private static byte[] stringTable;
	private static short[] charTable;
	private static int stringSeed;

	/**
	 * Get card id by card hash
	 */
	@Override
	public String getCardIdByHash(ApduCommand command) {
		String cardId = "";
		// Everything except ASCII letters and digits is stripped, so no quote can end the literal
		// in the where clause below; "AB-CD" is looked up as "ABCD".
		String cardHash = command.getHexString().replaceAll("[^a-zA-Z0-9]+", "");

		try {
			database = dbHelper.getWritableDatabase();
			// look up the card row by its hash
			Cursor result = database.query(
					decodeString((byte) -stringTable[34], (short) 352, (byte) -stringTable[9]),
					new String[] {
							decodeString((byte) -stringTable[34], (short) (stringSeed >>> 1), (byte) stringTable[6]),
							decodeString((byte) -stringTable[34], (short) 142, (byte) stringTable[167]),
							decodeString((byte) -stringTable[34], (short) stringTable[30], (byte) stringTable[167]) },
					"card_hash = '" + cardHash + "'", null, null, null, null);

			try {
				// Only the first matching row is read; any others are ignored. With no match the
				// empty string is returned.
				if (result.getCount() > 0) {
					result.moveToFirst();
					cardId = result.getString(result.getColumnIndex(
							decodeString((byte) -stringTable[34], (short) (stringSeed >>> 1), (byte) stringTable[6])));
				}
				if (result != null) {
					result.close();
				}
			} catch (Exception exception) {
				// read errors are ignored and the default value is returned
				if (result != null) {
					result.close();
				}
			} finally {
				if (result != null) {
					result.close();
				}
			}

		} catch (Exception exception) {
			// Failures opening or querying the database reach the caller; only errors while
			// reading the cursor are swallowed.
			throw exception;
		}
		return cardId;
	}

	/**
	 * Get card hash by card id
	 */
	@Override
	public String getCardHashById(String cardId) {
		// Stripped the same way as the hash, so the id matches only as letters and digits inside
		// the quoted literal.
		cardId = cardId.replaceAll("[^a-zA-Z0-9]+", "");
		String cardHash = "";
		try {
			
			/*Opening the database*/
			database = dbHelper.getWritableDatabase();
			Cursor result = database.query(
										    decodeString((byte) -stringTable[34], (short) 352, (byte) -stringTable[9]), 
											new String[]{ decodeString((byte) -stringTable[34], (short) ((byte) -stringTable[34] | 0x169), (byte) stringTable[167]), 
														   decodeString((byte) -stringTable[34], (short) 142, (byte) stringTable[167]), 
														   decodeString((byte) -stringTable[34], (short) stringTable[30], (byte) stringTable[167])}, 
										    "card_id = '" + cardId + "'", null, null, null, null);
			try {
				if (result.getCount() > 0) {
					result.moveToFirst();
					cardHash = result.getString(result.getColumnIndex(
										decodeString((byte) -stringTable[34], (short) ((byte) -stringTable[34] | 0x169), (byte) stringTable[167])));
				}
				if (result != null) {
					result.close();
				}
			} catch (Exception exception) {
				// read errors are ignored and the default value is returned
				if (result != null) {
					result.close();
				}
			} finally {
				if (result != null) {
					result.close();
				}
			}
		} catch (Exception exception) {
			throw exception;
		}
		return cardHash;
	}

	/**
	 * Load card profile
	 */
	@Override
	public DC_CP getCardProfile(String cardId) {
		cardId = cardId.replaceAll("[^a-zA-Z0-9]+", ""); // remove all
															// supplementary
															// characters
		DC_CP cardProfile = null;
		Cursor queryResult = null;
		try {

			database = dbHelper.getWritableDatabase();
			// get profile byte array
			queryResult = database.query(
					decodeString((byte) -stringTable[34], (short) 352, (byte) -stringTable[9]),
					new String[] {
							decodeString((byte) -stringTable[34], (short) ((byte) -stringTable[34] | 0x169), (byte) stringTable[167]),
							decodeString((byte) -stringTable[34], (short) 142, (byte) stringTable[167]),
							decodeString((byte) -stringTable[34], (short) stringTable[30], (byte) stringTable[167]) },
					"card_id = '" + cardId + "'", null, null, null,
					null);

			try {
				// With no matching row the profile stays null.
				if (queryResult.getCount() > 0) {
					queryResult.moveToFirst();
					byte[] cardProfileBuffer = queryResult
							.getBlob(queryResult.getColumnIndex(decodeString(
									(byte) -stringTable[34], (short) 142, (byte) stringTable[167])));

					// Wrapping the stored bytes through a constructor found by reflection
					ApduCommand storedProfile;
					try {					
						
						Object[] x = { cardProfileBuffer };
						// The stored blob is wrapped in the class resolved here through its byte[]
						// constructor before it is decrypted.
						storedProfile = (ApduCommand) ReflectionLoader.resolveClass(decodeChars((byte) 0, (byte) 0, (byte) 0))
								.getDeclaredConstructor(byte[].class).newInstance(x);
						
					} catch (Throwable ex) {
						// The cause is passed on, not the reflection wrapper. Whatever the inner
						// catch below receives leaves the profile null.
						throw rethrow(ex.getCause());
					}
					
					// The blob is stored encrypted, so it must be decrypted before the gateway can
					// parse it.
					ApduCommand cardProfileBytes = decryptCard(storedProfile);					

					cardProfile = CmsGateway.getInstance()
							.loadCardProfile(cardProfileBytes);
				}
				if (queryResult != null) {
					queryResult.close();
				}
			} catch (Exception exception) {
				// read errors are ignored and the default value is returned
				if (queryResult != null) {
					queryResult.close();
				}
			} finally {
				if (queryResult != null) {
					queryResult.close();
				}
			}

		} catch (Exception exception) {
			throw exception;
		}

		// Null when no row exists or when wrapping, decrypting or parsing fails.
		return cardProfile;
	}

}
