/*
 * Keeps one row per card in the SQLite table CARD_PROFILES, keyed by payment instrument id. Each
 * row holds the card type, seven DGI text columns, a block status and an initialisation state.
 * insertCard writes a new card as UNBLOCK and UNINITIALIZED, and setCardStatus and setState change
 * those two columns later. Most methods open the database through the helper and close it again
 * before they return. Deleting a card, deleting all cards or blocking a card also drops or clears
 * that card's token table through SqlCardStore, using the name built by toTokenName.
 */
package com.elteren.sdk.hce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.elteren.common.core.mcbpcards.CardState;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;

import java.util.HashMap;

public class CardDatabase extends SQLiteOpenHelper {

	/**
	 * Name and version handed to SQLiteOpenHelper; raising DB_VERSION makes the helper call
	 * onUpgrade on databases created with an older version.
	 */
	private final static String DB_NAME = "HCE_DB";
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "CARD_PROFILES";
	private final static String COLUMN_PAYMENT_INSTRUMENT_ID = "PAYMENT_INSTRUMENT_ID";

	/**
	 * getCard reads columns by position (0 id, 1 type, 2 to 8 the DGIs), so the column order in
	 * onCreate must stay in step with those indexes.
	 */
	private final static String COLUMN_CARD_TYPE = "CARD_TYPE";
	private final static String COLUMN_DGI_9102 = "DGI_9102";
	private final static String COLUMN_DGI_9103 = "DGI_9103";
	private final static String COLUMN_DGI_9115 = "DGI_9115";
	private final static String COLUMN_DGI_0103 = "DGI_0103";
	private final static String COLUMN_DGI_3001 = "DGI_3001";
	private final static String COLUMN_DGI_0101 = "DGI_0101";
	private final static String COLUMN_DGI_9206 = "DGI_9206";
	private final static String COLUMN_STATUS = "STATUS";
	private final static String COLUMN_STATE = "STATE";
	/**
	 * The card getCard read last. Each getCard call fills and returns a new instance, so a card
	 * loaded earlier keeps its own data.
	 */
	private CardData cardProfile = new CardData();
	/**
	 * Replaced with a new SqlCardStore each time deleteCard, setCardStatus or deleteAll needs the
	 * token table.
	 */
	private SqlCardStore cardSync;
	/**
	 * Kept only so a SqlCardStore can be built for the token tables.
	 */
	Context context = null;

	public CardDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The id is the primary key, so a second insert with the same card number fails. Every
		// column is TEXT, including type, status and state.
		String CREATE_CARD_PROFILES_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ " " + TABLE_NAME + " (" + COLUMN_PAYMENT_INSTRUMENT_ID
				+ " TEXT PRIMARY KEY, " + COLUMN_CARD_TYPE + " TEXT, "
				+ COLUMN_DGI_9102 + " TEXT, " + COLUMN_DGI_9103 + " TEXT, "
				+ COLUMN_DGI_9115 + " TEXT, " + COLUMN_DGI_0103 + " TEXT, "
				+ COLUMN_DGI_3001 + " TEXT, " + COLUMN_DGI_0101 + " TEXT, "
				+ COLUMN_DGI_9206 + " TEXT, " + COLUMN_STATUS + " TEXT, "
				+ COLUMN_STATE + " TEXT);";

		// The helper runs onCreate only when the database file does not exist yet.
		db.execSQL(CREATE_CARD_PROFILES_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int v1, int v2) {

	}

	/**
	 * gets writable db
	 */
	public SQLiteDatabase getWritableDb() {
		// Unlike the other methods, this one leaves the database open; it hands a handle to
		// SqlCardStore.
		return this.getWritableDatabase();
	}

	/**
	 * Inserts the data into the db.
	 * 
	 * @param cardProfile
	 *            the data object
	 * 
	 */
	public void insertCard(CardData cardProfile) {

		ContentValues values = new ContentValues();

		values.put(COLUMN_PAYMENT_INSTRUMENT_ID, cardProfile.getCardNumber());
		// The stored text is "0" followed by the string form of getCardType(). getCard recognises
		// only "01" and "02", so any other text leaves the loaded card type unset.
		values.put(COLUMN_CARD_TYPE, "0" + cardProfile.getCardType());
		// A DGI code with no entry in the map is stored as SQL NULL.
		values.put(COLUMN_DGI_9102,
				cardProfile.dgiValues.get(DgiCode.DGI_9102.getCode()));
		values.put(COLUMN_DGI_9103,
				cardProfile.dgiValues.get(DgiCode.DGI_9103.getCode()));
		values.put(COLUMN_DGI_9115,
				cardProfile.dgiValues.get(DgiCode.DGI_9115.getCode()));
		values.put(COLUMN_DGI_0103,
				cardProfile.dgiValues.get(DgiCode.DGI_0103.getCode()));
		values.put(COLUMN_DGI_3001,
				cardProfile.dgiValues.get(DgiCode.DGI_3001.getCode()));
		values.put(COLUMN_DGI_0101,
				cardProfile.dgiValues.get(DgiCode.DGI_0101.getCode()));
		values.put(COLUMN_DGI_9206,
				cardProfile.dgiValues.get(DgiCode.DGI_9206.getCode()));
		// A new card always starts unblocked and uninitialised, whatever the caller's object
		// holds.
		values.put(COLUMN_STATUS, CardStatus.UNBLOCK.getCardStatus());
		values.put(COLUMN_STATE, CardState.UNINITIALIZED.getValue());
		SQLiteDatabase db = getWritableDatabase();

		// insert returns -1 on failure, such as a duplicate primary key; that failure is thrown to
		// the caller.
		long insertionStatus = db.insert(TABLE_NAME, null, values);

		// The database is closed before the exception leaves the method.
		if (insertionStatus == -1) {
			db.close();
			throw new SQLiteException("Card not inserted.");
		}
		db.close();
	}

	/**
	 * Retrieves the card details corresponding to the given card number from
	 * the database.
	 * 
	 * @param cardNumber
	 *            The card number
	 * @return The retrieved card data object, or null when no row matches
	 * 
	 */
	public CardData getCard(String cardNumber) {
		// A fresh object is used for every call, so data from an earlier read never shows in this
		// result.
		cardProfile = new CardData();
		SQLiteDatabase db = getReadableDatabase();
		HashMap<String, String> dgiValues = new HashMap<String, String>(10);
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_PAYMENT_INSTRUMENT_ID
				+ " = ?", new String[] { cardNumber }, null, null, null, null);
		try {
			if (cursor == null) {
				db.close();
			}

			// When no row matches, null is returned; the finally block still closes the cursor and
			// database.
			if (cursor != null && !cursor.moveToFirst()) {
				return null;
			}

			// The query passes a null projection, so the cursor has all columns in table order and
			// index 0 is the id.
			cardProfile.setCardNumber(cursor.getString(0));

			// card type
			if (cursor.getString(1).equalsIgnoreCase("01")) {
				cardProfile.setCardType(CardType.VISA);
			}
			if (cursor.getString(1).equalsIgnoreCase("02")) {
				cardProfile.setCardType(CardType.MASTER_CARD);
			}

			dgiValues.put(DgiCode.DGI_9102.getCode(), cursor.getString(2));
			dgiValues.put(DgiCode.DGI_9103.getCode(), cursor.getString(3));
			dgiValues.put(DgiCode.DGI_9115.getCode(), cursor.getString(4));
			dgiValues.put(DgiCode.DGI_0103.getCode(), cursor.getString(5));
			dgiValues.put(DgiCode.DGI_3001.getCode(), cursor.getString(6));
			dgiValues.put(DgiCode.DGI_0101.getCode(), cursor.getString(7));
			dgiValues.put(DgiCode.DGI_9206.getCode(), cursor.getString(8));
			cardProfile.setDgiValues(dgiValues);

			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return cardProfile;
	}

	/**
	 * deletes the card row and drops its token table
	 */
	public void deleteCard(String cardNumber) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_NAME, COLUMN_PAYMENT_INSTRUMENT_ID + " = ?",
					new String[] { cardNumber });
		} catch (Exception e) {
			db.close();
		}

		cardSync = new SqlCardStore(getWritableDb(), context);
		// The drop uses the same table name that setCardStatus clears when a card is blocked.
		cardSync.dropTable(toTokenName(cardNumber));
		db.close();

	}

	/**
	 * gets the number of initialized cards
	 */
	public int countInitialized() {
		// Counts the rows whose STATE equals INITIALIZED's value; a null cursor gives 0.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_STATE + " = ?",
				new String[] { CardState.INITIALIZED.getValue() }, null, null, null, null);
		try {
			if (cursor == null) {
				db.close();
				return 0;
			}
			int number = cursor.getCount();
			cursor.close();
			db.close();
			return number;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			};
		}
	}

	/**
	 * get all ids from db
	 */
	public HashMap<Integer, String> getAllIds() {
		// Keys run 0 to count-1 in cursor order, and deleteAll depends on that to loop by index.
		// An empty table gives null, not an empty map.
		HashMap<Integer, String> ids = new HashMap<Integer, String>();

		String SELECT_QUERY = "SELECT " + COLUMN_PAYMENT_INSTRUMENT_ID
				+ " FROM " + TABLE_NAME + ";";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SELECT_QUERY, null);
		if (cursor == null) {
			db.close();
		}
		try {
			if (cursor != null) {
				int count = cursor.getCount();
				if (count == 0) {
					cursor.close();
					db.close();
					return null;

				}
				// moveToFirst positions on the first row so that the loop reads row i at step i.
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					ids.put(i, cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			};
		}

		return ids;
	}

	/**
	 * gets initialized ids
	 */
	public HashMap<Integer, String> getInitializedIds() {
		// Works like getAllIds but keeps only INITIALIZED rows, again returning null when there
		// are none.
		HashMap<Integer, String> ids = new HashMap<Integer, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { COLUMN_PAYMENT_INSTRUMENT_ID }, COLUMN_STATE
						+ " = ?", new String[] { CardState.INITIALIZED.getValue() }, null,
				null, null, null);

		if (cursor == null) {
			db.close();
		}
		try {
			if (cursor != null) {
				int count = cursor.getCount();
				if (count == 0) {
					cursor.close();
					db.close();
					return null;

				}

				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					ids.put(i, cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			};
		}
		return ids;
	}

	/**
	 * Any stored text other than BLOCK's value, compared ignoring case, yields UNBLOCK. With no
	 * matching row, status stays empty text for the comparison.
	 */
	public CardStatus getCardStatus(String cardNumber) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { COLUMN_STATUS }, COLUMN_PAYMENT_INSTRUMENT_ID
						+ " = ?", new String[] { cardNumber }, null, null,
				null, null);

		if (cursor == null) {
			db.close();
		}
		String status = "";
		try {
			if (cursor.moveToFirst()) {
				status = cursor.getString(0);
			}
			if (status.equalsIgnoreCase(CardStatus.BLOCK.getCardStatus())) {
				cursor.close();
				db.close();
				return CardStatus.BLOCK;
			} else {
				cursor.close();
				db.close();
				return CardStatus.UNBLOCK;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * sets block/unblock status; blocking also clears the card's token table
	 * 
	 * @param cardStatus
	 *            BLOCK/UNBLOCK
	 */
	public void setCardStatus(String cardNumber, CardStatus cardStatus) {
		// A parameterised update. An unknown card number updates zero rows without an error, and
		// the affected-row count is not checked.
		String updateStatus = "UPDATE " + TABLE_NAME + " SET " + COLUMN_STATUS
				+ "=? " + "WHERE " + COLUMN_PAYMENT_INSTRUMENT_ID + "=?";
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement statement = db.compileStatement(updateStatus);
		statement.bindString(1, cardStatus.getCardStatus());
		statement.bindString(2, cardNumber);

		try {
			statement.executeUpdateDelete();
			// Blocking empties the card's token table but keeps it, while deleteCard drops it.
			// Unblocking leaves the table as it is.
			if (cardStatus.equals(CardStatus.BLOCK)) {
				cardSync = new SqlCardStore(getWritableDb(), context);
				cardSync.clearTable(toTokenName(cardNumber));
			}
		} catch (Exception e) {
			db.close();
		}
		
		db.close();
	}

	/**
	 * changes the payment instrument id to the token table name: prefixed
	 * with an underscore, dots removed
	 */
	public String toTokenName(String cardNumber) {
		// Example: "1234.5678" becomes "_12345678".
		return "_" + cardNumber.replace(".", "");
	}

	/**
	 * Only a value matching UNINITIALIZED, ignoring case, yields UNINITIALIZED. Any other stored
	 * value gives INITIALIZED, and with no matching row the empty text is compared.
	 */
	public CardState getState(String cardNumber) {

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_STATE },
				COLUMN_PAYMENT_INSTRUMENT_ID + " = ?",
				new String[] { cardNumber }, null, null, null, null);

		try {
			if (cursor == null) {
				db.close();
			}
			String status = "";
			if (cursor.moveToFirst()) {
				status = cursor.getString(0);
			}
			if (status.equalsIgnoreCase(CardState.UNINITIALIZED
					.getValue())) {
				cursor.close();
				db.close();
				return CardState.UNINITIALIZED;
			} else {

				cursor.close();
				db.close();
				return CardState.INITIALIZED;

			}
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * set init/uninitialized state
	 * 
	 * @param balanceToSet
	 *            the state to store
	 */
	public void setState(String cardNumber, CardState balanceToSet) {
		// balanceToSet is the new state; its getValue text goes into the STATE column of the
		// matching row.
		String updateBalance = "UPDATE " + TABLE_NAME + " SET " + COLUMN_STATE
				+ "=? " + " WHERE " + COLUMN_PAYMENT_INSTRUMENT_ID + "=?;";

		SQLiteDatabase db = getWritableDatabase();
		try {
			SQLiteStatement statement = db.compileStatement(updateBalance);
			statement.bindString(1, balanceToSet.getValue());
			statement.bindString(2, cardNumber);
			statement.executeUpdateDelete();
		} catch (Exception e) {
			db.close();
		}

		db.close();
	}

	/**
	 * Each card's token table is dropped first, then every row is removed. The id list is read
	 * before anything is deleted.
	 */
	public void deleteAll() {
		HashMap<Integer, String> ids = getAllIds();
		// With no card at all there is nothing to drop or delete.
		if (ids == null) {
			return;
		}
		cardSync = new SqlCardStore(getWritableDb(), context);
		// Indexes 0 to size-1 are exactly the keys getAllIds filled in.
		for (int i = 0; i < ids.size(); i++) {
			cardSync.dropTable(toTokenName(ids.get(i)));
		}
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_NAME, null, null);
		db.close();

	}

}
