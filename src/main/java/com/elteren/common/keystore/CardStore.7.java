package com.elteren.common.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.core.lde.ProvisionSUKResult;
import com.elteren.common.core.lde.WipeCardResult;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;
import javax.crypto.SecretKey;

/**
 * 
 * This class is Responsible to store Credential detail in Andoird Database.
 * 
 */

public class CardStore implements CardRepository {

	private static String storedText;
	private static String storedLabel;
	private static String storedValue;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase databaseObj;
	private SQLiteDatabase readDatabase;
	String keystoreName = "comviva.keystore";
	static int staticCounter;
	SecretKey secretKey = null;
	private static int branchCounter;
	private static int branchState;
	private static byte[] cipherTable;
	private static int maskBits;

	// ////////////////////// OPERATIONS //////////////////////////

	/**
	 * 
	 * This Operation is used to get the details of all cards marked for display,
	 * with their block status and card type.
	 * 
	 * @return array of CardDetail objects
	 */
	@Override
	public CardDetail[] getCardDetails2() {
        readDatabase = dbHelper.getReadableDatabase();
        // Only rows whose display status is exactly the text 'TRUE' are read. Other rows are
        // skipped entirely.
        Cursor cursor = readDatabase.query(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), new String[]{decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6]), decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18]), decodeString((byte) -cipherTable[34], (short) cipherTable[30], (byte) cipherTable[167]), decodeString((byte) -cipherTable[34], (short) (((byte) -cipherTable[34]) | 0x88), (byte) cipherTable[258])}, "carddisplaystatus = 'TRUE'", null, null, null, null);
        // The array is sized from the row count before any row is read. If a read fails partway,
        // the remaining slots stay null and are still returned.
        CardDetail[] cardDetails = new CardDetail[cursor.getCount()];
        try {
            if (cursor.getCount() > 0) {
                String cardId;
                cursor.moveToFirst();
                for (int noOfRowsAffected = 0; noOfRowsAffected < cursor.getCount(); noOfRowsAffected++) {
                    cardDetails[noOfRowsAffected] = new CardDetail();
                    cardId = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits >>> 1), (byte) cipherTable[6])));
                    cardDetails[noOfRowsAffected].setCardID(cardId);
                    // A card counts as blocked when findAllByHash returns any entry for its id.
                    // Only an empty result marks it unblocked.
                    if (findAllByHash(cardId).size() == 0) {
                        cardDetails[noOfRowsAffected].setCardStatus(CardStatus.UNBLOCK);
                    } else {
                        cardDetails[noOfRowsAffected].setCardStatus(CardStatus.BLOCK);
                    }
                    String cardType = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short) (maskBits | 0x13), (byte) cipherTable[18])));
                    // Card type is matched without regard to case. Any value other than the two
                    // known types leaves the type unset by this loop.
                    if (CardType.MASTER_CARD.getCardType().equalsIgnoreCase(cardType)) {
                        cardDetails[noOfRowsAffected].setCardType(CardType.MASTER_CARD);
                    } else if (CardType.VISA.getCardType().equalsIgnoreCase(cardType)) {
                        cardDetails[noOfRowsAffected].setCardType(CardType.VISA);
                    }
                    // Stopping on the last row means moveToNext is never called past the end of
                    // the cursor.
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
	 * @param Hash id of the card to delete
	 * @return WipeCardResult.OK
	 */
	@Override
	public WipeCardResult wipeCard(String Hash) {
		databaseObj = dbHelper.getWritableDatabase();
		boolean deleted = false;
		// The card id is bound as a query argument rather than placed into the where text.
		// Deletion counts only when exactly one row is removed.
		if (databaseObj.delete(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), "card_id = ?", new String[]{Hash}) == 1) {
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
	public void clearCards() {
		databaseObj = dbHelper.getWritableDatabase();
		// A null where clause removes every row of the table.
		databaseObj.delete(decodeString((byte) -cipherTable[34], (short) 352, (byte) -cipherTable[9]), null, null);
	}

	@Override
	public ProvisionSUKResult provisionSuk(DcSuk dcSuk) {
		databaseObj = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(decodeString((byte) 38, (short) (((byte) 38) | 0x151), (byte) cipherTable[18]), dcSuk.getDC_SUK_CONTENT().getSUKInfo().getBytes());
		contentValues.put(decodeString((byte) 38, (short) 88, (byte) cipherTable[20]), dcSuk.getDC_SUK_ID().getHexString());
		// These two key components go through encryptForStorage before being stored. The other
		// fields are written as plain bytes or hex.
		contentValues.put(decodeString((byte) 38, (short) 361, (byte) cipherTable[16]), encryptForStorage(dcSuk.getDC_SUK_CONTENT().getSUK_CL_UMD()).getBytes());
		contentValues.put(decodeString((byte) 38, (short) 279, (byte) cipherTable[167]), encryptForStorage(dcSuk.getDC_SUK_CONTENT().getSK_CL_MD()).getBytes());
		contentValues.put(decodeString((byte) -cipherTable[180], (short) 83, (byte) cipherTable[22]), dcSuk.getDC_SUK_CONTENT().getIDN().getBytes());
		contentValues.put(decodeString((byte) -cipherTable[4], (short) 307, (byte) cipherTable[22]), dcSuk.getDC_SUK_CONTENT().getATC().getBytes());
		contentValues.put(decodeString((byte) -cipherTable[44], (short) cipherTable[175], (byte) cipherTable[42]), dcSuk.getDC_SUK_CONTENT().getHash().getHexString());
		databaseObj.insert(decodeString((byte) 38, (short) 104, (byte) cipherTable[18]), null, contentValues);
		// The insert has already run, so clearing only empties this local map.
		contentValues.clear();
		return ProvisionSUKResult.OK;
	}

}
