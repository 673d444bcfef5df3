/*
 * Keeps card records in SQLite tables whose rows hold an integer ATC primary key, a pinRequired
 * text and a token text, and reads, counts, deletes, clears and drops them by table name. Every
 * method takes a fresh writable handle from the CardDatabase helper into the shared database
 * field, runs one statement or query, and closes the handle in finally; most also close it
 * earlier. Failures surface in different ways per method: rethrown, mapped to
 * TokenNotFoundException or CardNotFoundException, or turned into a null, 0, false or default
 * result.
 */
package com.elteren.sdk.hce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elteren.common.core.SDKManager;

public class SqlCardStore {

    /**
     * Set by the constructor, but every method replaces it before use, so the handle passed in is
     * never queried.
     */
    private SQLiteDatabase database = null;

    Context context;
    /**
     * Built from the SDK manager's application context, not from the context argument; it supplies
     * every handle used below.
     */
    CardDatabase dbHelper;

    private static final String COLUMN_ATC = "ATC";
    private static final String COLUMN_PIN_REQUIRED = "pinRequired";
    private static final String COLUMN_TOKEN = "token";


    SqlCardStore(SQLiteDatabase db, Context context) {
        database = db;
        this.context = context;
        dbHelper = new CardDatabase(SDKManager.getSDKManager().getApplicationContext());
    }


    /**
     * IF NOT EXISTS makes repeated calls harmless, and ATC as INTEGER PRIMARY KEY makes it the row
     * key. The column order ATC, pinRequired, token is the order the index-based reads below rely
     * on.
     */
    public void createTable(String Table_Name) {
        try {

            database = dbHelper.getWritableDb();

            String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + " "
                    + Table_Name + "(" + COLUMN_ATC
                    + " INTEGER PRIMARY KEY, " + COLUMN_PIN_REQUIRED
                    + " TEXT, " + COLUMN_TOKEN + " TEXT" + ")";

            database.execSQL(DATABASE_CREATE);

            database.close();

        } catch (Exception e) {

            if (database != null) {
                database.close();
            }
            // Precise rethrow lets an Exception variable be rethrown without a throws clause,
            // because the try body throws only unchecked exceptions.
            throw e;

        } finally {
            if (database != null) {
                database.close();
            }

        }
    }

    public void insertRecord(int atc, String isPinReq, String Token, String Table_Name) {
        try {

            database = dbHelper.getWritableDb();

            ContentValues values = new ContentValues();
            values.put(COLUMN_ATC, atc);
            values.put(COLUMN_PIN_REQUIRED, isPinReq);
            values.put(COLUMN_TOKEN, Token);


            // On a duplicate ATC or a missing table, insertOrThrow throws, and the failure goes to
            // the caller.
            database.insertOrThrow(Table_Name, null, values);
            database.close();
        } catch (Exception e) {

            if (database != null) {
                database.close();
            }
            throw e;

        } finally {
            if (database != null) {
                database.close();
            }

        }
    }


    /**
     * Returns the pinRequired column of the row with this ATC. The catch swallows every failure,
     * including no matching row (moveToFirst fails and getString throws) and the
     * TokenNotFoundException raised inside the try, so the caller sees null.
     */
    public String getPinRequired(int atcNumber, String tableName) throws TokenNotFoundException {
        Cursor _cursor = null;
        String token = null;
        try {

            database = dbHelper.getWritableDb();
            _cursor = database.query(tableName, new String[]{
                    COLUMN_ATC, COLUMN_PIN_REQUIRED, COLUMN_TOKEN}, COLUMN_ATC
                    + "=?", new String[]{String.valueOf(atcNumber)}, null, null,
                    null);

            if (_cursor == null) {
                throw new TokenNotFoundException();
            }

            if (_cursor != null) {
                _cursor.moveToFirst();
            }

            token = _cursor.getString(1);
            database.close();
        } catch (Exception e) {
            if (_cursor != null) {
                _cursor.close();
            }
            if (database != null) {
                database.close();
            }

        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
            if (database != null) {
                database.close();
            }

        }
        return token;

    }

    /**
     * A missing ATC is not an error: delete removes zero rows and returns normally. Only an
     * exception from the delete, such as one from a missing table, becomes TokenNotFoundException.
     */
    public void deleteRecord(int ATC, String TableName) throws TokenNotFoundException {
        try {
            database = dbHelper.getWritableDb();

            database.delete(TableName, COLUMN_ATC + " = ?",
                    new String[]{"" + ATC});
        } catch (Exception e) {

            if (database != null) {
                database.close();
            }
            throw new TokenNotFoundException();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Counts by reading every row. Any failure, such as a missing table, returns 0, the same
     * result as an empty table.
     */
    public int countRows(String TableName) {
        int count = 0;
        try {

            database = dbHelper.getWritableDb();
            String countQuery = "SELECT  * FROM " + TableName;
            Cursor cursor = database.rawQuery(countQuery, null);
            count = cursor.getCount();
            cursor.close();
            database.close();
        } catch (Exception e) {

            if (database != null) {
                database.close();
            }

        } finally {
            if (database != null) {
                database.close();
            }

        }
        return count;
    }

    /**
     * Returns normally only when a SELECT on the table succeeds; this checks that the table can be
     * read, not that it has rows.
     */
    public void assertTableExists(String TableName)
            throws CardNotFoundException {
        try {

            database = dbHelper.getWritableDb();
            String countQuery = "SELECT  * FROM " + TableName;
            Cursor cursor = database.rawQuery(countQuery, null);
            if (cursor == null) {
                throw new CardNotFoundException();

            }
            cursor.close();
            database.close();
        } catch (Exception e) {

            if (database != null) {
                database.close();
            }
            // A missing table fails the query, which is reported the same way.
            throw new CardNotFoundException();

        } finally {
            if (database != null) {
                database.close();
            }

        }
    }



    /**
     * Builds one TokenInfo per row from column 0, parsed as an int, and column 1 (pinRequired in
     * createTable's layout). An empty table yields an empty array and an early failure yields
     * null. A failure at index 1, such as a non-numeric ATC, returns an array with index 0 filled
     * and the rest null.
     */
    public TokenInfo[] getAllRecords(String TableName) {
        Cursor cursor = null;
        TokenInfo[] tokenRecords = null;


        try {

            database = dbHelper.getWritableDb();
            String selectQuery = "SELECT  * FROM " + TableName;
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null) {
                tokenRecords = new TokenInfo[cursor.getCount()];
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {
                    TokenInfo atokenRecord = new TokenInfo();
                    atokenRecord.setSequenceNumber(Integer.parseInt(cursor.getString(0)));
                    atokenRecord.setTokenIv(cursor.getString(1));
                    tokenRecords[i] = atokenRecord;

                    // Moving only when not on the last row keeps the cursor in range for the fixed
                    // count of iterations.
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }

            }

            database.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }

        }
        return tokenRecords;
    }


    /**
     * Returns columns 0 to 2 of the first row. On an empty or missing table getString throws, the
     * catch swallows it, and all three entries stay null.
     */
    public String[] getFirstRow(String TableName) {
        Cursor cursor = null;
        String[] row = new String[3];

        try {

            database = dbHelper.getWritableDb();
            String selectQuery = "SELECT  * FROM " + TableName;
            cursor = database.rawQuery(selectQuery, null);

            cursor.moveToFirst();
            row[0] = cursor.getString(0);
            row[1] = cursor.getString(1);
            row[2] = cursor.getString(2);

            database.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }

        }
        return row;
    }


    /**
     * Without IF EXISTS, a missing table makes execSQL throw, so the method returns false.
     */
    public boolean dropTable(String TableName) {
        try {
            database = dbHelper.getWritableDb();

            String DATABASE_CREATE = "DROP TABLE " + TableName;

            database.execSQL(DATABASE_CREATE);

            database.close();

        } catch (Exception e) {

            if (database != null) {
                database.close();
            }
            return false;

        } finally {

            if (database != null) {
                database.close();
            }

        }
        return true;
    }

    /**
     * The where clause "1" is true for every row, so every row is deleted while the table and its
     * columns remain; any failure returns false.
     */
    public boolean clearTable(String TableName) {
        try {
            database = dbHelper.getWritableDb();

            database.delete(TableName, "1", null);

            database.close();

        } catch (Exception e) {
            if (database != null) {
                database.close();
            }
            return false;

        } finally {
            if (database != null) {
                database.close();
            }
        }
        return true;
    }
}
