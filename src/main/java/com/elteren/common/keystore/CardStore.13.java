package com.elteren.common.keystore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.elteren.common.cms.CmsGateway;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.runtime.reflect.loader.ReflectionLoader;
import java.util.Map;
import javax.crypto.SecretKey;

public class CardStore implements CardRepository {

	private static String CONFIG_KEY_B;
	private static String IV_COLUMN_NAME;
	private static String DATA_TABLE_NAME;
	private static String ITERATION_COUNT_COLUMN;
	private static String ENCRYPTED_PASSWORD;

	/**
	 * db reference
	 */
	private CardDbHelper dbHelper;

	private SQLiteDatabase database;
	String keystoreName = "comviva.keystore";
	static int counter;
	SecretKey secretKey = null;

	private static int index;
	private static int mask2;
	private static byte cipherTable[];
	private static int mask;
	private static short sum2[];
	private static int sum1;

	protected class CardDbHelper extends SQLiteOpenHelper {

		/**
		 * tables creation query
		 */
		private static final String CREATE_CARD_PROFILES_TABLE = "CREATE TABLE card_profiles_list (card_id TEXT, card_hash TEXT, cardstate TEXT, cardtype TEXT, carddisplaystatus TEXT, card_data BLOB ); ";

		private static final String CREATE_SUK_TABLE = "CREATE TABLE suk_list (suk_id TEXT, suk_info BLOB, suk_cl_umd BLOB, suk_cl_md BLOB, suk_rp_umd BLOB, suk_rp_md BLOB, idn BLOB, atc BLOB, hash TEXT, internal_counter INTEGER PRIMARY KEY AUTOINCREMENT ); ";

		private static final String CREATE_DEFAULT_CARDS_TABLE = "CREATE TABLE default_cards_list (default_cl TEXT, default_ct TEXT ); ";

		private static final String CREATE_CARD_TRANSACTION_TABLE = "CREATE TABLE card_transaction_list (card_id TEXT, time_stamp INTEGER, trans_log BLOB ); ";

		/**
		 * key store created table
		 */
		private static final String CREATE_KEY_STORE_TABLE = "CREATE TABLE key_store (keystore_password TEXT, key_password TEXT ); ";

		/**
		 * constructor of database class
		 * @param context
		 * @param cardDBname db name
		 */
		public CardDbHelper(Context context, String cardDBname) {
			// Version 3 matches the schema built in onCreate. Raising it makes existing installs
			// go through onUpgrade.
			super(context, cardDBname, null, 3);
		}

		/**
		 * overriding to create tables
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			// Fresh installs get idleModeConfig here, so onCreate and the version 3 upgrade must
			// keep the same column definition.
			database.execSQL(new StringBuilder()
					.append("CREATE TABLE environment_container (cmsmpaid BLOB, lde_initialized String NOT NULL, remoteurl TEXT , initurl TEXT , mpafgp TEXT , alcd TEXT , mobilekey_conf BLOB , mobilekey_mac BLOB , mno TEXT , latitude DOUBLE , longitude DOUBLE , apptoken TEXT , pulltokenthreshold TEXT")
					.append(", idleModeConfig INTEGER DEFAULT 0);").toString());
			database.execSQL(CREATE_CARD_PROFILES_TABLE);
			database.execSQL(CREATE_SUK_TABLE);
			database.execSQL(CREATE_CARD_TRANSACTION_TABLE);
			database.execSQL(CREATE_DEFAULT_CARDS_TABLE);
			database.execSQL(CREATE_KEY_STORE_TABLE);

		}

		/**
		 * overriding to upgrade database version
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

			// Databases created before version 2 lack default_cards_list. Errors are swallowed so
			// the later step still runs.
			if(oldVersion < 2){
				try{
					database.execSQL(CREATE_DEFAULT_CARDS_TABLE);
				}catch(Exception exp){}
			}
			// SQLiteOpenHelper calls this only when the stored version is below 3, and newVersion
			// is always 3 here, so the column add runs on every upgrade. An error from a column
			// that already exists is swallowed.
			if(newVersion >= 3){
				try{
					database.execSQL("ALTER TABLE environment_container ADD COLUMN idleModeConfig INTEGER DEFAULT 0;");
				}catch(Exception exp){}
			}
		}
	}

	/**
	 * overriding to get card layout info
	 */
	@Override
	public byte[] getCardLayout(String cardId) {
		try {
		DC_CP retVal = null;
		String string = cardId;
    	// Only letters and digits are kept before the id is placed inside the quoted where clause,
    	// so "ab-12'x" becomes "ab12x".
    	string = string.replaceAll("[^a-zA-Z0-9]+", "");
		database =dbHelper.getWritableDatabase();
		byte columnSeed = (byte) -cipherTable[34];
		Cursor query = database.query(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
				 new String[]{decodeString(columnSeed, (short) (columnSeed | 0x169), (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])}, "card_id = '" + string + "'"
				 , null, null, null, null);
		// Any exception while reading or converting the row is swallowed, leaving retVal null.
		try{
			if(query.getCount()>0) {
				query.moveToFirst();

				byte[] blob=query.getBlob(query.getColumnIndex(decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167])));

                /**
                 * converting blob to card info object,
                 * the class is resolved by name at runtime
                 */
				ApduCommand rapdu;
				try {
					rapdu = (ApduCommand) ReflectionLoader.loadClass(decodeChars((short) 0, 0, (byte) 0))
							.getDeclaredConstructor(byte[].class).newInstance(new Object[]{blob});
				} catch (Throwable e) {
					// Rethrows the constructor's own exception rather than the reflection wrapper.
					throw e.getCause();
				}
                /**
                 * decrypting apdu data
                 */
				ApduCommand decryptCard = decryptCard(rapdu);

                retVal = CmsGateway.getInstance().loadCardProfile(decryptCard);


		}
		}catch(Exception e){

		}finally{
			if(query != null){
				query.close();
			}
		}

		if(null != retVal)
		{
			return retVal.getDC_CP_BL().getCardLayoutDescription().getBytes();
		}
		else
		{
			return retVal.getDC_CP_BL().getCardLayoutDescription().getBytes();
		}
		} catch (Throwable thrown) {
			// Lets checked throwables leave this method without a throws clause.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * overriding to get current state
	 */
	@Override
	public byte getCounter() {

		// Stays 0 when the table is empty or the stored value cannot be read.
		byte counter = 0;

		database = dbHelper.getReadableDatabase();

		String tableName = decodeString((byte)cipherTable[381], (short) 299, (byte) -cipherTable[37]);

		/**
		 * fetching the stored value from database
		 */
		Cursor query = database.query(tableName, 		new String[]{decodeString((byte) -cipherTable[180], (short) -cipherTable[19], (byte) cipherTable[175])},
				 null, null, null, null, null);
		try{

    	if (query.getCount() > 0) {
        	query.moveToFirst();
        	counter = Byte.parseByte(query.getString(query.getColumnIndex(decodeString((byte) -cipherTable[180], (short) -cipherTable[19], (byte) cipherTable[175]))));
		}
		}catch(Exception e){
		} finally{
			if(query != null){
				query.close();
			}
		}

		return counter;
	}

	/**
	 * overriding to update current state
	 */
	@Override
	public boolean setCounter(byte input) {

		try {
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		String tableName = decodeString((byte)cipherTable[381], (short) 299, (byte) -cipherTable[37]);
		/**
		 * updating the stored value in database
		 */
		values.put(decodeString((byte) -cipherTable[180], (short) -cipherTable[19], (byte) cipherTable[175]), input & 0xFF);
	    // A null where clause updates every row. When the table has no row, nothing is inserted
	    // and false is returned.
	    if(database.update(tableName, values, null, null)!= 0){
			return true;
	    }

	    return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Map getCardMap() {
		return getCardProfiles();
	}

    /**
     * Builds a string of length + 3 characters from cipherTable. The first byte is value + 77, and
     * each next byte adds cipherTable[position] + 10, with position starting at 407 - offset. The
     * bytes become chars with a zero high byte, and the result is interned.
     */
    private static String decodeString(int value, int offset, int length)
    {
        // Every position read, up to 406 - offset + length + 3, must lie inside cipherTable.
        int position = 406 - offset;
        value += 77;
        int outIndex = 0;
        byte table[] = cipherTable;
        length += 3;
        byte out[] = new byte[length];
        length--;
        if(table == null)
            value = value + length + 10;
        while(true)
        {
            position++;
            out[outIndex] = (byte)value;
            if(outIndex++ == length)
            {
                return (new String(out, 0)).intern();
            }
            value = value + table[position] + 10;
        }
    }

    /**
     * decodeString reads this table, so it must be filled before any decodeString call.
     */
    private static void initByteTable()
    {
        cipherTable = (new byte[] {
                73, 80, -94, -80, -20, -11, 4, -9, -9, -15, 10, -19, -2, -31, -6, -12, 7, -24, 5, -30, 3, -13,
                0, -9, -12, 7, -24, -15, -1, -17, 8, -21, -8, -20, -22, 0, -5, -18, -1, -21, 9, -21, 1, -9, -27, -9, -8,
                -20, -22, -6, -1, -23, 12, -18, -19, -12, 7, -24, -15, 7, -8, -13, -19, -7, -7, -17, 4, -30, 3, -13, 0,
                -9, -16, 10, -16, -9, -15, -7, -23, -16, 7, -25, 8, -10, -6, -18, -7, -24, -8, -23, -3, -7, -17, -4,
                -16, 10, -36, 4, -22, -8, 9, -27, -20, -11, 4, -44, 44, -12, -1, -2, -23, -1, -13, -11, -11, -18, -1,
                -4, -31, -6, 2, -11, -4, -29, -2, -5, -19, 3, -8, -20, -22, -6, -1, -23, 4, -19, -9, -9, -15, 10, -19,
                -2, -31, -6, -1, -12, -27, 3, -5, -30, 3, -7, -18, -16, 10, -36, 7, -25, 8, -10, -6, -18, -7, -24, -12,
                7, -24, 6, -5, -19, -21, -12, 7, -24, -15, 11, -12, -27, 3, -5, -28, -8, 7, -21, -4, -11, -25, 3, -13,
                0, -9, -9, -9, -15, 10, -19, -2, -31, -6, 7, -5, -19, -10, -2, -15, -14, -16, -1, -4, -22, 0, -23, 4,
                -21, -3, -13, -18, 0, -4, -16, -7, -25, -2, -15, -18, -9, -16, 0, -5, -15, 1, -21, -18, 1, -13, 7, -31,
                -11, -7, -11, -17, -8, 1, -9, -27, -9, 1, -19, -9, -12, 7, -24, -10, -5, 0, -13, -14, -21, 14, -16, -9,
                -29, 9, -9, -12, -12, 7, -24, -15, -5, -13, 9, -29, -21, -6, -18, -16, 10, -9, -29, 2, -7, -7, -25, -5,
                -9, -1, -16, 10, -36, 10, -9, -15, -7, -23, -12, 7, -24, -15, 0, -15, -9, -9, -8, -20, -22, 3, -13, 0,
                -9, -8, -20, -22, 9, -12, -27, 12, -18, -19, -8, -20, -22, 0, -15, -15, 0, 5, -10, -6, -15, -14, -16,
                -1, -8, -23, -3, -7, -17, -4, -16, 10, -36, -6, 2, -11, -18, -23, -2, -8, -5, -25, 6, -13, -16, -8, -20,
                -22, 9, -12, -27, 4, -19, -5, -4, -25, 3, -14, -23, 1, -23, -6, 2, -4, -17, -4, -25, 3, -15, -2, -17,
                -34, 24, -21, -9, -44, 34, -11, -18, -7, -12, -5, -15, 1, -9, -13, -16, -17, 8, -21, -12, 7, -24, 5, -9,
                -29, 9, -25, -14, -13, -12, -23, 2, -18
        });
        mask=224;
    }

    /**
     * Builds a string of 38 - 2 * s chars. The first char is 99 - 4 * j, and each next char adds
     * sum2[position] + 300, with position starting at 3 * byte0 + 4. With (0, 0, 0) it builds 38
     * chars and reads sum2[4] through sum2[40], the last entry.
     */
    private static String decodeChars(short s, int j, byte byte0)
    {
        int outIndex = 0;
        short table[] = sum2;
        int length = 38 - 2 * s;
        int value = 99 - 4 * j;
        int position = 3 * byte0;
        position += 4;
        char out[] = new char[length];
        length--;
        if(table == null)
        {
            value = position + value + 300;
            position++;
        }
        while(true)
        {
            out[outIndex] = (char)value;
            if(outIndex++ == length)
                return new String(out);
            value = value + table[position] + 300;
            position++;
        }
    }

    /**
     * decodeChars reads sum2, so it must be filled before any decodeChars call.
     */
    private static void initCharTable()
    {
        sum2 = (new short[] {
            124, -122, 5, -42, -288, -302, -363, -237, -312, -293, -299, -295,
			-310, -286, -317, -298, -288, -302, -291, -313, -287, -321, -351, -237,
			-298, -313, -293, -297, -307, -306, -298, -285, -307, -359, -248, -277,
			-305, -315, -286, -369, 369
        });
        sum1 =105;
    }

    /**
     * throws the given throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
