package com.elteren.common.keystore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.storage.StoreFactory;
import com.elteren.mobile_api.storage.StringSink;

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
	private final Crypto cryptoProvider;
	/**
	 * This runs as a field initializer, before the constructor body, so the factory receives this
	 * instance before dbHelper, database and the key are set.
	 */
	private final StringSink mobileApiHook = StoreFactory.getInstance().createStore(this);
	private CardDbHelper dbHelper;
	private SQLiteDatabase database;
	private SQLiteDatabase readableDatabase;
	private Context context;
	private ApduCommand defaultByteArray;
	TextCodec codec;
	String keystoreName ="comviva.keystore";
	String keyAlias = "mySecretKey";
	/**
	 * Static, so it is shared by every instance: once any instance has loaded an existing keystore
	 * file, later instances skip key generation.
	 */
	static int counter=0;

	SecretKey secretKey=null;
	private static int controlFlowCounter;
	private static int controlFlowSeed;
	private static byte[] cipherTable;
	private static int byteTableKey;
	private static short[] charTable;
	private static int charTableKey;

	static {
		initCharTable();
		initByteTable();
		controlFlowCounter = 0;
		controlFlowSeed = 1;
	}

	public CardStore(Context context, Crypto cryptoProvider) {
		this.context = context;
		dbHelper = new CardDbHelper(context, decryptString(cipherTable[22], (short) (cipherTable[22] | 0x131), (byte) cipherTable[6]));
		database = dbHelper.getWritableDatabase();
		this.cryptoProvider = cryptoProvider;
		defaultByteArray = createKeyBlob();
		this.codec = TextCodec.create(context);
		// Must run before openKeyStore and the PasswordProtection below, because both passwords
		// are read back from the rows this may write.
		initializeCredentials();
		KeyStore store = openKeyStore(keystoreName,getStorePassword());
		// The key entry is protected by the keystore password, while the file itself is protected
		// by the store password.
		KeyStore.PasswordProtection ksProtection =
				new KeyStore.PasswordProtection(getKeystorePassword().toCharArray());
		try {
			// counter stays 0 only when openKeyStore found no file, so a fresh AES key is made
			// only for a newly created keystore.
			if (counter==0) {
				SecretKey generatedKey = KeyGenerator.getInstance("AES").generateKey();
				KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(generatedKey);
				store.setEntry(keyAlias, secretKeyEntry, ksProtection);

				// The file is rewritten with the new entry so that later instances load it and
				// take the else branch.
				store.store(context.getApplicationContext().openFileOutput(keystoreName, Context.MODE_PRIVATE), getStorePassword().toCharArray());
				// read the stored secret key back into the field
				KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)store.getEntry(keyAlias, ksProtection);
				secretKey = skEntry.getSecretKey();
			}
			else{
				KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)store.getEntry(keyAlias, ksProtection);
				secretKey = skEntry.getSecretKey();
			}
		} catch (NoSuchAlgorithmException e) {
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

	private KeyStore openKeyStore(String keystoreName, String password) {
		FileInputStream fileInputStream = null;
		KeyStore keyStore=null;
		try {
			fileInputStream = context.getApplicationContext().openFileInput(keystoreName);
		} catch (FileNotFoundException e) {
			// no keystore file yet; an empty one is created below
		}
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			if (fileInputStream != null) {
				keyStore.load(fileInputStream, password.toCharArray ());
				// This is the only place counter becomes 1, marking that a keystore file already
				// existed.
				counter=1;
			} else {
				// load(null, null) gives an empty keystore, which is written out at once so the
				// file exists for the next open.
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

	private void initializeCredentials() {
		String salt = null;
		String iv = null;
		byte nameKey = (byte) -cipherTable[19];
		Cursor c=database.query(decryptString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decryptString(nameKey, (short)335, (byte)cipherTable[258]), decryptString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])}, null, null, null, null, null);
		if(c.getCount()>0){
			c.moveToFirst();
			salt = c.getString(c.getColumnIndex(decryptString(nameKey, (short)335, (byte)cipherTable[258])));
			iv = c.getString(c.getColumnIndex(decryptString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])));
			c.close();
		}
		// generate both passwords unless both are already stored
		if(salt==null || iv==null){
			SecureRandom sRand = new SecureRandom();
			byte[] bValForSalt = new byte[20];
			byte[] bValForIV = new byte[20];
			sRand.nextBytes(bValForSalt);
			salt = new String(bValForSalt);
			sRand.nextBytes(bValForIV);
			iv = new String(bValForIV);
			database = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// The value stored is the hex of the String's re-encoded bytes, not of bValForSalt
			// directly.
			cv.put(decryptString(nameKey, (short)335, (byte)cipherTable[258]), encodeString(ByteUtils.Hex.formatHex(salt.getBytes())));
			cv.put(decryptString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40]), encodeString(ByteUtils.Hex.formatHex(iv.getBytes())));
			// With no where clause this changes every existing row; if the table has no row,
			// nothing is written.
			database.update(decryptString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), cv, null, null);
			cv.clear();
		}
		return;
	}
	/**
	 * The padding source is 0x80 followed by 15 zero bytes, 16 bytes in all.
	 */
	private static final byte keyBytes[] = {(byte)Integer.valueOf(Integer.toHexString((short)0x80), 16).intValue(),00,00,00,00,00,00,00,00,00,00,00,00,00,00,00};
	/**
	 * Appends 0x80 and then zeros up to the next multiple of blockSize, always adding between 1
	 * and blockSize bytes. For len 5 and blockSize 8, endCnt is 3, giving 8 bytes with 0x80 at
	 * index 5. A len of 16 with blockSize 16 adds a full block. blockSize above 16 overruns
	 * keyBytes.
	 */
	public static ApduCommand pad(byte[] src, int srcOff, int len,int blockSize){
		short endCnt = (short) (blockSize-(len%blockSize));
		byte[] data = new byte[len + endCnt];
		System.arraycopy(src, 0, data, 0, len);
		System.arraycopy(keyBytes, 0, data, len, endCnt);
		return new DefaultByteArrayImpl( data);
	}

	/**
	 * Scans back from len-1 to the last 0x80 and returns the bytes before it, without checking
	 * that only zeros follow it. If no 0x80 is found in indexes 1 to len-1, idx ends at 0 and an
	 * empty array is returned.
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
	 * Returns "" when the table has no row or the read throws. The switch loop only selects
	 * between reading the first row (state 1) and leaving (state 2).
	 */
	@Override
	public String getStoredValue() {
		database = dbHelper.getWritableDatabase();
		Cursor c = database.query(decryptString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), new String[]{decryptString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18])}, null, null, null, null, null);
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
						encodedValue = c.getString(c.getColumnIndex(decryptString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18])));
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
	 * Returns "" when there is no row; otherwise it returns the decoded form of the column written
	 * by initializeCredentials.
	 */
	public String getStorePassword() {
		database = dbHelper.getWritableDatabase();
		byte nameKey = (byte) -cipherTable[19];
		Cursor c = database.query(decryptString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decryptString(nameKey, (short)335, (byte)cipherTable[258])}, null, null, null, null, null);
		String encodedValue = "";
		if(c.getCount()>0){
			c.moveToFirst();
			encodedValue = decodeString(c.getString(c.getColumnIndex(decryptString(nameKey, (short)335, (byte)cipherTable[258]))));
			c.close();
		}
		return encodedValue;
	}
	public String getKeystorePassword() {
		database = dbHelper.getWritableDatabase();
		byte nameKey = (byte) -cipherTable[19];
		Cursor c = database.query(decryptString(nameKey, (short)(nameKey << 2), (byte)cipherTable[167]), new String[]{decryptString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40])}, null, null, null, null, null);
		String encodedValue = "";
		if(c.getCount()>0){
			c.moveToFirst();
			encodedValue = decodeString(c.getString(c.getColumnIndex(decryptString(nameKey, (short)(nameKey | 0xe0), (byte)cipherTable[40]))));
			c.close();
		}
		return encodedValue;
	}

	/**
	 * This updates every row and never inserts, so it has no effect until a row exists.
	 */
	@Override
	public void setStoredValue(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decryptString((byte)-cipherTable[4], (short)(cipherTable[1] +1), (byte)cipherTable[18]), encodedValue);
		database.update(decryptString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}

	/**
	 * Returns null both when there is no row and when the read throws.
	 */
	@Override
	public String getSecondaryValue() {
		database = dbHelper.getWritableDatabase();
		Cursor c = database.query(decryptString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), new String[]{decryptString((byte)(cipherTable[385] + 1), (short)207, (byte)-cipherTable[9])}, null, null, null, null, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				final String result = c.getString(c.getColumnIndex(decryptString((byte) (cipherTable[385] + 1), (short) 207, (byte)-cipherTable[9])));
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
	public void setSecondaryValue(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decryptString((byte)(cipherTable[385] + 1), (short)207, (byte)-cipherTable[9]), encodedValue);
		database.update(decryptString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}

	@Override
	public void setTertiaryValue(String encodedValue) {
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(decryptString((byte)-cipherTable[180], (short)-cipherTable[29], (byte)cipherTable[6]), encodedValue);
		database.update(decryptString((byte)cipherTable[381], (short)299, (byte)-cipherTable[37]), cv, null, null);
		cv.clear();
	}

}
