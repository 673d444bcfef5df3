package com.elteren.common.keystore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardStatus;
import com.elteren.common.database.CardType;

public class CardStore implements CardRepository {
    private static String cachedName;
    private CardDbHelper dbHelper;
    private SQLiteDatabase database;
    String keystoreName = "comviva.keystore";
    static int mode;
    private static int flowState;
    private static int flowCounter;
    // Table from which the encoded table and column names are decoded
    private static byte[] decodeTable;
    private static int maskBits;

    /**
     * Returns one entry per row of the card table, read through the first two projected columns.
     */
    @Override
    public CardDetail[] getCardDetails() {
        database = dbHelper.getWritableDatabase();
        byte lastColumnKey = (byte) -decodeTable[34];
        Cursor cursor = database
                .query(decodeString((byte) -decodeTable[34], (short) (0x0160),
                        (byte) -decodeTable[9]),
                        new String[]{
                                decodeString((byte) -decodeTable[34], (short) (maskBits >>> 1), (byte) decodeTable[6]),
                                decodeString((byte) -decodeTable[34], (short) (maskBits | 0x13), (byte) decodeTable[18]),
                                decodeString((byte) -decodeTable[34], (short) decodeTable[30], (byte) decodeTable[167]),
                                decodeString(lastColumnKey, (short) (lastColumnKey | 0x88), (byte) decodeTable[258])}, null, null, null, null, null);

        int count = cursor.getCount();
        // The array is sized from the row count before reading, so its length always equals that
        // count; any slot not reached before an exception stays null.
        CardDetail[] cardDetails = new CardDetail[count];
        int i = 0;
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (; i < count; i++) {
                    cardDetails[i] = new CardDetail();
                    String cardId = cursor.getString(cursor
                            .getColumnIndex(decodeString((byte) -decodeTable[34], (short) (maskBits >>> 1), (byte) decodeTable[6])));
                    cardDetails[i].setCardID(cardId);
                    // A card is BLOCK when findAllByHash returns at least one entry for its ID,
                    // UNBLOCK on an empty result.
                    if (findAllByHash(cardId).size() == 0) {
                        cardDetails[i].setCardStatus(CardStatus.UNBLOCK);
                    } else {
                        cardDetails[i].setCardStatus(CardStatus.BLOCK);
                    }
                    String type = cursor.getString(cursor
                            .getColumnIndex(decodeString((byte) -decodeTable[34], (short) (maskBits | 0x13), (byte) decodeTable[18])));
                    // Type matching ignores case; a value matching neither type leaves the card
                    // type unset.
                    if (CardType.MASTER_CARD.getCardType().equalsIgnoreCase(type)) {
                        cardDetails[i].setCardType(CardType.MASTER_CARD);
                    }
                    if (CardType.VISA.getCardType().equalsIgnoreCase(type)) {
                        cardDetails[i].setCardType(CardType.VISA);
                    }
                    // The loop bound is the row count, so this guard only keeps the cursor from
                    // stepping past the last row.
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
}
