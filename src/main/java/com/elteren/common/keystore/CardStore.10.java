package com.elteren.common.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import com.elteren.common.core.lde.InformationDeliveryResult;
import com.elteren.common.core.lde.WipeWalletResult;
import com.elteren.common.database.CardRepository;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.bytes.ApduCommand;
import javax.crypto.SecretKey;

/**
 * SQLite-backed card repository. Every data method fetches the writable database from dbHelper
 * again before use. Table and column names are built at run time by decodeString, so each argument
 * triple always names the same table or column.
 */
public class CardStore implements CardRepository {
    private static final byte[] ivBytes;
    private static String CREDENTIAL_TABLE_NAME;
    private static final int dbVersion = 3;
    private static String ID_COLUMN_NAME;
    private static String CARD_ID_COLUMN_NAME;
    private static String CARD_TYPE_COLUMN_NAME;
    private static String CARD_MEMORY_COLUMN_NAME;
    private CardDbHelper dbHelper;
    private SQLiteDatabase database;
    String keystoreName = "comviva.keystore";
    String keyAlias = "mySecretKey";
    static int counter;
    SecretKey secretKey = null;
    // static counters stepped along the query paths
    private static int flowState;
    private static int switchIndex;
    private static byte[] cipherTable;
    private static int maskBits;

    @Override
    public InformationDeliveryResult findInformationDelivery(String paramString)
    {
        // Always returns null for any id; nothing is looked up.
        return null;
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public DefaultCard loadDefaultCard()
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
            // With no row the empty card built above is returned, so the result is never null.
            if (cursor.getCount() == 0)
            {
                return defaultCard;
            }

            // Only the first row is read; saveCard keeps the table to at most one row.
            cursor.moveToNext();
            dcid = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[51], (short)271, (byte)cipherTable[16])));
            cardType = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[51], (short)216, (byte)cipherTable[16])));

            if (dcid == null)
            {
                return defaultCard;
            }
            if (dcid == "")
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

    @Override
    public CardType findCardType(String cardId)
    {
        Cursor cursor = null;
        database = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])));
        queryBuilder.appendWhere("card_id = ");
        // The id is added as an escaped SQL string literal, so quotes inside it cannot end the
        // clause. String.valueOf turns a null id into the text "null" rather than throwing.
        queryBuilder.appendWhereEscapeString(String.valueOf(cardId));
        try
        {
            cursor = queryBuilder.query(database, new String[]{
                    decodeString((byte) -cipherTable[34], (short)(maskBits | 0x13), (byte)cipherTable[18]) }, null, null, null, null, null,
                    null);
            if (cursor.getCount() == 0)
            {
                // flowState and switchIndex are only ever set from each other, and % 128 keeps
                // them in 0..127. They never change what a method returns.
                flowState = (switchIndex + 91) % 128;
                return null;
            }
            cursor.moveToNext();
            String card_type = cursor.getString(cursor.getColumnIndex(decodeString((byte) -cipherTable[34], (short)(maskBits | 0x13), (byte)cipherTable[18])));

            // A null type gives null, the same as a missing row. The type text is matched ignoring
            // case, and any other text maps to JUNK.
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

    @Override
    public void deleteAllCards()
    {
        database = dbHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
    }

    @Override
    public void saveCard(DefaultCard defaultCard)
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
                // With no existing row the values go straight to the insert below; the else branch
                // also removes the old row.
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
                    // loadDefaultCard reads just the first row, so an older row left in place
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

    @Override
    public ApduCommand loadCardBlob(String combiCardId)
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
            // Three columns are requested, but only the one under the 142 triple is read below.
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
                // Only the first matching row is used; its blob goes through decryptCard before it
                // is returned.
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
            // The original throwable is rethrown unchanged; the finally block still closes the
            // cursor.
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
    public void flush()
    {
    }

    @Override
    public String getLastError()
    {
        return null;
    }

    /**
     * Empties five tables with no where clause. Always reports OK, whatever the row counts.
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
     * Same deletes as wipeWallet except the table under the 299 triple, which is kept. Always
     * returns true.
     */
    @Override
    public Boolean clearCardData ()
    {
        database = dbHelper.getWritableDatabase();
        database.delete(decodeString((byte) -cipherTable[34], (short)352, (byte)(-cipherTable[9])), null, null);
        database.delete(decodeString((byte) 38, (short)104, (byte)cipherTable[18]), null, null);
        database.delete(decodeString((byte) -cipherTable[34], (short)(maskBits | 0xc), (byte)(-cipherTable[37])), null, null);
        database.delete(decodeString((byte) -cipherTable[51], (short)400, (byte)(-cipherTable[9])), null, null);
        return true;
    }
}
