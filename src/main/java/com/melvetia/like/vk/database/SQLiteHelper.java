package com.melvetia.like.vk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines the app's six SQLite tables and their column names, which DataSource uses for every
 * query. onCreate makes the base table and then runs every version step, so a fresh install
 * reaches version 6 directly; onUpgrade runs only the steps above the stored version. Each step
 * creates one table, and every create statement uses "if not exists", so running a step a second
 * time does nothing.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Created only in onCreate; DataSource maps no DataObject type to this table.
     */
    public static final String TABLE_USERS_BALL = "table_user_balls";

    /**
     * Shared primary key of every table; DataSource uses it for delete, update and lookup by id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USERS_BALL_USER_VK_ID = "user_vk_id";
    public static final String COLUMN_USERS_BALL_COUNT_BALLS = "count_balls";

    private static final String CREATE_TABLE_USERS_BALL = "create table if not exists "
            + TABLE_USERS_BALL + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_BALL_USER_VK_ID + " integer, "
            + COLUMN_USERS_BALL_COUNT_BALLS + " integer "
            + ");";

    public static final String TABLE_USERS_SUBS_BY_DAY = "table_users_subs_by_day";
    /**
     * All four by-day tables reuse the same three column names, so only the table name tells
     * DataSource which subclass to build.
     */
    public static final String COLUMN_USERS_SUBS_BY_DAY_VK_ID = "user_vk_id";
    public static final String COLUMN_USERS_SUBS_BY_DAY_COUNT = "count";
    public static final String COLUMN_USERS_SUBS_BY_DAY_LAST_DATE = "last_date";

    /**
     * last_date has integer affinity, so under SQLite's type rules a text value that looks like an
     * integer is stored as an integer, and other text stays text.
     */
    private static final String CREATE_TABLE_USERS_SUBS_BY_DAY = "create table if not exists "
            + TABLE_USERS_SUBS_BY_DAY + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_SUBS_BY_DAY_VK_ID + " integer, "
            + COLUMN_USERS_SUBS_BY_DAY_COUNT + " integer, "
            + COLUMN_USERS_SUBS_BY_DAY_LAST_DATE + " integer "
            + ");";

    public static final String TABLE_USERS_REPOSTS_BY_DAY = "table_users_reposts_by_day";
    public static final String COLUMN_USERS_REPOSTS_BY_DAY_VK_ID = "user_vk_id";
    public static final String COLUMN_USERS_REPOSTS_BY_DAY_COUNT = "count";
    public static final String COLUMN_USERS_REPOSTS_BY_DAY_LAST_DATE = "last_date";

    private static final String CREATE_TABLE_USERS_REPOSTS_BY_DAY = "create table if not exists "
            + TABLE_USERS_REPOSTS_BY_DAY + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_REPOSTS_BY_DAY_VK_ID + " integer, "
            + COLUMN_USERS_REPOSTS_BY_DAY_COUNT + " integer, "
            + COLUMN_USERS_REPOSTS_BY_DAY_LAST_DATE + " integer "
            + ");";

    public static final String TABLE_USERS_LIKES_BY_DAY = "table_users_likes_by_day";
    public static final String COLUMN_USERS_LIKES_BY_DAY_VK_ID = "user_vk_id";
    public static final String COLUMN_USERS_LIKES_BY_DAY_COUNT = "count";
    public static final String COLUMN_USERS_LIKES_BY_DAY_LAST_DATE = "last_date";

    private static final String CREATE_TABLE_USERS_LIKES_BY_DAY = "create table if not exists "
            + TABLE_USERS_LIKES_BY_DAY + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_LIKES_BY_DAY_VK_ID + " integer, "
            + COLUMN_USERS_LIKES_BY_DAY_COUNT + " integer, "
            + COLUMN_USERS_LIKES_BY_DAY_LAST_DATE + " integer "
            + ");";

    public static final String TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY = "table_users_req_fr_by_day";
    public static final String COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_VK_ID = "user_vk_id";
    public static final String COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_COUNT = "count";
    public static final String COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_LAST_DATE = "last_date";

    private static final String CREATE_TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY = "create table if not exists "
            + TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_VK_ID + " integer, "
            + COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_COUNT + " integer, "
            + COLUMN_USERS_REQUESTS_TO_FRIEND_BY_DAY_LAST_DATE + " integer "
            + ");";

    /**
     * Holds saved orders; state stores UsersOrder's STATE_NEW or STATE_FINISHED.
     */
    public static final String TABLE_USERS_ORDERS = "table_users_orders";
    public static final String COLUMN_USERS_ORDERS_ORDER_ID = "order_id";
    public static final String COLUMN_USERS_ORDERS_ORDER_DATE = "date";
    public static final String COLUMN_USERS_ORDERS_ORDER_KEY = "key";
    public static final String COLUMN_USERS_ORDERS_ORDER_VALUE = "value";
    public static final String COLUMN_USERS_ORDERS_STATE = "state";

    private static final String CREATE_TABLE_USERS_ORDERS = "create table if not exists "
            + TABLE_USERS_ORDERS + "(" + SQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERS_ORDERS_ORDER_ID + " text, "
            + COLUMN_USERS_ORDERS_ORDER_DATE + " integer, "
            + COLUMN_USERS_ORDERS_ORDER_KEY + " text, "
            + COLUMN_USERS_ORDERS_ORDER_VALUE + " text, "
            + COLUMN_USERS_ORDERS_STATE + " integer "
            + ");";

    private Context mContext = null;

    /**
     * Name of the database file; changing it makes the app open a new, empty database.
     */
    private static final String DATABASE_NAME = "com.um.cheat.sub.vk";
    /**
     * A new schema step needs this raised by one, a new updateDatabaseToVersionN method, and a
     * matching branch in onUpgrade.
     */
    private static final int DATABASE_VERSION = 6;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs every step in order, so its schema matches one that was upgraded
        // step by step.
        db.execSQL(CREATE_TABLE_USERS_BALL);

        updateDatabaseToVersion2(db);
        updateDatabaseToVersion3(db);
        updateDatabaseToVersion4(db);
        updateDatabaseToVersion5(db);
        updateDatabaseToVersion6(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Separate ifs, not else-if, so all missing steps run in ascending order. Example:
        // upgrading from version 3 runs steps 4, 5 and 6, and upgrading from version 1 runs steps
        // 2 to 6.
        if (oldVersion < 2) {
            updateDatabaseToVersion2(db);
        }
        if (oldVersion < 3) {
            updateDatabaseToVersion3(db);
        }
        if (oldVersion < 4) {
            updateDatabaseToVersion4(db);
        }
        if (oldVersion < 5) {
            updateDatabaseToVersion5(db);
        }
        if (oldVersion < 6) {
            updateDatabaseToVersion6(db);
        }
    }

    /**
     * Adds the daily subscriptions table.
     */
    private void updateDatabaseToVersion2(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS_SUBS_BY_DAY);
    }

    /**
     * Adds the daily reposts table.
     */
    private void updateDatabaseToVersion3(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS_REPOSTS_BY_DAY);
    }

    /**
     * Adds the daily likes table.
     */
    private void updateDatabaseToVersion4(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS_LIKES_BY_DAY);
    }

    /**
     * Adds the daily friend requests table.
     */
    private void updateDatabaseToVersion5(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS_REQUESTS_TO_FRIEND_BY_DAY);
    }

    /**
     * Adds the orders table.
     */
    private void updateDatabaseToVersion6(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS_ORDERS);
    }
}
