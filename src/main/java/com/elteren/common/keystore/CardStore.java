/*
 * Stores a mobile payment wallet in an Android SQLite database: an environment record with init
 * parameters and mobile keys, card profiles, single-use SUK entries, a capped transaction log, a
 * default card and two stored passwords. The constructor opens the database, derives a storage
 * key, loads or creates the two passwords, then opens a keystore file in app-private storage and
 * loads or generates the AES key. encryptCard and decryptCard use that key together with TextCodec
 * for card profiles, mobile keys and SUK key parts. Most table and column names are built at
 * runtime by decodeString from cipherTable, and reflectively loaded wrapper classes are named by
 * decodeChars, so the static initializer must fill both tables before any instance exists. Most
 * methods reassign the shared database field from the helper, query or write one table, and close
 * the cursor in finally.
 */
package com.elteren.common.keystore;

import com.elteren.common.crypto.Crypto;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.telephony.TelephonyManager;
import app.whitebox.ByteUtils;
import com.elteren.common.cms.CmsGateway;
import com.elteren.common.core.lde.AddToLogResult;
import com.elteren.common.core.lde.InformationDeliveryResult;
import com.elteren.common.core.lde.InitLDEReturnCodes;
import com.elteren.common.core.lde.LDEInitParams;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.ProvisionSUKResult;
import com.elteren.common.core.lde.Provision_DC_CP_Result;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.WipeCardResult;
import com.elteren.common.core.lde.WipeSukResult;
import com.elteren.common.core.lde.WipeTransactionLogResult;
import com.elteren.common.core.lde.WipeWalletResult;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.data.DcSukContent;
import com.elteren.common.core.lde.data.MobileKeys;
import com.elteren.common.core.mcbpcards.CardState;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

// SQLite-backed card store; an AES key is kept in a password-protected keystore file
// whose passwords are stored (encoded) in the database.
public class CardStore implements CardRepository {
	/**
	 * Passed to SQLiteOpenHelper; when an installed database has a lower version,
	 * CardDbHelper.onUpgrade runs, so raising this value needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 3;
	private static String cardTable;
	private static String cardIdColumn;
	private static String cardTypeColumn;
	private static String cardDataColumn;
	private static String defaultCardColumn;
	private static String sukTable;
	private static String sukIdColumn;
	private static String sukDataColumn;
	private static String sukCardColumn;
	private static String sukStatusColumn;
	private static String logTable;
	private static String logIdColumn;
	private static String logCardColumn;
	private static String logDataColumn;
	private static String logTimeColumn;
	private static String settingsTable;
	private static String settingsKeyColumn;
	private static String settingsValueColumn;
	private static String profileTable;
	private static String profileIdColumn;
	private static String profileDataColumn;
	private static String tokenTable;
	private static String tokenIdColumn;
	private static String tokenDataColumn;
	private static String tokenStatusColumn;
	private static String walletTable;
	private static String walletIdColumn;
	private static String walletDataColumn;
	private static String deviceTable;
	private static String deviceIdColumn;
	private static String deviceDataColumn;
	private static String statusColumn;
	private static String versionColumn;
	private static String createdColumn;
	private static String updatedColumn;
	private static String createCardTableSql;
	private static String createSukTableSql;
	private static String createLogTableSql;
	private static String createSettingsTableSql;
	private static String createProfileTableSql;
	private static String createTokenTableSql;
	private static String createWalletTableSql;
	private static String createDeviceTableSql;
	private static String dropTablesSql;
	private static String selectAllSql;
	/**
	 * Supplies digests, random bytes, sealCommand and the transform used by encryptCard and
	 * decryptCard; it is assigned before createKeyBlob runs, which already needs it.
	 */
	private final Crypto cryptoProvider;
	/**
	 * Field initializers run before the constructor body, so createStore receives this while
	 * dbHelper, codec and secretKey are still null.
	 */
	private final StringSink mobileApiHook = StoreFactory.getInstance().createStore(this);
	/**
	 * db reference
	 */
	private CardDbHelper dbHelper;
	/**
	 * Shared handle that nearly every method reassigns from dbHelper.getWritableDatabase() before
	 * use, including methods called from inside another, such as getSuks from listAllCards.
	 */
	private SQLiteDatabase database;
	/**
	 * Only listCardDetails uses this read handle.
	 */
	private SQLiteDatabase readableDatabase;
	private Context context;
	/**
	 * Result of createKeyBlob, a digest over the device id and stored random bytes; null when that
	 * digest fails.
	 */
	private ApduCommand storageKey;
	/**
	 * Reversible text cipher shared by encodeString, decodeString(String), encryptCard and
	 * decryptCard; the constructor sets it before initializeCredentials, which already needs it.
	 */
	TextCodec codec;
	/**
	 * File name in app-private storage, opened by openKeyStore and rewritten by the constructor
	 * when a new key entry is added.
	 */
	String keystoreName ="comviva.keystore";
	/**
	 * Alias of the single secret-key entry kept in that keystore.
	 */
	String keyAlias = "mySecretKey";
	/**
	 * Static, so it is shared by every CardStore in the process and, once set to 1, never goes
	 * back to 0 in this class.
	 */
	static int keystoreLoaded=0;

	/**
	 * AES key loaded or generated in the constructor; encryptCard and decryptCard pass it to
	 * cryptoProvider.transform, so both depend on the constructor having reached that step.
	 */
	SecretKey secretKey=null;
	private static int controlFlowCounter;
	private static int controlFlowSeed;
    // Table from which the encoded table and column names are decoded
	// Table from which decodeString builds its strings
	/** Tables used to decode the encoded strings */
	private static byte[] cipherTable;
	private static int byteTableKey;
	private static int charTableKey;
    // State and encoded data used by decodeString
    private static int branchParity;
    private static int branchCounter;
    private static String cachedText;
    // static counters stepped along the query paths
    private static int switchIndex;
    private static int flowState;
    private static int maskBits;
	private static String cachedName;
	private static String cachedValue;
	private static int branchState;
	/** Counters stepped by the control flow */
    private static int flowCounter;
	private static String storedText;
	private static String storedLabel;
	private static String storedValue;
	private static String PASSWORD_COLUMN_NAME;
	
	private static String ITERATION_COUNT_COLUMN;
	private static String SALT_COLUMN_NAME;
	// Counters that steer the obfuscated branch selection
	private static int branchSeed;
  private static final int dbVersion = 3;
  private static String VALUE_COLUMN_NAME;
    private static String CREDENTIAL_TABLE_NAME;
    private static String ID_COLUMN_NAME;
    private static String CARD_ID_COLUMN_NAME;
    private static String CARD_TYPE_COLUMN_NAME;
    private static String CARD_MEMORY_COLUMN_NAME;
	// column used in the where clauses
	private static final String COL_CARD_ID = "card_id";
    private static String ENCRYPTED_PASSWORD;
    private static String CONFIG_KEY_B;
	private static String IV_COLUMN_NAME;
	private static String DATA_TABLE_NAME;
	private static int index;
	private static int mask2;
	/**
	 * Step table read by decodeChars; filled by initCharTable in the static block.
	 */
	private static short sum2[];
	private static int sum1;

	static {
		// Both tables are filled before any instance exists, because the constructor and every
		// query build their names with decodeString and decodeChars, which read cipherTable,
		// maskBits and sum2.
		initCharTable();
		initByteTable();
		controlFlowCounter = 0;
		controlFlowSeed = 1;
	}

	/**
	 * Builds the store in a fixed order: database, storage key, codec, passwords, keystore, then
	 * the AES key. Each step uses fields set by the ones before it, so reordering these calls
	 * breaks the later ones.
	 */
	public CardStore(Context context, Crypto cryptoProvider) {
		this.context = context;
		// The database file name comes from decodeString; a different argument triple would open a
		// separate, empty database.
		dbHelper = new CardDbHelper(context, decodeString(cipherTable[22], (short) (cipherTable[22] | 0x131), (byte) cipherTable[6]));
		// Opening the writable database here runs CardDbHelper.onCreate on first use or onUpgrade
		// for an older version, before initializeCredentials queries a table.
		database = dbHelper.getWritableDatabase();
		this.cryptoProvider = cryptoProvider;
		// createKeyBlob needs context and cryptoProvider, both assigned above.
		storageKey = createKeyBlob();
		this.codec = TextCodec.getInstance(context);
		// Runs after codec is set and before the keystore is opened, since getStorePassword and
		// getKeystorePassword read the values it looks up or writes.
		initializeCredentials();
		// openKeyStore either loads the existing file with the store password or creates and saves
		// an empty one, and only the load path sets keystoreLoaded.
		KeyStore store = openKeyStore(keystoreName,getStorePassword());
		KeyStore.PasswordProtection ksProtection =
				new KeyStore.PasswordProtection(getKeystorePassword().toCharArray());
		try {
			// keystoreLoaded stays 0 only when openKeyStore found no file, so a fresh AES key is made
			// only for a newly created keystore.
			if (keystoreLoaded==0) {
				// Reached only for a keystore that was just created; the new entry is protected by
				// the key password and the whole file is then saved under the store password.
				SecretKey generatedKey = KeyGenerator.getInstance("AES").generateKey();
				KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(generatedKey);
				store.setEntry(keyAlias, secretKeyEntry, ksProtection);

				// Saving again is needed because openKeyStore wrote the file before the entry
				// existed; without it the next start would load a file with no key.
				store.store(context.getApplicationContext().openFileOutput(keystoreName, Context.MODE_PRIVATE), getStorePassword().toCharArray());
				// read the stored secret key back into the field
				KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)store.getEntry(keyAlias, ksProtection);
				secretKey = skEntry.getSecretKey();
			}
			else{
				// If the loaded file has no entry under keyAlias, getEntry returns null and the
				// NullPointerException that follows is not among the caught types, so it leaves
				// the constructor.
				KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)store.getEntry(keyAlias, ksProtection);
				secretKey = skEntry.getSecretKey();
			}
		} catch (NoSuchAlgorithmException e) {
			// Each checked failure is only printed, leaving secretKey null for later encryptCard
			// and decryptCard calls.
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a keystore of the platform default type, loaded from keystoreName when the file
	 * exists or created empty and saved under password otherwise. If KeyStore.getInstance fails
	 * the result is null; if loading fails, the instance is returned unloaded.
	 */
	private KeyStore openKeyStore(String keystoreName, String password) {
		FileInputStream fileInputStream = null;
		KeyStore keyStore=null;
		try {
			// openFileInput throws FileNotFoundException for a missing file, which leaves
			// fileInputStream null and selects the create branch below.
			fileInputStream = context.getApplicationContext().openFileInput(keystoreName);
		} catch (FileNotFoundException e) {
			// no keystore file yet; an empty one is created below
		}
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			if (fileInputStream != null) {
				// A wrong password or a damaged file throws here, and keystoreLoaded then keeps
				// its previous value.
				keyStore.load(fileInputStream, password.toCharArray ());
				// This is the only place keystoreLoaded becomes 1, marking that a keystore file already
				// existed.
				keystoreLoaded=1;
			} else {
				// load(null, null) initialises an empty keystore, which store then writes to the
				// file so later starts take the load branch.
				keyStore.load(null, null);
				keyStore.store(context.getApplicationContext().openFileOutput(keystoreName, Context.MODE_PRIVATE), password.toCharArray());
			}

		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return keyStore;
	}

	/**
	 * Reads both passwords from the first row of the password table; when either is missing, makes
	 * two fresh random passwords and writes their encoded form with an update that has no where
	 * clause.
	 */
	private void initializeCredentials() {
		String storePassword = null;
		String keystorePassword = null;
		// The same key byte and argument triples appear in getStorePassword and
		// getKeystorePassword, so all three name the same table and columns.
		byte nameKey = (byte) -cipherTable[19];
		Cursor c=database.query(decodeString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decodeString(nameKey, (short)335, (byte)cipherTable[258]), decodeString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])}, null, null, null, null, null);
		// A row with a null in either column counts as missing, so both passwords are replaced
		// together and never get out of step.
		if(c.getCount()>0){
			c.moveToFirst();
			storePassword = c.getString(c.getColumnIndex(decodeString(nameKey, (short)335, (byte)cipherTable[258])));
			keystorePassword = c.getString(c.getColumnIndex(decodeString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])));
			c.close();
		}
		// generate both passwords unless both are already stored
		if(storePassword==null || keystorePassword==null){
			SecureRandom random = new SecureRandom();
			byte[] storePasswordBytes = new byte[20];
			byte[] keystorePasswordBytes = new byte[20];
			random.nextBytes(storePasswordBytes);
			// new String decodes the random bytes with the platform default charset, replacing
			// byte sequences that are not valid in it; the resulting text, not the raw bytes,
			// becomes the password.
			storePassword = new String(storePasswordBytes);
			random.nextBytes(keystorePasswordBytes);
			keystorePassword = new String(keystorePasswordBytes);
			database = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// The value stored is the hex of the String's re-encoded bytes, not of storePasswordBytes
			// directly.
			cv.put(decodeString(nameKey, (short)335, (byte)cipherTable[258]), encodeString(ByteUtils.formatHex(storePassword.getBytes())));
			cv.put(decodeString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40]), encodeString(ByteUtils.formatHex(keystorePassword.getBytes())));
			database.update(decodeString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), cv, null, null);
			cv.clear();
		}
		return;
	}
	private static final byte[] PADDING = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Appends 0x80 and then zeros up to the next multiple of blockSize, always adding between 1
	 * and blockSize bytes. For len 5 and blockSize 8, endCnt is 3, giving 8 bytes with 0x80 at
	 * index 5. A len of 16 with blockSize 16 adds a full block. blockSize above 16 overruns
	 * PADDING.
	 */
	public static ApduCommand pad(byte[] src, int srcOff, int len,int blockSize){
		short endCnt = (short) (blockSize-(len%blockSize));
		byte[] data = new byte[len + endCnt];
		System.arraycopy(src, srcOff, data, 0, len);
		System.arraycopy(PADDING, 0, data, len, endCnt);
		return new DefaultByteArrayImpl( data);
	}

	/**
	 * Finds the last 0x80 marker at or before len - 1 and returns the bytes before it. For data 01
	 * 02 80 00 with len 4 the scan stops at index 2 and returns 01 02. The scan stops at index 0
	 * in any case, so data with no marker after index 0 gives an empty result, and len 0 gives
	 * null.
	 */
	public static ApduCommand unpad(byte[] data, int len)
	{
		int idx=len-1;
		while(idx>0&&data[idx]!=(byte)0x80)
			idx--;
		if(idx<0)return null;
		byte[] ndata = new byte[idx];
		System.arraycopy(data, 0, ndata, 0, idx);
		return new DefaultByteArrayImpl( ndata);
	}


	/**
	 * Reads the column setPullTokenThreshold writes from the first row of the table initialize
	 * fills, through a three-state switch: 0 decides whether a row exists, 1 reads it, 2 leaves
	 * the loop. An empty table or a read error returns the empty string, and the value comes back
	 * as stored, without decoding.
	 */
	@Override
	public String getPullTokenThreshold() {
		database = dbHelper.getWritableDatabase();
		Cursor c = database.query(decodeString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), new String[]{decodeString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18])}, null, null, null, null, null);
		String encodedValue = "";
		try {
			boolean bool = c.getCount()<=0;
			int switchCase=0;
			loop0:
			while (true) {
				switch (switchCase) {
					case 0:
						if (bool) {
							switchCase=2;
							break;
						}
						switchCase = 1;
						break;

					case 1:
						c.moveToFirst();
						encodedValue = c.getString(c.getColumnIndex(decodeString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18])));
						c.close();
						switchCase = 2;
						break;
					case 2:
						break loop0;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return encodedValue ;
	}

	/**
	 * Returns the store password, or the empty string when the password table has no row. The
	 * stored value goes through decodeString(String), which undoes the encodeString and hex steps
	 * applied in initializeCredentials.
	 */
	public String getStorePassword() {
		database = dbHelper.getWritableDatabase();
		byte nameKey = (byte) -cipherTable[19];
		Cursor c = database.query(decodeString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decodeString(nameKey, (short)335, (byte)cipherTable[258])}, null, null, null, null, null);
		String encodedValue = "";
		if(c.getCount()>0){
			c.moveToFirst();
			encodedValue = decodeString(c.getString(c.getColumnIndex(decodeString(nameKey, (short)335, (byte)cipherTable[258]))));
			c.close();
		}
		return encodedValue;
	}
	/**
	 * Same as getStorePassword but for the second column, whose text protects the key entry rather
	 * than the keystore file.
	 */
	public String getKeystorePassword() {
		database = dbHelper.getWritableDatabase();
		byte nameKey = (byte) -cipherTable[19];
		Cursor c = database.query(decodeString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decodeString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])}, null, null, null, null, null);
		String encodedValue = "";
		if(c.getCount()>0){
			c.moveToFirst();
			encodedValue = decodeString(c.getString(c.getColumnIndex(decodeString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40]))));
			c.close();
		}
		return encodedValue;
	}

	/**
	 * Updates every row of the table initialize fills; with no row yet nothing is stored, so
	 * initialize has to run first. setAppToken and setInitUrl below follow the same rule.
	 */
	@Override
	public void setPullTokenThreshold(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decodeString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18]), encodedValue);
		database.update(decodeString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}

	/**
	 * Unlike getPullTokenThreshold, an empty table or a read error returns null rather than the
	 * empty string.
	 */
	@Override
	public String getAppToken() {
		database = dbHelper.getWritableDatabase();
		Cursor c = database.query(decodeString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), new String[]{decodeString((byte)(cipherTable[385] + 1), (short)207, (byte)-cipherTable[9])}, null, null, null, null, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				final String result = c.getString(c.getColumnIndex(decodeString((byte) (cipherTable[385] + 1), (short) 207, (byte)-cipherTable[9])));
				return result;
			} else {
				return null;
			}
		} catch (Exception ignore) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	@Override
	public void setAppToken(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decodeString((byte)(cipherTable[385] + 1), (short)207, (byte)-cipherTable[9]), encodedValue);
		database.update(decodeString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}

	@Override
	public void setInitUrl(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decodeString((byte)-cipherTable[180], (short)-cipherTable[29], (byte)cipherTable[6]), encodedValue);
		database.update(decodeString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}


    /**
     * Returns the empty string when there is no row or the read fails.
     */
    @Override
    public String getInitUrl(){
        database = dbHelper.getWritableDatabase();
        Cursor res = database.query(decodeString((byte) cipherTable[381], (short) 299, (byte) -cipherTable[37]),
                new String[] { decodeString((byte) -cipherTable[180], (short) -cipherTable[29], (byte) cipherTable[6]) }, null, null, null, null,
                null);
        String encodedEncrypted = "";
        try {
            if (res.getCount() > 0) {
                res.moveToFirst();
                encodedEncrypted = res.getString(res.getColumnIndex(decodeString((byte) -cipherTable[180], (short) -cipherTable[29], (byte) cipherTable[6])));
            }
        } catch (Exception e) {
        } finally {
            if (res != null) res.close();
        }
        return encodedEncrypted;
    }
    /**
     * Removes every character outside A-Z, a-z and 0-9 before the id is placed inside the quoted
     * where clause, so an id such as ab-12 looks up ab12. A missing row, a null flag or any read
     * error yields false.
     */
    @Override
    public boolean getDisplayStatus(String cardId){
        cardId = cardId.replaceAll("[^a-zA-Z0-9]+","");
        database = dbHelper.getWritableDatabase();
        byte enabledSeed = (byte) -cipherTable[34];
        Cursor res = database.query(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
                new String[] { decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]),
                        decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) cipherTable[258]) },
                "card_id = '" + cardId + "'", null, null, null, null);
        try {
            if (res.getCount() > 0) {
                res.moveToFirst();
                String enabled = res.getString(res.getColumnIndex(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) cipherTable[258])));
                res.close();
                return enabled.equals("TRUE");
            }
        } catch (Exception e) {
        } finally {
            if (res != null) res.close();
        }
        return false;
    }
    /**
     * Returns true when at least one card row was changed and false for an id with no row.
     */
    @Override
    public boolean setDisplayStatus(String cardId, boolean recordAll){
        database = dbHelper.getWritableDatabase();
        ContentValues contents = new ContentValues();
        byte enabledSeed = (byte) -cipherTable[34];
        // Writes the same "TRUE"/"FALSE" strings that getDisplayStatus compares against.
        if (recordAll) {
            {
                contents.put(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) cipherTable[258]), "TRUE");
            }
        } else {
            {
                contents.put(decodeString(enabledSeed, (short) (enabledSeed | 0x88), (byte) cipherTable[258]), "FALSE");
            }
        }
        // Here cardId is bound unchanged, without the character stripping done in getDisplayStatus.
        int result = database.update(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), contents,
                "card_id = ?", new String[] { String.valueOf(cardId) });
        contents.clear();
        if(result < 1){
            return false;
        }
        return true;
    }

    // Builds the storage key from the digested device id, a fixed value and the stored random bytes.
    private ApduCommand createKeyBlob() {
        // The preferences file name is built by decodeString; the random part and the remembered
        // device id both live there, so clearing it changes the derived key.
        byte prefsNameSeed = cipherTable[22];
        SharedPreferences preferences = this.context.getSharedPreferences(
                decodeString(prefsNameSeed, (short) (prefsNameSeed | 0x193), cipherTable[42]), 0);
        ApduCodec codec = ApduCodec.getInstance();
        // On first use 16 random bytes are saved as hex together with the key_created marker, so
        // every later start reuses the same random part.
        if (preferences.getInt("key_created", 0) == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("storage", this.cryptoProvider.generateRandom(16).getHexString());
            editor.putInt("key_created", 1);
            editor.commit();
        }
        // A 16-byte zero block sits between the two other parts of the digest input.
        ApduCommand keyBlob = codec.fromBytes(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 16);
        // getDeviceId may return null; the id remembered from an earlier start is then used, and a
        // non-null id is remembered only when none is stored yet.
        String deviceId = ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId();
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
            ApduCommand stored = codec.decode(preferences.getString("storage", ""));
            // The digest input is digest(deviceId) followed by the 16 zero bytes and the stored
            // random bytes, so the result changes whenever any of the three parts does.
            int length = blob.getLength() + keyBlob.getLength() + stored.getLength();
            ApduCommand aggregated = ApduCodec.getInstance().createOfLength(length);
            aggregated.append(blob);
            aggregated.append(keyBlob);
            aggregated.append(stored);
            ApduCommand encrypted = this.cryptoProvider.digest(aggregated);
            // The temporary buffers are cleared before returning; only the final digest leaves the
            // method.
            keyBlob.clear();
            aggregated.clear();
            return encrypted;
        } catch (MMPPCryptoException e) {
            return null;
        }
    }

    /**
     * Writes the init parameters and both mobile keys into the table that getState and
     * loadEnvironment read, overwriting existing rows. The state column is set to INITIALIZED, the
     * id is stored as raw bytes and both keys go through encryptCard first.
     */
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
            // encryptCard runs outside the inner try, so a failure here escapes through the outer
            // catch instead of becoming INTERNAL_ERROR.
            row.put(decodeString((byte) (maskBits & 0x38), (short) (cipherTable[0] + 1), cipherTable[175]),
                    encryptCard(params.getMobileKeys().getConfKey()).getBytes());
            byte macSeed = (byte) (maskBits & 0x38);
            row.put(decodeString(macSeed, (short) (macSeed | 0x11f), cipherTable[10]),
                    encryptCard(params.getMobileKeys().getMacKey()).getBytes());
            String tableName = decodeString(cipherTable[381], (short) 299, (byte) -cipherTable[37]);
            byte columnSeed = (byte) -cipherTable[34];
            String[] columns = new String[]{decodeString(columnSeed, (short) (columnSeed | 0xa8), cipherTable[18])};
            // Only the row count is used; the update below has no where clause and rewrites every
            // row.
            Cursor cursor = this.database.query(tableName, columns, null, null, null, null, null, null);
            try {
                // An existing row is overwritten, otherwise a new one is added.
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    this.database.update(tableName, row, null, null);
                } else {
                    this.database.insertOrThrow(tableName, null, row);
                }
                if (cursor != null) {
                    cursor.close();
                }
                row.clear();
            } catch (Exception ex) {
                // A failed write is reported as an internal error.
                return InitLDEReturnCodes.INTERNAL_ERROR;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return InitLDEReturnCodes.OK;
        } catch (Throwable undeclared) {
            // The original throwable is rethrown unchanged, checked or not.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Returns UNINITIALIZED when the table is empty, and also when the stored text is null or not
     * an LDEState name, since valueOf then throws and the exception is caught.
     */
    @Override
    public LDEState getState() {
        LDEState state = LDEState.UNINITIALIZED;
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
                state = LDEState.valueOf(query.getString(query.getColumnIndex(decodeString((byte) -cipherTable[13],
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
        return state;
    }

    /**
     * Reads the first row written by initialize into cardSecrets, using the same column triples:
     * the id blob as is, the column written from getUrlRm as key id, and both key blobs through
     * decryptCard. A null cardSecrets or an empty table sets nothing; read failures are rethrown
     * after the cursor is closed.
     */
    @Override
    public void loadEnvironment(CardSecrets cardSecrets) {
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
                if (cardSecrets != null) {
                    byte b4 = (byte) -cipherTable[34];
                    cardSecrets.setFirstKey(new DefaultByteArrayImpl(query.getBlob(query.getColumnIndex(decodeString(b4,
                            (short) (b4 | 0xa8), (byte) cipherTable[18])))));
                    byte b5 = (byte) 37;
                    cardSecrets.setKeyId(query.getString(query.getColumnIndex(decodeString(b5,
                            (short) (b5 | 0x18), (byte) cipherTable[167]))));
                    // Each key blob goes through decryptCard before use. If a lookup or decryption
                    // throws, the exception reaches the caller.
                    ApduCommand firstKey = decryptCard(new DefaultByteArrayImpl(query.getBlob(query.getColumnIndex(decodeString(
                            (byte) (maskBits & 0x38), (short) (cipherTable[0] + 1), (byte) cipherTable[175])))));
                    byte b6 = (byte) (maskBits & 0x38);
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
            throw e;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Stores a new card profile or replaces one: provisionInternal seals it for the column
     * getCardHashById reads, encrypts it for the profile column and marks it UNINITIALIZED.
     */
    @Override
    public Provision_DC_CP_Result provisionCard(String dcId, CardType cardType, ApduCommand dcCpData) throws MMPPCryptoException {
        return provisionInternal(dcId, cardType, dcCpData, false);
    }

    /**
     * Only flips an existing card to INITIALIZED, after which loadCards starts returning it; an
     * unknown id gives ERROR_INVALID_DC_ID.
     */
    @Override
    public Provision_DC_CP_Result activateProfile(String dcId) throws MMPPCryptoException {
        // Provisioning without a card passes no card type or data and sets the final flag to true.
        // provisionCard passes both and sets it to false.
        return provisionInternal(dcId, null, null, true);
    }


	/**
	 * Returns the parsed profiles of INITIALIZED cards keyed by card id in cursor order; a
	 * repeated id keeps the later profile. Each blob is decrypted with decryptCard before the
	 * state is checked, and parsed by CmsGateway.getInstance2().loadCardProfile.
	 */
	public LinkedHashMap<String, DC_CP> loadCards(){
		try {
			LinkedHashMap<String, DC_CP> cards = new LinkedHashMap<>();
			database = dbHelper.getWritableDatabase();
			String[] columns = {
					decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]),
					decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]),
					decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])
			};
			Cursor cursor = database.query(
					decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
					columns
					,null,
					null,
					null,
					null,
					null);
			int count = cursor.getCount();
			try {
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					// The loop runs exactly count times and moves on only when not on the last
					// row, so each row is visited once.
					for(int i = 0; i < count; i++){
						try {
							String cardName = cursor.getString(
									cursor.getColumnIndex(
											decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6])
									)
							);
							byte [] cardProfile = cursor.getBlob(cursor.getColumnIndex
									(decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167])));
							ApduCommand apduCommand = decryptCard(new
									DefaultByteArrayImpl(cardProfile));
							// An unknown or missing status makes valueOf throw, which skips this row;
							// the rows after it are still read.
							CardState status = CardState.valueOf(cursor.getString(
									cursor.getColumnIndex(
											decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])
									)));
							// UNINITIALIZED rows written by provisionCard stay out of the map
							// until activateProfile marks them INITIALIZED.
							if(status.equals(CardState.INITIALIZED)) {
								cards.put(cardName, com.elteren.common.cms.CmsGateway.getInstance2().loadCardProfile
										(apduCommand));
							}
						} catch (Exception e) {
							// a failing row is skipped; the scan goes on with the next row
						}
						if(!cursor.isLast()){
							cursor.moveToNext();
						}
					}
				}
			}
			catch (Exception e) {
				// a failing cursor ends the scan; the cards read so far are returned
			}
			finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return cards;
		}
		catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public int getCardCount() {
		try {
			LinkedHashMap<String, DC_CP> cards = new LinkedHashMap<>();
			database = dbHelper.getWritableDatabase();
			String[] columns = {
					decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]),
					decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]),
					decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])
			};
			Cursor cursor = database.query(
					decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9])
					,columns
					,"carddisplaystatus = 'TRUE'",
					null,
					null,
					null,
					null);
			int count = 0;
			try {
				if(cursor != null ){
					count =  cursor.getCount();
					cursor.close();
				}
			}
			catch (Exception e) {
				// a failing query reports the count read so far
			}
			finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return count;
		}
		catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}


    /**
     * Returns one CardDetail per card row, shown or not, with id, block status and type. The array
     * is sized before the loop, so a read failure leaves null in the slots not yet filled, and a
     * type matching neither known type leaves the type unset.
     */
    @Override
    public CardDetail[] listAllCards() {
        database = dbHelper.getWritableDatabase();
        byte lastColumnKey = (byte) -cipherTable[34];
        Cursor cursor = database
                .query(decodeString((byte) -cipherTable[34], (short) (0x0160),
                        (byte) -cipherTable[9]),
                        new String[]{
                                decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]),
                                decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18]),
                                decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]),
                                decodeString(lastColumnKey, (short) (lastColumnKey | 0x88), (byte) cipherTable[258])}, null, null, null, null, null);

        int count = cursor.getCount();
        CardDetail[] cardDetails = new CardDetail[count];
        int i = 0;
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (; i < count; i++) {
                    cardDetails[i] = new CardDetail();
                    String cardId = cursor.getString(cursor
                            .getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6])));
                    cardDetails[i].setCardID(cardId);
                    // A card is BLOCK when getSuks returns at least one entry for its ID,
                    // UNBLOCK on an empty result.
                    if (getSuks(cardId).size() == 0) {
                        cardDetails[i].setCardStatus(CardStatus.UNBLOCK);
                    } else {
                        cardDetails[i].setCardStatus(CardStatus.BLOCK);
                    }
                    String type = cursor.getString(cursor
                            .getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18])));
                    if (CardType.MASTER_CARD.getCardType().equalsIgnoreCase(type)) {
                        cardDetails[i].setCardType(CardType.MASTER_CARD);
                    }
                    if (CardType.VISA.getCardType().equalsIgnoreCase(type)) {
                        cardDetails[i].setCardType(CardType.VISA);
                    }
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            // On a read error the cards read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cardDetails;
    }

	/**
	 * 
	 * This Operation is used to get the details of all cards marked for display,
	 * with their block status and card type.
	 * 
	 * @return array of CardDetail objects
	 */
	@Override
	public CardDetail[] listCardDetails() {
        // Rows come only from cards whose carddisplaystatus is TRUE; the array has one slot per
        // such row and a read error leaves later slots null.
        readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), new String[]{decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]), decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18]), decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) (((byte) -cipherTable[34]) | 0x88), (byte) cipherTable[258])}, "carddisplaystatus = 'TRUE'", null, null, null, null);
        CardDetail[] cardDetails = new CardDetail[cursor.getCount()];
        try {
            if (cursor.getCount() > 0) {
                String cardId;
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cardDetails[i] = new CardDetail();
                    cardId = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6])));
                    cardDetails[i].setCardID(cardId);
                    // A card counts as blocked when getSuks returns any entry for its id.
                    // Only an empty result marks it unblocked.
                    if (getSuks(cardId).size() == 0) {
                        cardDetails[i].setCardStatus(CardStatus.UNBLOCK);
                    } else {
                        cardDetails[i].setCardStatus(CardStatus.BLOCK);
                    }
                    String cardType = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18])));
                    // Both checks are case-insensitive; an unmatched type leaves the detail
                    // without a type.
                    if (CardType.MASTER_CARD.getCardType().equalsIgnoreCase(cardType)) {
                        cardDetails[i].setCardType(CardType.MASTER_CARD);
                    } else if (CardType.VISA.getCardType().equalsIgnoreCase(cardType)) {
                        cardDetails[i].setCardType(CardType.VISA);
                    }
                    // Breaking on the last row keeps moveToNext from stepping past the end.
                    if (cursor.isLast()) {
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // a read error is ignored; the details read so far are returned
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cardDetails;
    }

	/**
	 * 
	 * This Operation is used to wipe the card Entry..
	 * 
	 * @param dcId id of the card to delete
	 * @return WipeCardResult.OK
	 */
	@Override
	public WipeCardResult wipeCard(String dcId) {
		database = dbHelper.getWritableDatabase();
		boolean deleted = false;
		// The delete count is compared with 1, but both outcomes return OK, so an unknown id also
		// reports success.
		if (database.delete(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), "card_id = ?", new String[]{dcId}) == 1) {
			deleted = true;
		}
		if (deleted) {
			return WipeCardResult.OK;
		}
		return WipeCardResult.OK;
	}

	/**
	 * 
	 * This Operation is used to clear the DB.
	 * 
	 */
	public void reset() {
		database = dbHelper.getWritableDatabase();
		// Clears only the card table; SUKs, logs, the environment row and the default card stay.
		database.delete(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), null, null);
	}

	/**
	 * Inserts one SUK row; SQLite gives it the next internal_counter, which takeSuk uses to hand
	 * out the oldest entry first.
	 */
	@Override
	public ProvisionSUKResult storeSuk(DcSuk dcSuk) {
		database = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// 38 | 0x151 equals 375, the offset readSuk uses for this column, so both calls name the
		// same column.
		contentValues.put(decodeString((byte) 38, (short) (((byte) 38) | 0x151), (byte) cipherTable[18]), dcSuk.getDC_SUK_CONTENT().getSUKInfo().getBytes());
		contentValues.put(decodeString((byte) 38, (short) 88, (byte) cipherTable[20]), dcSuk.getDC_SUK_ID().getHexString());
		// These two key components go through encryptCard before being stored. The other
		// fields are written as plain bytes or hex.
		contentValues.put(decodeString((byte) 38, (short) 361, (byte) cipherTable[16]), encryptCard(dcSuk.getDC_SUK_CONTENT().getSUK_CL_UMD()).getBytes());
		contentValues.put(decodeString((byte) 38, (short) 279, (byte) cipherTable[167]), encryptCard(dcSuk.getDC_SUK_CONTENT().getSK_CL_MD()).getBytes());
		contentValues.put(decodeString((byte) -cipherTable[180], (short) 83, (byte) cipherTable[22]), dcSuk.getDC_SUK_CONTENT().getIDN().getBytes());
		contentValues.put(decodeString((byte) -cipherTable[4], (short) 307, (byte) cipherTable[22]), dcSuk.getDC_SUK_CONTENT().getATC().getBytes());
		// The hash column receives the hex of the content hash; getSuks, countTokens, wipeSuk and
		// takeSuk select rows by it.
		contentValues.put(decodeString((byte) -cipherTable[44], (short) cipherTable[175], (byte) cipherTable[42]), dcSuk.getDC_SUK_CONTENT().getHash().getHexString());
		long row = database.insert(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]), null, contentValues);
		contentValues.clear();
		// insert gives -1 when the row was not stored
		return row == -1 ? ProvisionSUKResult.ERROR_INVALID_DC_SUK : ProvisionSUKResult.OK;
	}


	/**
	 * Counts SUK rows for one card: the card id is turned into its stored hash by getCardHashById,
	 * stripped to letters and digits, then rows with that hash are counted. An unknown card gives
	 * an empty hash, so only rows whose hash is empty would match.
	 */
	@Override
	public int countTokens(String hash) 
	{
		hash = getCardHashById(hash).replaceAll("[^a-zA-Z0-9]+", "");
		
		database = dbHelper.getWritableDatabase();
		int rowCount = 0;
		Cursor cursor = database.query(decodeString((byte) 38, (short) 104, (byte) CardStore.cipherTable[18]), new String[]{decodeString((byte) 38, (short) 88, (byte) CardStore.cipherTable[20]), decodeString((byte) 38, (short) (38 | 0x151), (byte) CardStore.cipherTable[18]), decodeString((byte) (-CardStore.cipherTable[4]), (short) 307, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[180]), (short) 83, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[4]), (short) 307, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[44]), (short) CardStore.cipherTable[175], (byte) CardStore.cipherTable[42]), decodeString((byte) (-CardStore.cipherTable[180]), (short) (CardStore.cipherTable[106] + 1), (byte) (-CardStore.cipherTable[21]))}, "hash = '" + hash + "'", null, null, null, null);
		try 
		{
			if(null != cursor)
			{
				rowCount = cursor.getCount();
			}
		}
		catch (Exception e)
		{
			if(null != cursor)
			{
				cursor.close();
			}
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
		}
		
		return rowCount;
	}
	
	/**
	 * Returns every SUK stored under the given hash in cursor order, without the two key parts,
	 * because readSuk is called with false. A failure while reading returns the SUKs read so far.
	 */
	public List<DcSuk> getSuks(String hash) 
	{
		// Unlike countTokens, the argument is used directly, without getCardHashById, but is
		// reduced the same way.
		hash = hash.replaceAll("[^a-zA-Z0-9]+", "");
		
		database = dbHelper.getWritableDatabase();
		List<DcSuk> tokens = new ArrayList<DcSuk>();
		Cursor cursor = database.query(decodeString((byte) 38, (short) 104, (byte) CardStore.cipherTable[18]), new String[]{decodeString((byte) 38, (short) 88, (byte) CardStore.cipherTable[20]), decodeString((byte) 38, (short) (38 | 0x151), (byte) CardStore.cipherTable[18]), decodeString((byte) (-CardStore.cipherTable[4]), (short) 307, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[180]), (short) 83, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[4]), (short) 307, (byte) CardStore.cipherTable[22]), decodeString((byte) (-CardStore.cipherTable[44]), (short) CardStore.cipherTable[175], (byte) CardStore.cipherTable[42]), decodeString((byte) (-CardStore.cipherTable[180]), (short) (CardStore.cipherTable[106] + 1), (byte) (-CardStore.cipherTable[21]))}, "hash = '" + hash + "'", null, null, null, null);
		try 
		{
			if(null != cursor)
			{
				int size = cursor.getCount();
				if(size > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) 
					{
						tokens.add(readSuk(cursor, false));
						if(!cursor.isLast())
						{
							cursor.moveToNext();
						}
					}
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			if(null != cursor)
			{
				cursor.close();
			}
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
		}
		return tokens;
	}

  /**
   * The card id is mapped to its hash first, then only rows with both that hash and the given SUK
   * id are deleted, with both values bound as arguments.
   */
  @Override
  public void wipeSukFromCard(String dcId, String dcSukId) {
  String cardHash=getCardHashById(dcId);
	  database=dbHelper.getWritableDatabase();
    int num_of_deleted_suk = database.delete(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]),
    		"hash = ? AND suk_id = ?",
             new String[]{cardHash, dcSukId});

	  if(num_of_deleted_suk!=1){
	  }
  }

  /**
   * Builds a DcSuk from the current cursor row: the SUK id and info are wrapped through the class
   * decodeChars names, idn, atc and hash through DefaultByteArrayImpl, and the two key parts are
   * decrypted only when containSukCLUMD is true. Reading the keys needs a projection that includes
   * those columns, as takeSuk's full-row query does and getSuks's projection does not.
   */
  private DcSuk readSuk(Cursor cursor, boolean containSukCLUMD) {

      DcSuk suk = new DcSuk();
      DcSukContent content = new DcSukContent();

        String sukId = cursor.getString(cursor.getColumnIndex(decodeString((byte) 38, (short) 88,  (byte)(((byte)(cipherTable[20]))))));

      // The byte array wrappers are instantiated reflectively.
      ApduCommand dcSukID;
	  try{
	  Object[] objArray1 = {sukId};
	// A reflective failure is rethrown as its cause, unchecked; for a throwing constructor that is
	// the constructor's own exception.
	dcSukID = (ApduCommand) ReflectionLoader.loadClass(decodeChars((byte) 0, (byte) 0, (byte) 0)).getDeclaredConstructor(String.class).newInstance(objArray1);}catch(Throwable e){
    throw rethrowUnchecked(e.getCause());
      }
    suk.setDC_SUK_ID(dcSukID);


      byte[] sukInfo = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 38, (short) 375,  (byte)(((byte)(cipherTable[18]))))));
	ApduCommand idn2;
	  try{
	  Object[] objArray2 = {sukInfo};
      idn2= (ApduCommand) ReflectionLoader.loadClass(decodeChars((byte) 0, (byte) 0, (byte) 0)).getDeclaredConstructor(byte[].class).newInstance(objArray2);}catch(Throwable e){
    throw rethrowUnchecked(e.getCause());
      }
    content.setSUKInfo(idn2);


    byte[] idn = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) -cipherTable[180], (short) 83,  (byte)(((byte)(cipherTable[22]))))));
    content.setIDN(new DefaultByteArrayImpl(idn));

    byte[] atc = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) -cipherTable[4], (short) 307,  (byte)(((byte)(cipherTable[22]))))));
    content.setATC(new DefaultByteArrayImpl(atc));


      String hashString = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[44], (short) cipherTable[175],  (byte)(((byte)(cipherTable[42]))))));
      // The hex string stored by storeSuk goes to the String constructor of DefaultByteArrayImpl.
      content.setHash(new DefaultByteArrayImpl(hashString));

    if (containSukCLUMD) {

    	byte[] sukCLUMD = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 38, (short) 361,  (byte)(((byte)(cipherTable[16]))))));
    	content.setSUK_CL_UMD(decryptCard(new DefaultByteArrayImpl(sukCLUMD)));

    	byte[] skclmd = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 38, (short) 279,  (byte)(((byte)(cipherTable[167]))))));

    	content.setSK_CL_MD(decryptCard(new DefaultByteArrayImpl(skclmd)));
    }
    suk.setDC_SUK_CONTENT(content);

    return suk;
  }

  @Override
  public WipeSukResult wipeSuk(String hash) {
	  // Unlike wipeSukFromCard, the argument is used as the hash directly, and every SUK under it is
	  // removed.
	  database=dbHelper.getWritableDatabase();
    database.delete(decodeString((byte) 38, (short) 104,  (byte)(((byte)(cipherTable[18])))), "hash=?",
            new String[]{ hash });
    // Reports OK whether or not any row matched.
    return WipeSukResult.OK;
  }

  /**
   * Hands out the next SUK stored under the given hash, with its two keys, and removes it, so each
   * SUK is used once. The oldest one (lowest internal_counter) goes first. Null when none is left.
   */
  @Override
  public DcSuk takeSuk(String hash) {
    database = dbHelper.getWritableDatabase();
    // A null projection returns all columns, which readSuk with true and the internal_counter read
    // below both need; the limit of 1 keeps only the first row of the ascending order.
    Cursor cursor = database.query(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]), null,
            "hash = ?", new String[]{ hash }, null, null, "internal_counter ASC", "1");
    try {
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      DcSuk suk = readSuk(cursor, true);
      long row = cursor.getLong(cursor.getColumnIndex("internal_counter"));
      // internal_counter is the primary key, so this removes only the row just read.
      database.delete(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]), "internal_counter = ?",
              new String[]{ Long.toString(row) });
      return suk;
    } finally {
      if (cursor != null) cursor.close();
    }
  }

  /**
   * Stores a log entry with the card id and the current time in milliseconds. The ten newest
   * entries are queried without any card filter, so the cap of ten applies to the whole table, not
   * per card.
   */
  @Override
  public AddToLogResult appendLog(TransactionLog log) {
	  database=dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1),  (byte)(((byte)(cipherTable[6])))), log.getDcID());
    values.put(decodeString((byte) 39, (short) 134,  (byte)(((byte)(cipherTable[16])))), System.currentTimeMillis());
    byte[] encodedLog = log.getAsByteArray().getBytes();
    values.put(decodeString((byte) 39, (short) 262,  (byte)(((byte)(cipherTable[167])))), encodedLog);
    Cursor cursor = database.query(decodeString((byte) -cipherTable[34],(short) (maskBits |  12),(byte) -cipherTable[37]),
            new String[]{decodeString((byte) -cipherTable[34],(short) (maskBits >>>  1),(byte) cipherTable[6]),
                    decodeString((byte) 39,(short) (134),(byte)(((byte)(cipherTable[16])))),
                    decodeString((byte) 39,(short) (262),(byte)(((byte)(cipherTable[167]))))},
            null,
            null,null,null,
            "time_stamp DESC",
            "10");
    				try {
      if (cursor != null) {
        // At most ten entries are kept: once full, the oldest one is overwritten.
        if (cursor.getCount() >= 10) {
          // With rows ordered newest first, the last of the ten is the oldest; every row sharing
          // its time stamp is overwritten with the new entry.
          cursor.moveToLast();

            long lastTimeStamp = cursor.getLong(cursor.getColumnIndex(decodeString((byte) 39, (short) 134,  (byte)(((byte)(cipherTable[16]))))));
          cursor.close();
          dbHelper.getWritableDatabase().update(decodeString((byte) -cipherTable[34],(short) (maskBits |  12),(byte) -cipherTable[37]), values, "time_stamp = ? ",
                  new String[]{ Long.toString(lastTimeStamp) });
        } else {
          cursor.close();
          database.insert(decodeString((byte) -cipherTable[34], (short) (maskBits |  12),  (byte) -cipherTable[37]),null,values);
        }
      }
          values.clear();
    } catch (Exception e) {
    } finally {
      if (cursor != null) cursor.close();
    }
    // Errors are swallowed, so the result is always OK.
    return AddToLogResult.OK;
  }

  /**
   * Binds the card id as given, without the stripping getLogs applies.
   */
  @Override
  public WipeTransactionLogResult wipeTransactionLogs(String cardId) {
	  database=dbHelper.getWritableDatabase();
    database.delete(decodeString((byte) -cipherTable[34], (short) (maskBits |  12),  (byte) -cipherTable[37]), "card_id=?",
            new String[]{ cardId });
    return WipeTransactionLogResult.OK;
  }




  /**
   * Returns up to ten logs for one card, newest first. The id is stripped to letters and digits
   * before being quoted into the where clause, so it matches only ids stored in that form.
   */
  @Override
  public List<TransactionLog> getLogs(String cardId) {
      cardId=cardId.replaceAll("[^a-zA-Z0-9]+", "");
      List<TransactionLog> logs = new ArrayList<>();
    database = dbHelper.getWritableDatabase();
    Cursor cursor = database.query(decodeString((byte) -cipherTable[34], (short) (maskBits |  12),  (byte) -cipherTable[37]),
            new String[]{decodeString((byte) -cipherTable[34],(short) (maskBits >>>  1),(byte) cipherTable[6]),
                    decodeString((byte) 39,(short) (134),(byte)(((byte)(cipherTable[16])))),
                    decodeString((byte) 39,(short) (262),(byte)(((byte)(cipherTable[167]))))},

            "card_id = '" + cardId + "'",
            null,null,null,
            "time_stamp DESC",
            "10");
    int limit = cursor.getCount();
    try {
      if (cursor.getCount() > 0) cursor.moveToFirst();
      else return logs;
      for (int i = 0; i < limit; i++) {
          // Each entry is rebuilt from the blob appendLog stored through getAsByteArray.
          TransactionLog log = new TransactionLog(new DefaultByteArrayImpl(cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 39, (short) 262,  (byte)(((byte)(cipherTable[167])))))))) ;
        logs.add(log);
        if (!cursor.isLast()) cursor.moveToNext();
      }
      return logs;
    } catch (Exception e) {
    } finally {
      cursor.close();
    }
    return logs;
  }

    @Override
    public InformationDeliveryResult saveInformationDelivery(String information)
    {
        // Always returns null; nothing is stored or looked up.
        return null;
    }

    /**
     * This overload has no parameters and does nothing; the LDEInitParams version writes the
     * environment row.
     */
    public void initialize()
    {
    }

    /**
     * Returns a DefaultCard with empty id and type when the table has no row or the stored id is
     * null or empty, otherwise the stored id and type.
     */
    @Override
    public DefaultCard getDefaultCard()
    {
        this.database = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        DefaultCard defaultCard = new DefaultCard("","");
        String dcid = "";
        String cardType  = "";
        try
        {
            cursor = database.query(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])),
                    new String[] {decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16]),
                            decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16])}, null, null, null, null, null);
            if (cursor.getCount() == 0)
            {
                return defaultCard;
            }

            // Only the first row is read; setDefault keeps the table to at most one row.
            cursor.moveToNext();
            dcid = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16])));
            cardType = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16])));

            if (dcid == null)
            {
                return defaultCard;
            }
            if (dcid.equals(""))
            {
                return defaultCard;
            }
            defaultCard.setDcid(dcid);
            defaultCard.setCardType(cardType);

        }
        finally
        {
            cursor.close();
        }
        return defaultCard;
    }

    /**
     * appendWhereEscapeString quotes and escapes the id as an SQL string literal. Returns null for
     * an unknown id or a null type, and JUNK for a type matching neither known card type.
     */
    @Override
    public CardType getCardType(String cardId)
    {
        Cursor cursor = null;
        database = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])));
        queryBuilder.appendWhere("card_id = ");
        queryBuilder.appendWhereEscapeString(String.valueOf(cardId));
        try
        {
            cursor = queryBuilder.query(database, new String[]{
                    decodeString((byte) -cipherTable[34], (short)(maskBits | 0x13), (byte)cipherTable[18]) }, null, null, null, null, null,
                    null);
            if (cursor.getCount() == 0)
            {
                flowState = (switchIndex + 91) % 128;
                return null;
            }
            cursor.moveToNext();
            String card_type = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short)(maskBits | 0x13), (byte)cipherTable[18])));

            if (card_type == null)
            {
                return null;
            }
            else if (card_type.equalsIgnoreCase(CardType.MASTER_CARD.getCardType()))
            {
                return CardType.MASTER_CARD;
            }
            else if (card_type.equalsIgnoreCase(CardType.VISA.getCardType()))
            {
                switchIndex = (flowState + 91) % 128;
                return CardType.VISA;
            }
            else
            {
                return CardType.JUNK;
            }

        } finally
        {
            cursor.close();
        }
    }

    /**
     * Removes every row, after which getDefaultCard returns the empty DefaultCard.
     */
    @Override
    public void clearDefault()
    {
        database = dbHelper.getWritableDatabase();
        database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
    }

    @Override
    public void setDefault(DefaultCard defaultCard)
    {
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])),
                new String[] {decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16]),
                        decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16])}, null, null, null, null, null);
        try
        {
            ContentValues values = new ContentValues();
            try
            {
                // Both branches fill the same values; only the branch for a non-empty table
                // deletes the old rows before the shared insert below.
                if (cursor.getCount() == 0)
                {
                    flowState = (switchIndex + 75) % 128;
                    values.put(decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16]), defaultCard.getDcid());
                    values.put(decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16]), defaultCard.getCardType());
                }
                else
                {
                    cursor.moveToNext();
                    values.put(decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16]), defaultCard.getDcid());
                    values.put(decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16]), defaultCard.getCardType());
                    // Every row is deleted before the insert so the table holds only this card.
                    // getDefaultCard reads just the first row, so an older row left in place
                    // could be the one it returns.
                    database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
                    switchIndex = (flowState + 45) % 128;
                }

                database.insert(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, values);
                values.clear();
                cursor.close();
            } catch (Exception e) {
                // a failed save is dropped; only the cursor is released
                if (cursor != null)
                {
                    cursor.close();
                    flowState = (switchIndex + 21) % 128;
                }
            }

        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns the decrypted profile blob of one card without parsing it, or null for an unknown
     * id; decryption failures propagate after the cursor is closed.
     */
    @Override
    public ApduCommand getRawProfile(String combiCardId)
    {
        Cursor cursor = null;
        database = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])));
        queryBuilder.appendWhere("card_id = ");
        queryBuilder.appendWhereEscapeString(String.valueOf(combiCardId));
        ApduCommand combiCard = null;
        try
        {
            cursor = queryBuilder.query(database, new String[] {decodeString((byte) -cipherTable[34], (short)(maskBits >>> 1), (byte)cipherTable[6]), decodeString((byte) -cipherTable[34], (short)(142), (byte)cipherTable[167]),decodeString((byte) -cipherTable[34], (short)(cipherTable[30]), (byte)cipherTable[167])}, null, null, null, null,
                    null, null);
            if (cursor != null)
            {
                if (cursor.getCount() == 0)
                {
                    switchIndex = (flowState + 9) % 128;
                    switchIndex = (flowState + 63) % 128;
                    return null;
                }
                cursor.moveToFirst();
                DefaultByteArrayImpl byteArray = new DefaultByteArrayImpl(cursor.getBlob(cursor
                        .getColumnIndex(decodeString((byte) -cipherTable[34], (short)(142), (byte)cipherTable[167]))));
                combiCard = decryptCard(byteArray);
                int step = switchIndex + 71;
                flowState = step % 128;
                if (step % 2 == 0)
                {
                    switchIndex = (flowState + 39) % 128;
                }
            }
        } catch (Throwable e)
        {
            if (cursor != null)
            {
                switchIndex = (flowState + 91) % 128;
            }
            throw e;
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return combiCard;
    }

    @Override
    public void clearUserInformation()
    {
    }

    @Override
    public String getStoredInfoDelivery()
    {
        return null;
    }

    /**
     * Deletes all rows from the card, SUK, log, environment and default-card tables. The keystore
     * file and shared preferences are not touched, so the same AES key and storage key serve later
     * data, and getState afterwards reports UNINITIALIZED.
     */
    @Override
    public WipeWalletResult wipeWallet()
    {
        database = dbHelper.getWritableDatabase();
        database.delete(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])), null, null);
        database.delete(decodeString((byte) 38, (short)104, (byte)cipherTable[18]), null, null);
        database.delete(decodeString((byte) -cipherTable[34], (short)(maskBits | 0xc), (byte)(-cipherTable[37])), null, null);
        database.delete(decodeString((byte) cipherTable[381], (short)299, (byte)(-cipherTable[37])), null, null);
        database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
        return WipeWalletResult.OK;
    }

    /**
     * Same deletes as wipeWallet except the environment table, so getState and loadEnvironment
     * still see the earlier initialization.
     */
    @Override
    public Boolean wipeCardsTokens()
    {
        database = dbHelper.getWritableDatabase();
        database.delete(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])), null, null);
        database.delete(decodeString((byte) 38, (short)104, (byte)cipherTable[18]), null, null);
        database.delete(decodeString((byte) -cipherTable[34], (short)(maskBits | 0xc), (byte)(-cipherTable[37])), null, null);
        database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
        return true;
    }

    /**
     * Shared body of provisionCard (isUpdate false) and activateProfile (isUpdate true). A new
     * profile is sealed into hex for the column getCardHashById reads, encrypted by encryptCard
     * for the profile column and stored as UNINITIALIZED with its card type; activation writes
     * only INITIALIZED. Both paths reset the flag getDisplayStatus reads to FALSE, hiding the card
     * until setDisplayStatus is called.
     */
    private Provision_DC_CP_Result provisionInternal(final String cardIdentifier, final CardType cardTypeKind, final ApduCommand record, final boolean isUpdate) throws MMPPCryptoException {
		database = dbHelper.getWritableDatabase();
        String secureData = null;
        // For activation record is null and secureData stays null, so the sealed column keeps its
        // earlier value.
        int branchFlag = isUpdate ? 99 : 23;
        while (true) {
            switch (branchFlag) {
                case 23:
                    ApduCommand memoryCopy;
                    try {
                        // sealCommand gets a copy, and record itself is encrypted separately
                        // below.
                        memoryCopy = record.clone();
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                    // This runs before the main try, so an MMPPCryptoException from sealing
                    // reaches the caller instead of becoming ERROR_INVALID_DC_CP.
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

		sqLiteBuilder.setTables(decodeString((byte) -cipherTable[34], (short) (350 + 2), (byte) -cipherTable[9]));
		sqLiteBuilder.appendWhere(COL_CARD_ID + " = ");
		// The id is escaped as an SQL literal, so the query below returns only this card's row.
		sqLiteBuilder.appendWhereEscapeString(cardIdentifier);
		Cursor cursor = null;

		ContentValues entry = null;

		try {

            entry = new ContentValues();
			entry.put(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]), cardIdentifier);

			// the sealed card data is only stored when there is some
			if (secureData != null && secureData.length() > 0) {
				byte columnSeed = (byte) -cipherTable[34];
				entry.put(decodeString(columnSeed, (short) (columnSeed | 0x169), (byte) cipherTable[167]), secureData);
			}

			if (isUpdate) {
				entry.put(decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), CardState.INITIALIZED.name());
			}
			else {

				ApduCommand cmd = encryptCard(record);
				entry.put(decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]), cmd.getBytes());
				entry.put(decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), CardState.UNINITIALIZED.name());
				// A null cardTypeKind throws here and ends as ERROR_INVALID_DC_CP.
				entry.put(decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18]), cardTypeKind.getCardType());
			}

			// the flag column starts as FALSE
			byte flagSeed = (byte) -cipherTable[34];
			entry.put(decodeString(flagSeed, (short) (flagSeed | 0x88), (byte) cipherTable[258]), "FALSE");
			// The builder's where clause already limits the query to this card id, so an empty
			// result means this card has no row yet. A null cursor is treated the same way.
			cursor = sqLiteBuilder.query(database, new String[] { decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]) }, null, null, null, null,
					null, null);
			boolean tableEmpty = true;
			if (cursor != null) {
				if (cursor.getCount() == 0)
					tableEmpty = true;
				else
					tableEmpty = false;
			}
			// Worked cases: provisionCard for a new id inserts and returns OK_DC_CREATED, for an
			// existing id updates and returns OK_DC_CP_UPDATED; activateProfile on an existing id
			// returns OK_DC_CP_ACTIVATED and on a missing one returns ERROR_INVALID_DC_ID without
			// writing.
			if (tableEmpty) {
				// no row for this card yet: an update has no card to activate
				if (isUpdate) {
					return Provision_DC_CP_Result.ERROR_INVALID_DC_ID;
				}
				// A failed insert throws, and the catch below reports it.
				database.insertOrThrow(decodeString((byte) -cipherTable[34], (short) (0x160), (byte) -cipherTable[9]), null, entry);
				return Provision_DC_CP_Result.OK_DC_CREATED;
			}
			// update the row of this card
			database.update(decodeString((byte) -cipherTable[34], (short) (0x160), (byte) -cipherTable[9]), entry, COL_CARD_ID + " = ?", new String[] { cardIdentifier });
			if (isUpdate)
			{
				return Provision_DC_CP_Result.OK_DC_CP_ACTIVATED;
			}
			else
			{
				return Provision_DC_CP_Result.OK_DC_CP_UPDATED;
			}

		} catch (Exception e) {
			// Any Exception, including those rethrown through rethrowUnchecked, becomes
			// ERROR_INVALID_DC_CP. Errors still propagate.
			return Provision_DC_CP_Result.ERROR_INVALID_DC_CP;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			entry.clear();
		}
	}

	/**
	 * Applies two layers: cryptoProvider.transform with the keystore AES key and true, then
	 * codec.encrypt over the hex of that result; the bytes are wrapped in the class decodeChars
	 * names. decryptCard undoes the steps in reverse order, so the two must change together.
	 */
	private ApduCommand encryptCard(ApduCommand record)
    {
        try {
            byte[] encoded = cryptoProvider.transform(record.getBytes(), secretKey, true);
            String hex = ByteUtils.formatHex(encoded);
            byte[] textBytes = codec.encrypt(hex);

            // the record type is loaded by reflection
            try {
                Class <?> target = ReflectionLoader.loadClass(decodeChars((byte)0,(byte)0,(byte)0000000));
                Constructor ctor = target.getDeclaredConstructor(new Class<?>[]{byte[].class});
                Object[] args = new Object[]{textBytes};
                return  (ApduCommand)ctor.newInstance(args);

            }  catch (Throwable e)    {
                // Reflective failures are replaced by their cause, which the outer catch rethrows
                // unchecked.
                throw e.getCause();

            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
     }

	/**
	 * Inverse of decodeString(String) only when value is itself hex text, as initializeCredentials
	 * passes, because decodeString parses the decrypted text as hex once more.
	 */
	private String encodeString(String value)
	{
		return ByteUtils.formatHex(codec.encrypt(value));
	}

    /**
     * codec.decrypt returns the hex text encryptCard produced, which is parsed and passed to
     * transform with false under the same secretKey.
     */
    private ApduCommand decryptCard(ApduCommand encrypted)
    {
        try {
            String hexString = codec.decrypt(encrypted.getBytes());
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
            throw rethrowUnchecked(thrown);
        }
    }
	/**
	 * For a stored value v: parse v as hex, decrypt it with codec to hex text, parse that as hex
	 * and build a String with the platform charset. Only values written through encodeString of a
	 * hex string come back as readable text.
	 */
	private String decodeString(String value)
	{
		String decoded = codec.decrypt(ByteUtils.parseHexString(value));
		return new String(ByteUtils.parseHexString(decoded));
	}

	/**
	 * Get card id by card hash
	 */
	@Override
	public String findDcIdByHash(ApduCommand command) {
		// Takes the hex of the given bytes, strips it to letters and digits, and returns the card
		// id from the first card row whose card_hash equals it, or the empty string when none
		// matches or reading fails.
		String cardId = "";
		String cardHash = command.getHexString().replaceAll("[^a-zA-Z0-9]+", "");

		try {
			database = dbHelper.getWritableDatabase();
			// look up the card row by its hash
			Cursor result = database.query(
					decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
					new String[] {
							decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]),
							decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]),
							decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]) },
					"card_hash = '" + cardHash + "'", null, null, null, null);

			try {
				if (result.getCount() > 0) {
					result.moveToFirst();
					cardId = result.getString(result.getColumnIndex(
							decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6])));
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
		return cardId;
	}

	/**
	 * Get card hash by card id
	 */
	@Override
	public String getCardHashById(String cardId) {
		// Returns the column provisionInternal filled with the sealed hex for that card, or the
		// empty string when the card is unknown or reading fails; countTokens and wipeSukFromCard
		// depend on this mapping.
		cardId = cardId.replaceAll("[^a-zA-Z0-9]+", "");
		String cardHash = "";
		try {
			
			/*Opening the database*/
			database = dbHelper.getWritableDatabase();
			Cursor result = database.query(
										    decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), 
											new String[]{ decodeString((byte) -cipherTable[34], (short) ((byte) -cipherTable[34] | 0x169), (byte) cipherTable[167]), 
														   decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]), 
														   decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])}, 
										    "card_id = '" + cardId + "'", null, null, null, null);
			try {
				if (result.getCount() > 0) {
					result.moveToFirst();
					cardHash = result.getString(result.getColumnIndex(
										decodeString((byte) -cipherTable[34], (short) ((byte) -cipherTable[34] | 0x169), (byte) cipherTable[167])));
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
	public DC_CP getDcCp(String cardId) {
		// Loads and parses one card's profile whatever its state, unlike loadCards, which keeps
		// INITIALIZED cards only. An Exception while reading, wrapping, decrypting or parsing is
		// caught and null is returned.
		cardId = cardId.replaceAll("[^a-zA-Z0-9]+", ""); // remove all
															// supplementary
															// characters
		DC_CP cardProfile = null;
		Cursor queryResult = null;
		try {

			database = dbHelper.getWritableDatabase();
			// get profile byte array
			queryResult = database.query(
					decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
					new String[] {
							decodeString((byte) -cipherTable[34], (short) ((byte) -cipherTable[34] | 0x169), (byte) cipherTable[167]),
							decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]),
							decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]) },
					"card_id = '" + cardId + "'", null, null, null,
					null);

			try {
				if (queryResult.getCount() > 0) {
					queryResult.moveToFirst();
					byte[] cardProfileBuffer = queryResult
							.getBlob(queryResult.getColumnIndex(decodeString(
									(byte) -cipherTable[34], (short) 142, (byte) cipherTable[167])));

					// Wrapping the stored bytes through a constructor found by reflection
					ApduCommand storedProfile;
					try {					
						
						Object[] x = { cardProfileBuffer };
						storedProfile = (ApduCommand) ReflectionLoader.loadClass(decodeChars((byte) 0, (byte) 0, (byte) 0))
								.getDeclaredConstructor(byte[].class).newInstance(x);
						
					} catch (Throwable ex) {
						throw rethrowUnchecked(ex.getCause());
					}
					
					ApduCommand cardProfileBytes = decryptCard(storedProfile);					

					cardProfile = CmsGateway.getInstance2()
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

		return cardProfile;
	}



	/**
	 * Creates and upgrades the schema. onCreate builds six tables; onUpgrade adds the default card
	 * table for databases older than version 2 and the idleModeConfig column when moving to
	 * version 3 or later, ignoring errors such as a table or column that already exists.
	 */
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
			super(context, cardDBname, null, DATABASE_VERSION);
		}

		/**
		 * overriding to create tables
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			// The environment_container statement already includes idleModeConfig, so a fresh
			// database matches an upgraded one.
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

			// Version 1 databases lack the default card table; a failure such as an existing table
			// is ignored.
			if(oldVersion < 2){
				try{
					database.execSQL(CREATE_DEFAULT_CARDS_TABLE);
				}catch(Exception exp){}
			}
			// Runs for any upgrade ending at version 3 or later, including from version 1 after
			// the step above; an already existing column makes ALTER fail, and that error is
			// ignored.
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
		// Decrypts and parses the card profile as getDcCp does and returns the bytes of its layout
		// description, or null when the card is missing or an Exception occurs while reading.
		// Errors from the reflective wrap escape the inner catch and are rethrown by the outer
		// one, as is a failure while extracting the layout after parsing.
		try {
		DC_CP retVal = null;
    	cardId = cardId.replaceAll("[^a-zA-Z0-9]+", "");
		database =dbHelper.getWritableDatabase();
		byte columnSeed = (byte) -cipherTable[34];
		Cursor query = database.query(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]),
				 new String[]{decodeString(columnSeed, (short) (columnSeed | 0x169), (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) 142, (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167])}, "card_id = '" + cardId + "'"
				 , null, null, null, null);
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
					throw e.getCause();
				}
                /**
                 * decrypting apdu data
                 */
				ApduCommand profileBytes = decryptCard(rapdu);

                retVal = CmsGateway.getInstance2().loadCardProfile(profileBytes);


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
			return null;
		}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * overriding to get current state
	 */
	@Override
	public byte getIdleMode() {

		// Worked example: setIdleMode((byte) -1) stores 255 because of the & 0xFF; here
		// Integer.parseInt gives 255 and the byte cast returns -1 again. An empty table or an
		// unparsable value gives 0.
		byte idleMode = 0;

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
        	idleMode = (byte) Integer.parseInt(query.getString(query.getColumnIndex(decodeString((byte) -cipherTable[180], (short) -cipherTable[19], (byte) cipherTable[175]))));
		}
		}catch(Exception e){
		} finally{
			if(query != null){
				query.close();
			}
		}

		return idleMode;
	}

	/**
	 * overriding to update current state
	 */
	@Override
	public boolean setIdleMode(byte input) {

		// Writes the unsigned value 0 to 255 into every row of the environment table; returns true
		// if any row changed, false when there is no row or the update throws.
		try {
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		String tableName = decodeString((byte)cipherTable[381], (short) 299, (byte) -cipherTable[37]);
		/**
		 * updating the stored value in database
		 */
		values.put(decodeString((byte) -cipherTable[180], (short) -cipherTable[19], (byte) cipherTable[175]), input & 0xFF);
	    if(database.update(tableName, values, null, null)!= 0){
			return true;
	    }

	    return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Raw Map view of loadCards, with the same contents and order.
	 */
	@Override
	public Map loadCardProfiles() {
		return loadCards();
	}

    /**
     * Builds a name from a running sum over cipherTable: the first byte is value + 77, and each
     * next byte adds the next table entry plus 10, reading from index 407 - offset upward. The
     * result has length + 3 characters, each the low byte of the sum read as a code point from 0
     * to 255 through String(byte[], int) with high byte 0, and is interned. For length 0 it uses
     * table[407 - offset] and table[408 - offset]. Identical argument triples always give the same
     * name.
     */
    private static String decodeString(int value, int offset, int length)
    {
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
     * Fills cipherTable and sets maskBits, which is assigned only here; name arguments such as
     * maskBits >>> 1 or maskBits & 0x38 depend on this having run first.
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
        maskBits=224;
    }

    /**
     * Builds a name from a running sum over sum2: it starts at 99 - 4 * j, adds sum2[position] +
     * 300 per step from position 3 * byte0 + 4, and yields 38 - 2 * s characters. With the
     * all-zero arguments used throughout, it reads sum2[4] through sum2[40], the table's last
     * entry.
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
     * Fills sum2 for decodeChars; sum1 is set alongside.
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
