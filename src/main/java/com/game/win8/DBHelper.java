/*
 * Keeps a local SQLite table of verified purchases, one row per order id, behind static methods.
 * initialize must run first. Until it does, and after shutdown, reads return an empty list and
 * writes return without touching storage. Each operation opens the database through the shared
 * helper, runs one statement and closes it again, so no connection is held between calls. Rows
 * come back as ContentValues keyed by the PURCHASE_KEY_* column names.
 */
package com.game.win8;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    private static final String TAG = "DBHelper";

    private static final String PURCHASE_TABLE_NAME = "purchase";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "win8";

    /**
     * These column names double as the ContentValues keys that callers read, so renaming one
     * changes both the schema and the map keys.
     */
    public static final String PURCHASE_KEY_ORDER_ID = "order_id";

    public static final String PURCHASE_KEY_PACKAGE_NAME = "package_name";

    public static final String PURCHASE_KEY_PRODUCT_ID = "product_id";

    public static final String PURCHASE_KEY_TOKEN = "token";

    public static final String PURCHASE_KEY_PURCHASE_TIME = "purchase_time";

    public static final String PURCHASE_KEY_GUID = "guid";

    /**
     * Null before initialize and after shutdown; each method checks it before touching the
     * database.
     */
    private static SQLiteOpenHelper mOpenHelper;

    /**
     * Deletes every row. Errors are logged, not thrown.
     */
    public static void clearVerifiedPurchases() {
        Log.i(TAG, "clearVerifiedPurchases");
        if (mOpenHelper==null) {
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db!=null) {
            try {
                db.execSQL("DELETE FROM " + PURCHASE_TABLE_NAME);
                // Closing after each statement means the next call reopens the database through
                // the helper.
                db.close();
            } catch (Exception e) {
                Log.i(TAG, "clearVerifiedPurchases -> Error occurred while delete table:" + e.getMessage());
            }
        }
    }

    public static void deleteVerifiedPurchase(String orderId) {
        Log.i(TAG, "deleteVerifiedPurchase -> " + String.format("orderId: %s", orderId));
        if (mOpenHelper==null) {
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db!=null) {
            try {
                String whereClause = PURCHASE_KEY_ORDER_ID + "=?";
                String[] whereArgs = {orderId};
                // The order id is bound as an argument, not spliced into the SQL text. An id that
                // is not present deletes nothing and raises no error.
                db.delete(PURCHASE_TABLE_NAME, whereClause, whereArgs);
                db.close();
            } catch (Exception e) {
                Log.i(TAG, "deleteVerifiedPurchase -> Error occurred while delete record:" + e.getMessage());
            }
        }
    }

    /**
     * Returns an empty list, never null, when the helper is missing or the table has no rows.
     */
    public static List<ContentValues> getVerifiedPurchases() {
        Log.i(TAG, "getVerifiedPurchases");
        List<ContentValues> contents = new ArrayList<ContentValues>();
        if (mOpenHelper==null) {
            Log.i(TAG, "getVerifiedPurchases -> Helper is null");
            return contents;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        if (db!=null) {
            String query = "SELECT * FROM " + PURCHASE_TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues values = new ContentValues();
                // Columns are read by position, 0 to 5, which matches the column order in the
                // CREATE TABLE statement in initialize. Reordering those columns would put values
                // under the wrong keys.
                values.put(PURCHASE_KEY_ORDER_ID, cursor.getString(0));
                values.put(PURCHASE_KEY_PACKAGE_NAME, cursor.getString(1));
                values.put(PURCHASE_KEY_PRODUCT_ID, cursor.getString(2));
                values.put(PURCHASE_KEY_TOKEN, cursor.getString(3));
                values.put(PURCHASE_KEY_PURCHASE_TIME, cursor.getString(4));
                values.put(PURCHASE_KEY_GUID, cursor.getString(5));
                contents.add(values);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            Log.i(TAG, "getVerifiedPurchases -> DB is null");
        }
        return contents;
    }

    /**
     * Returns false only for a null activity. The database file is not created here;
     * SQLiteOpenHelper creates it on the first getWritableDatabase or getReadableDatabase call.
     */
    public static boolean initialize(final Activity activity) {
        // Repeat calls are no-ops. The helper keeps the application's context, not the activity.
        if (mOpenHelper!=null) {
            return true;
        }
        if (activity==null) {
            return false;
        }
        mOpenHelper = new SQLiteOpenHelper(activity.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String format = "CREATE TABLE IF NOT EXISTS %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)";
                String query = String.format(format,
                        PURCHASE_TABLE_NAME,
                        PURCHASE_KEY_ORDER_ID,
                        PURCHASE_KEY_PACKAGE_NAME,
                        PURCHASE_KEY_PRODUCT_ID,
                        PURCHASE_KEY_TOKEN,
                        PURCHASE_KEY_PURCHASE_TIME,
                        PURCHASE_KEY_GUID
                );
                db.execSQL(query);
            }
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Closes the helper and clears it, so later calls become no-ops until initialize runs again.
     */
    public static void shutdown() {
        if (mOpenHelper!=null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    public static void storeVerifiedPurchase(String orderId, String packageName, String productId, String token, String purchaseTime, String guid) {
        // The token is masked in this log line; every other argument is logged as given.
        Log.i(TAG, "storeVerifiedPurchase -> " + String.format("orderId: %s, packageName: %s, productId: %s, token: %s, purchaseTime: %s, guid: %s", orderId, packageName, productId, "***", purchaseTime, guid));
        if (mOpenHelper==null) {
            Log.i(TAG, "storeVerifiedPurchase -> Helper is null");
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db!=null) {
            ContentValues values = new ContentValues();
            values.put(PURCHASE_KEY_ORDER_ID, orderId);
            values.put(PURCHASE_KEY_PACKAGE_NAME, packageName);
            values.put(PURCHASE_KEY_PRODUCT_ID, productId);
            values.put(PURCHASE_KEY_TOKEN, token);
            values.put(PURCHASE_KEY_PURCHASE_TIME, purchaseTime);
            values.put(PURCHASE_KEY_GUID, guid);
            try {
                // insert reports a constraint failure, such as a duplicate order id, by returning
                // -1 rather than throwing. A repeat store therefore leaves the first row unchanged
                // and does not reach the catch below.
                db.insert(PURCHASE_TABLE_NAME, null, values);
                db.close();
            } catch (Exception e) {
                Log.i(TAG, "storeVerifiedPurchase -> Error occurred while inserting new record:" + e.getMessage());
            }

        } else {
            Log.i(TAG, "storeVerifiedPurchase -> DB is null");
        }
    }
}
