package com.melvetia.like.vk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvetia.like.vk.content.DataObject;
import com.melvetia.like.vk.content.UsersLikesByDay;
import com.melvetia.like.vk.content.UsersOrder;
import com.melvetia.like.vk.content.UsersRepostsByDay;
import com.melvetia.like.vk.content.UsersRequestsToFriendsByDay;
import com.melvetia.like.vk.content.UsersSubsByDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one shared SQLite connection in static fields and maps DataObject subclasses to their
 * tables. On writes, instanceof checks pick the table and build the column values; on reads, the
 * table name picks the subclass that cursorToObject fills. An id of 0 marks an unsaved object, so
 * createOrUpdateRecord inserts it; any other id updates the existing row. Because database and
 * dbHelper are static, every DataSource object, including one fetched before a reopen, uses the
 * most recently opened database.
 */
public class DataSource {
    private static DataSource instance = null;
    /**
     * Set by close() and cleared by open(); getInstance reads it to decide whether to rebuild.
     */
    private static boolean dbHelperIsClose = false;

    /**
     * Builds a new instance and opens it if the instance, helper or database is missing, or if the
     * helper was closed or the database is not open; otherwise it returns the cached object. A
     * rebuild replaces the static helper, so the context passed here decides which helper is used
     * from then on.
     */
    public static DataSource getInstance(Context context) {
        if (instance == null || dbHelper == null || dbHelperIsClose || database == null || !database.isOpen()) {
            mContext = context;
            instance = new DataSource(mContext);
            instance.open();
        }

        return instance;
    }

    private static Context mContext;
    // Database fields
    private static SQLiteDatabase database;
    private static SQLiteHelper dbHelper;

    /**
     * Only swaps in a new static helper and does not open it; both factory paths call open() right
     * after.
     */
    private DataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    /**
     * Rebuilds and reopens every time, unlike getInstance, which reuses a live instance.
     */
    public static void init(Context context) {
        mContext = context;
        instance = new DataSource(mContext);
        instance.open();
    }

    public void open() {
        // SQLiteOpenHelper runs onCreate or onUpgrade here on the first open after install or
        // after a version bump.
        database = dbHelper.getWritableDatabase();
        dbHelperIsClose = false;
    }

    /**
     * After this call the next getInstance sees the flag and builds a fresh, open instance.
     */
    public void close() {
        dbHelper.close();
        dbHelperIsClose = true;
    }

    /**
     * Deletes the row whose _id equals the object's id, with the id bound as an argument; the
     * table comes from the object's runtime type.
     */
    public void removeObject(DataObject object) {
        String[] whereArgs = new String[]{String.valueOf(object.getId())};
        String tableName = getTableNameByObject(object);

        database.delete(tableName, SQLiteHelper.COLUMN_ID + " = ?", whereArgs);
    }

    /**
     * Returns the insert's row id for a new object or the object's own id for an update. Example:
     * a new UsersOrder with id 0 is inserted and gets row id 7, and 7 is returned; the object
     * itself still has id 0, so the caller must set the id itself before saving again, or a second
     * call inserts a duplicate row.
     */
    public long createOrUpdateRecord(DataObject dataObject) {
        if (dataObject.getId() == 0) {
            return createRecord(dataObject);
        } else {
            return updateRecord(dataObject);
        }
    }

    /**
     * getContentValues never puts _id, so the autoincrement column assigns it;
     * SQLiteDatabase.insert returns -1 if the insert fails.
     */
    public long createRecord(DataObject dataObject) {
        ContentValues values = getContentValues(dataObject, true, false);
        String tableName = getTableNameByObject(dataObject);
        return database.insert(tableName, null, values);
    }

    /**
     * The first matching instanceof wins; any other DataObject type gives a null table name.
     */
    private String getTableNameByObject(DataObject dataObject) {
        String tableName = null;
       if (dataObject instanceof UsersSubsByDay) {
            tableName = SQLiteHelper.TABLE_USERS_SUBS_BY_DAY;
        } else if (dataObject instanceof UsersRepostsByDay) {
            tableName = SQLiteHelper.TABLE_USERS_REPOSTS_BY_DAY;
        } else if (dataObject instanceof UsersLikesByDay) {
            tableName = SQLiteHelper.TABLE_USERS_LIKES_BY_DAY;
        } else if (dataObject instanceof UsersRequestsToFriendsByDay) {
            tableName = SQLiteHelper.TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY;
        } else if (dataObject instanceof UsersOrder) {
            tableName = SQLiteHelper.TABLE_USERS_ORDERS;
        }

        return tableName;
    }

    /**
     * Returns the object's id whatever the number of rows changed, so an id that matches no row
     * still returns that id while nothing is written.
     */
    public long updateRecord(DataObject dataObject) {
        long id = dataObject.getId();

        ContentValues values = getContentValues(dataObject, true, false);
        String tableName = getTableNameByObject(dataObject);

        // The id is a long concatenated into the where clause, so only digits and a possible minus
        // sign go into the SQL.
        database.update(tableName, values, SQLiteHelper.COLUMN_ID + " = " + dataObject.getId(), null);
        return id;
    }

    /**
     * Passes no bind arguments, so any value in the where clause must be written out in the string
     * itself.
     */
    public List getAllRecords(String tableName, String where, String orderBy) {
        return getAllRecords(tableName, where, null, orderBy);
    }

    /**
     * Selects all columns and turns each row into a DataObject through cursorToObject; an empty
     * result gives an empty list, and a table name cursorToObject does not know gives one null
     * entry per row.
     */
    public List getAllRecords(String tableName, String where, String[] whereArgs, String orderBy) {
        List objects = new ArrayList();

        Cursor cursor = database.query(tableName, null, where, whereArgs, null, null, orderBy);

        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataObject object = cursorToObject(cursor, tableName);
            objects.add(object);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return objects;
    }

    /**
     * Returns the first row with the given _id, or null when no row matches.
     */
    public DataObject getRecordById(String tableName, long id) {
        String[] whereArgs = new String[]{String.valueOf(id)};

        Cursor cursor = database.query(tableName, null, SQLiteHelper.COLUMN_ID + " = ? ", whereArgs, null, null, null);

        DataObject object = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            object = cursorToObject(cursor, tableName);
        }
        // Make sure to close the cursor
        cursor.close();
        return object;
    }

    /**
     * Chooses the columns by runtime type and never includes _id; a type not listed here gives
     * empty values.
     */
    private static ContentValues getContentValues(DataObject dataObject, boolean createContent, boolean updateContent) {
        ContentValues values = new ContentValues();
       if (dataObject instanceof UsersSubsByDay) {
            UsersSubsByDay record = (UsersSubsByDay) dataObject;

            values.put(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_COUNT, record.getCount());
            values.put(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_VK_ID, record.getVkId());
            values.put(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_LAST_DATE, record.getLastDate());

        } else if (dataObject instanceof UsersRepostsByDay) {
            UsersRepostsByDay record = (UsersRepostsByDay) dataObject;

            values.put(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_COUNT, record.getCount());
            values.put(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_VK_ID, record.getVkId());
            values.put(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_LAST_DATE, record.getLastDate());

        } else if (dataObject instanceof UsersLikesByDay) {
            UsersLikesByDay record = (UsersLikesByDay) dataObject;

            values.put(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_COUNT, record.getCount());
            values.put(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_VK_ID, record.getVkId());
            values.put(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_LAST_DATE, record.getLastDate());

        } else if (dataObject instanceof UsersRequestsToFriendsByDay) {
            UsersRequestsToFriendsByDay record = (UsersRequestsToFriendsByDay) dataObject;

            values.put(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_COUNT, record.getCount());
            values.put(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_VK_ID, record.getVkId());
            values.put(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_LAST_DATE, record.getLastDate());

        } else if (dataObject instanceof UsersOrder) {
            // Orders write five columns, including state and the creation time set by the
            // constructor.
            UsersOrder order = (UsersOrder) dataObject;

            values.put(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_ID, order.orederId);
            values.put(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_KEY, order.key);
            values.put(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_VALUE, order.value);
            values.put(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_DATE, order.time);
            values.put(SQLiteHelper.COLUMN_USERS_ORDERS_STATE, order.state);
        }

        return values;
    }

    /**
     * Compares the constant to tableName, so a null or unknown name never throws here and simply
     * returns null.
     */
    private DataObject cursorToObject(Cursor cursor, String tableName) {
        DataObject addedObject = null;
        if (SQLiteHelper.TABLE_USERS_SUBS_BY_DAY.equals(tableName)) {
            addedObject = new UsersSubsByDay();
            // The row id is copied back into the object, so records loaded here go through the
            // update path when saved again.
            addedObject.setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));

            ((UsersSubsByDay)addedObject).setVkId(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_VK_ID)));
            ((UsersSubsByDay)addedObject).setCount(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_COUNT)));
            ((UsersSubsByDay)addedObject).setLastDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_SUBS_BY_DAY_LAST_DATE)));

        } else if (SQLiteHelper.TABLE_USERS_REPOSTS_BY_DAY.equals(tableName)) {
            addedObject = new UsersRepostsByDay();
            addedObject.setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));

            ((UsersRepostsByDay)addedObject).setVkId(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_VK_ID)));
            ((UsersRepostsByDay)addedObject).setCount(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_COUNT)));
            ((UsersRepostsByDay)addedObject).setLastDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REPOSTS_BY_DAY_LAST_DATE)));

        } else if (SQLiteHelper.TABLE_USERS_LIKES_BY_DAY.equals(tableName)) {
            addedObject = new UsersLikesByDay();
            addedObject.setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));

            ((UsersLikesByDay)addedObject).setVkId(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_VK_ID)));
            ((UsersLikesByDay)addedObject).setCount(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_COUNT)));
            ((UsersLikesByDay)addedObject).setLastDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_LIKES_BY_DAY_LAST_DATE)));

        } else if (SQLiteHelper.TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY.equals(tableName)) {
            addedObject = new UsersRequestsToFriendsByDay();
            addedObject.setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));

            ((UsersRequestsToFriendsByDay)addedObject).setVkId(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_VK_ID)));
            ((UsersRequestsToFriendsByDay)addedObject).setCount(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_COUNT)));
            ((UsersRequestsToFriendsByDay)addedObject).setLastDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_LAST_DATE)));

        } else if (SQLiteHelper.TABLE_USERS_ORDERS.equals(tableName)) {
            addedObject = new UsersOrder();
            // The order's fields are filled straight from the row, replacing the constructor's
            // defaults, including the STATE_NEW state.
            addedObject.setId(cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_ID)));

            ((UsersOrder)addedObject).key = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_KEY));
            ((UsersOrder)addedObject).value = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_VALUE));
            ((UsersOrder)addedObject).orederId = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_ID));
            ((UsersOrder)addedObject).state = cursor.getInt(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_ORDERS_STATE));
            ((UsersOrder)addedObject).time = cursor.getLong(cursor.getColumnIndex(SQLiteHelper.COLUMN_USERS_ORDERS_ORDER_DATE));
        }

        return addedObject;
    }

    /**
     * Call order: beginTransaction, then the writes, then setTransactionSuccessful, then
     * endTransaction; Android rolls the writes back if endTransaction runs without
     * setTransactionSuccessful.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Commits or rolls back the current transaction, depending on whether setTransactionSuccessful
     * ran first.
     */
    public void endTransaction() {
        database.endTransaction();
    }
}
