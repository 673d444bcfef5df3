package com.elteren.common.keystore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.database.CardRepository;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads card entries from the SQLite database opened through dbHelper, selecting rows by their
 * hash column.
 */
public class CardStore implements CardRepository {	
	private SQLiteDatabase database;	
	private CardDbHelper dbHelper;
	String keystoreName = "comviva.keystore";
	String keyAlias = "mySecretKey";
	
	
	private static String PASSWORD_COLUMN_NAME;
	
	private static String ITERATION_COUNT_COLUMN;
	private static String SALT_COLUMN_NAME;

	// Counters that steer the obfuscated branch selection
	private static int branchSeed;
	private static int branchState;

	// Table from which decodeString builds its strings
	private static byte[] cipherTable;
	
	@Override
	public int countByHash(String hash) 
	{
		// The argument is first mapped through getCardHashById, then reduced to letters and
		// digits, so the value placed between the quotes of the selection holds no quote
		// character.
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
		
		// Stays 0 when the query returns null or getCount throws.
		return rowCount;
	}
	
	public List<DcSuk> findEntries(String hash) 
	{
		// Unlike countByHash, the argument is used directly, without getCardHashById, but is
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
					// Reads exactly size rows; the cursor advances only while not on the last row.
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
		// Empty when nothing matches; if readSuk throws partway, the rows read so far are still
		// returned.
		return tokens;
	}
}
