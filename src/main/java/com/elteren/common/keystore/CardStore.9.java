package com.elteren.common.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elteren.common.core.lde.AddToLogResult;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.WipeSukResult;
import com.elteren.common.core.lde.WipeTransactionLogResult;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.data.DcSukContent;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ByteArray;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.internal.reflect.loader.ReflectionLoader;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.SecretKey;

/**
 * CardRepository kept in SQLite through dbHelper. Each method fetches the writable database again
 * before using it.
 */
public class CardStore implements CardRepository {
  private static final byte[] keyBytes;
  String keystoreName = "examplecorp.keystore";
  String keyAlias = "mySecretKey";
  SecretKey secretKey = null;
  private CardDbHelper dbHelper;
  private static final int dbVersion = 3;
  private SQLiteDatabase database;
  TextCodec codec;
  private static int flowState;
  private static int switchIndex;
  private static byte[] cipherTable;
  private static short[] lookupShorts;
  private static int maskBits;
  private static String SALT_COLUMN_NAME;
  private static String VALUE_COLUMN_NAME;

  @Override
  public void deleteSuk(String dcOrShul, String dcSukId) {
  String cardHash=getCardHashById(dcOrShul);
	  database=dbHelper.getWritableDatabase();
    int num_of_deleted_suk = database.delete(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]),
    		"hash = ? AND suk_id = ?",
             new String[]{cardHash, dcSukId});

	  if(num_of_deleted_suk!=1){
	  }
  }

  /**
   * The cursor must sit on a row. When containSukCLUMD is true, it must also carry the two key
   * columns that are decrypted below.
   */
  private DcSuk readSuk(Cursor cursor, boolean containSukCLUMD) {

      DcSuk suk = new DcSuk();
      DcSukContent content = new DcSukContent();

        String sukId = cursor.getString(cursor.getColumnIndex(decodeString((byte) 38, (short) 88,  (byte)(((byte)(cipherTable[20]))))));

      // The byte array wrappers are instantiated reflectively.
      ByteArray dcSukID;
	  try{
	  Object[] objArray1 = {sukId};
	dcSukID = (ByteArray) ReflectionLoader.loadClass(decodeClassName((byte) 0, (byte) 0, (byte) 0)).getDeclaredConstructor(String.class).newInstance(objArray1);}catch(Throwable e){
    // Rethrows the cause of the reflective call's failure without declaring it, so a constructor
    // error reaches the caller as it is.
    throw sneakyThrow(e.getCause());
      }
    suk.setDC_SUK_ID(dcSukID);


      byte[] sukInfo = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 38, (short) 375,  (byte)(((byte)(cipherTable[18]))))));
	ByteArray idn2;
	  try{
	  Object[] objArray2 = {sukInfo};
      idn2= (ByteArray) ReflectionLoader.loadClass(decodeClassName((byte) 0, (byte) 0, (byte) 0)).getDeclaredConstructor(byte[].class).newInstance(objArray2);}catch(Throwable e){
    throw sneakyThrow(e.getCause());
      }
    content.setSUKInfo(idn2);


    byte[] idn = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) -cipherTable[180], (short) 83,  (byte)(((byte)(cipherTable[22]))))));
    content.setIDN(new DefaultByteArrayImpl(idn));

    byte[] atc = cursor.getBlob(cursor.getColumnIndex(decodeString((byte) -cipherTable[4], (short) 307,  (byte)(((byte)(cipherTable[22]))))));
    content.setATC(new DefaultByteArrayImpl(atc));


      String hashString = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[44], (short) cipherTable[175],  (byte)(((byte)(cipherTable[42]))))));
      content.setHash(new DefaultByteArrayImpl(hashString));

    // Only when asked for, the two stored key blobs are read and passed through decryptCard.
    // Otherwise the content leaves them unset.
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
  public WipeSukResult wipeSuk(String dcOrShul) {
	  // Unlike deleteSuk, the argument is used as the hash directly, and every SUK under it is
	  // removed.
	  database=dbHelper.getWritableDatabase();
    database.delete(decodeString((byte) 38, (short) 104,  (byte)(((byte)(cipherTable[18])))), "hash=?",
            new String[]{ dcOrShul });
    return WipeSukResult.OK;
  }

  @Override
  public AddToLogResult addToLog(TransactionLog log) {
	  database=dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1),  (byte)(((byte)(cipherTable[6])))), log.getDcID());
    // Wall-clock milliseconds. The time stamp both orders the log and picks the row to overwrite
    // once the log is full.
    values.put(decodeString((byte) 39, (short) 134,  (byte)(((byte)(cipherTable[16])))), System.currentTimeMillis());
    byte[] encodedLog = log.getAsByteArray().getBytes();
    values.put(decodeString((byte) 39, (short) 262,  (byte)(((byte)(cipherTable[167])))), encodedLog);
    // This query has no card filter, so the ten-row limit covers the whole table, not one card.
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
          // Rows come newest first, so the last of the ten is the oldest.
          cursor.moveToLast();

            long lastTimeStamp = cursor.getLong(cursor.getColumnIndex(decodeString((byte) 39, (short) 134,  (byte)(((byte)(cipherTable[16]))))));
          cursor.close();
          // The match is on time_stamp alone, so every row sharing that oldest stamp gets the new
          // values.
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
    return AddToLogResult.OK;
  }

  @Override
  public WipeTransactionLogResult wipeTransactionLogs(String cardId) {
	  database=dbHelper.getWritableDatabase();
    database.delete(decodeString((byte) -cipherTable[34], (short) (maskBits |  12),  (byte) -cipherTable[37]), "card_id=?",
            new String[]{ cardId });
    return WipeTransactionLogResult.OK;
  }




  @Override
  public List<TransactionLog> getTransactionLogs(String card_hash) {
      // Every run of characters other than ASCII letters and digits is dropped before the value
      // goes into the selection. For example, "ab-12" becomes "ab12".
      card_hash=card_hash.replaceAll("[^a-zA-Z0-9]+", "");
      List<TransactionLog> logs = new ArrayList<>();
    database = dbHelper.getWritableDatabase();
    Cursor cursor = database.query(decodeString((byte) -cipherTable[34], (short) (maskBits |  12),  (byte) -cipherTable[37]),
            new String[]{decodeString((byte) -cipherTable[34],(short) (maskBits >>>  1),(byte) cipherTable[6]),
                    decodeString((byte) 39,(short) (134),(byte)(((byte)(cipherTable[16])))),
                    decodeString((byte) 39,(short) (262),(byte)(((byte)(cipherTable[167]))))},

            "card_id = '" + card_hash + "'",
            null,null,null,
            "time_stamp DESC",
            "10");
    int limit = cursor.getCount();
    try {
      // With no rows, an empty list is returned.
      if (cursor.getCount() > 0) cursor.moveToFirst();
      else return logs;
      for (int i = 0; i < limit; i++) {
          TransactionLog log = new TransactionLog(new DefaultByteArrayImpl(cursor.getBlob(cursor.getColumnIndex(decodeString((byte) 39, (short) 262,  (byte)(((byte)(cipherTable[167])))))))) ;
        logs.add(log);
        // The move is guarded, so the cursor never steps past the final row.
        if (!cursor.isLast()) cursor.moveToNext();
      }
      return logs;
    } catch (Exception e) {
    } finally {
      cursor.close();
    }
    return logs;
  }
}
