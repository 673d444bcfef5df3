package com.elteren.common.keystore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.core.mcbpcards.CardStatus;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.database.CardRepository;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import java.util.LinkedHashMap;
import javax.crypto.SecretKey;

public class CardStore implements CardRepository{
	private static String cachedName;
	private static String cachedValue;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	String keyStoreName = "comviva.keystore";
	SecretKey secretKey = null;
	private static int branchCounter;
	private static int branchState;
	private static byte[] handleTable;
	private static int PAN_NO_MODE;

	public LinkedHashMap<String, DC_CP> loadCards(){
		try {
			LinkedHashMap<String, DC_CP> cards = new LinkedHashMap<>();
			database = dbHelper.getWritableDatabase();
			String[] columns = {
					decodeString((byte) -handleTable[34], (short) (PAN_NO_MODE >>> 1), (byte) handleTable[6]),
					decodeString((byte) -handleTable[34], (short) 142, (byte) handleTable[167]),
					decodeString((byte) -handleTable[34], (short) handleTable[30], (byte) handleTable[167])
			};
			Cursor cursor = database.query(
					decodeString((byte) -handleTable[34], (short) 352, (byte) -handleTable[9]),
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
					for(int i = 0; i < count; i++){
						// These column lookups must use the same names as the columns array, or
						// getColumnIndex gives no valid column.
						String cardName = cursor.getString(
								cursor.getColumnIndex(
										decodeString((byte) -handleTable[34], (short) (PAN_NO_MODE >>> 1), (byte) handleTable[6])
								)
						);
						byte [] cardProfile = cursor.getBlob(cursor.getColumnIndex
								(decodeString((byte) -handleTable[34], (short) 142, (byte) handleTable[167])));
						ApduCommand apduCommand = decryptCard(new
								DefaultByteArrayImpl(cardProfile));
						// An unknown or missing status makes valueOf throw, which ends the scan at
						// this row, so later rows are never read.
						CardStatus status = CardStatus.valueOf(cursor.getString(
								cursor.getColumnIndex(
										decodeString((byte) -handleTable[34], (short) handleTable[30], (byte) handleTable[167])
								)));
						// Only INITIALIZED cards are returned, though every row's profile is
						// decrypted first. A repeated card name replaces the earlier profile but
						// keeps its first position in the map.
						if(status.equals(CardStatus.INITIALIZED)) {
							cards.put(cardName, com.elteren.common.cms.CmsGateway.getInstance().loadCardProfile
									(apduCommand));
						}
						// Stepping past the last row is skipped. The loop is bounded by the count
						// taken before the scan.
						if(!cursor.isLast()){
							cursor.moveToNext();
						}
					}
				}
			}
			catch (Exception e) {
				// a failing row ends the scan; the cards read so far are returned
			}
			finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return cards;
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public int countDisplayedCards() {
		try {
			LinkedHashMap<String, DC_CP> cards = new LinkedHashMap<>();
			database = dbHelper.getWritableDatabase();
			String[] columns = {
					decodeString((byte) -handleTable[34], (short) (PAN_NO_MODE >>> 1), (byte) handleTable[6]),
					decodeString((byte) -handleTable[34], (short) 142, (byte) handleTable[167]),
					decodeString((byte) -handleTable[34], (short) handleTable[30], (byte) handleTable[167])
			};
			Cursor cursor = database.query(
					decodeString((byte) -handleTable[34], (short) 352, (byte) -handleTable[9])
					,columns
					,"carddisplaystatus = 'TRUE'",
					null,
					null,
					null,
					null);
			// Stays 0 when the query returns no cursor.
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
			throw rethrow$(thrown);
		}
	}
}
