/*
 * Creates and upgrades the local SQLite database room_mate_info.db, which holds two tables,
 * rent_info and user_info, at schema version 4. getInstance hands out one helper per process, and
 * the rent content provider uses it for all its reads and writes. A fresh install runs onCreate,
 * which builds both tables from the create methods. An older installed version runs onUpgrade,
 * which either alters the tables in place or, from before version 2, drops and rebuilds them. The
 * create methods define the current schema, so a column added there also needs a matching ALTER in
 * onUpgrade for existing installs.
 */
package com.draratia.android.roommate.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * a new block keyed on that old value must be added there.
     */
    private static final int DB_VERSION = 4;
    private static final String DATABASE_NAME = "room_mate_info.db";

    private static DatabaseHelper instance;
    private Context mContext;

    /**
     * Synchronized, so two threads cannot each construct a helper; the context from the first call
     * is the one the helper keeps for the life of the process.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rent_info is created before user_info; an exception stops creation at that point and is
        // only printed, so onCreate still returns normally.
        try {
            createRentInfoTable(db);
            createUserInfoTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Blocks are keyed on the starting version. From 3 only this block runs, from 2 this block
        // and the next, and below 2 only the last, which rebuilds the tables at the current schema.
        if (oldVersion >= 2 && oldVersion < 4) {
            // Brings version 2 and version 3 tables up with the columns that createRentInfoTable
            // and createUserInfoTable now include.
            db.execSQL("ALTER TABLE rent_info ADD locations TEXT;");
            db.execSQL("ALTER TABLE user_info ADD own_group_id TEXT;");
            db.execSQL("DROP TABLE IF EXISTS remainder_info");
            db.execSQL("DROP TABLE IF EXISTS user_basic_info");
            // Existing rows get '-1' in their sex, age and xingzuo fields, the same value new rows
            // take from the column defaults.
            db.execSQL("UPDATE rent_info SET show_sex='-1'");
            db.execSQL("UPDATE user_info SET sex='-1'");
            db.execSQL("UPDATE user_info SET age='-1'");
            db.execSQL("UPDATE user_info SET xingzuo='-1'");
        }
        if (oldVersion == 2) {
            // Version 2 tables lack show_time and rent_status; the '0' defaults match those in
            // createRentInfoTable, so old and new rows read the same.
            db.execSQL("ALTER TABLE rent_info ADD show_time TEXT DEFAULT '0';");
            db.execSQL("ALTER TABLE rent_info ADD rent_status TEXT DEFAULT '0';");
            // Nulls are replaced with '0', the default that new rows get.
            db.execSQL("UPDATE rent_info SET msg_count='0' WHERE msg_count IS NULL");
        }
        if (oldVersion < 2) {
            // Rebuilding discards every locally stored rent and user row.
            db.execSQL("DROP TABLE IF EXISTS remainder_info");
            db.execSQL("DROP TABLE IF EXISTS user_basic_info");
            db.execSQL("DROP TABLE IF EXISTS rent_info");
            db.execSQL("DROP TABLE IF EXISTS user_info");
            createRentInfoTable(db);
            createUserInfoTable(db);
        }

    }

    private void createRentInfoTable(SQLiteDatabase db) {
        // Every column is TEXT, so numbers such as rent_type are stored and compared as strings,
        // and the provider binds its type codes with String.valueOf.
        db.execSQL("CREATE TABLE rent_info (" 
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "description TEXT," 
                + "member_ids TEXT," 
                + "member_avatars TEXT," 
                + "have_seen TEXT DEFAULT '0'," 
                + "is_collect TEXT DEFAULT '0'," 
                + "last_loc_name TEXT," 
                + "picture TEXT," 
                + "price TEXT," 
                + "record TEXT," 
                + "rent_id TEXT," 
                + "rent_type TEXT," 
                + "room_type TEXT," 
                + "share_url TEXT," 
                + "show_avatar TEXT," 
                + "show_name TEXT," 
                + "show_sex TEXT DEFAULT '-1'," 
                + "user_id TEXT," 
                + "collect_id TEXT," 
                + "record_len TEXT," 
                + "domain_name TEXT," 
                + "is_member TEXT DEFAULT '0'," 
                + "msg_count TEXT DEFAULT '0'," 
                + "show_time TEXT DEFAULT '0'," 
                + "rent_status TEXT DEFAULT '0'," 
                + "locations TEXT" 
                + ");");
    }

    private void createUserInfoTable(SQLiteDatabase db) {
        // The defaults are '-1' for sex, age and xingzuo and '0' for is_favorite; onUpgrade resets
        // older rows to the same '-1' values.
        db.execSQL("CREATE TABLE user_info (" 
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "age TEXT DEFAULT '-1'," 
                + "avatar TEXT," 
                + "picture TEXT," 
                + "is_favorite TEXT DEFAULT '0' ,"
                + "share_url TEXT," 
                + "site_id TEXT," 
                + "group_ids TEXT," 
                + "name TEXT," 
                + "phone TEXT," 
                + "q2a TEXT," 
                + "qq TEXT," 
                + "rent_ids TEXT," 
                + "sex TEXT DEFAULT '-1'," 
                + "user_id TEXT," 
                + "xingzuo TEXT DEFAULT '-1'," 
                + "collect_id TEXT," 
                + "sns_url TEXT," 
                + "own_group_id TEXT" 
                + ");");
    }

}
