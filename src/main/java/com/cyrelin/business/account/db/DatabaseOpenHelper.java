/*
 * Creates and migrates the local SQLite database that holds user records, a Report table and a
 * RongCloud table. SQLiteOpenHelper calls onCreate on a fresh database, which builds all three
 * tables at the newest User layout. It calls onUpgrade on an older one, which falls through the
 * stepwise migrations from the stored version up to version 6. Two constructors take the name and
 * version from DatabaseManager, and the others pass caller values through. Most steps catch
 * SQLException and print it, so a failed statement is logged rather than stopping the open.
 */
package com.cyrelin.business.account.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库，用来存放用户信息
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    
    /**
     * User layout used only by from2To3. It lacks imRcToken, and its 29 columns in this order are
     * what from5To6 reads back with select *.
     */
    final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS User ( uid INTEGER UNSIGNED PRIMARY KEY , token TEXT, " +
                                    "imToken TEXT, role INTEGER, nickname TEXT , avatar TEXT, age INTEGER, " +
                                    "gender INTEGER, birthday TEXT, area TEXT, balance INTEGER, voiceUrl TEXT, " +
                                    "voiceDuration TEXT, signature TEXT, voice TEXT, relationship TEXT, " +
                                    "personality TEXT, topics TEXT, tags TEXT, photos TEXT, price INTEGER, " +
                                    "duration INTEGER, flowers INTEGER, state INTEGER, profession TEXT, putaway INTEGER, " +
                                    "clientNumber TEXT, clientPwd TEXT, interceptCalls INTEGER) ";
    /**
     * Same columns with imRcToken added after imToken. Both onCreate and from5To6 build the User
     * table from this.
     */
    final String Version6_SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS User ( uid INTEGER UNSIGNED PRIMARY KEY ," +
            "token TEXT, imToken TEXT, imRcToken TEXT, role INTEGER, nickname TEXT , avatar TEXT, age INTEGER, " +
            "gender INTEGER, birthday TEXT, area TEXT, balance INTEGER, voiceUrl TEXT, " +
            "voiceDuration TEXT, signature TEXT, voice TEXT, relationship TEXT, " +
            "personality TEXT, topics TEXT, tags TEXT, photos TEXT, price INTEGER, " +
            "duration INTEGER, flowers INTEGER, state INTEGER, profession TEXT, putaway INTEGER, " +
            "clientNumber TEXT, clientPwd TEXT, interceptCalls INTEGER) ";

    /**
     * IF NOT EXISTS lets onCreate and from3To4 share this statement without failing on an existing
     * table.
     */
    private final String CREATE_REPORT_TABLE = "CREATE TABLE IF NOT EXISTS Report (talkno TEXT PRIMARY KEY, "
            + "content TEXT, isSuccess INTEGER)";

    private final String CREATE_RONG_CLOUD_TABLE = "CREATE TABLE IF NOT EXISTS RongCloud (uid TEXT PRIMARY KEY, "
                                            + "nickname TEXT, avatar TEXT)";
    
    public DatabaseOpenHelper(Context context) {
        super(context, DatabaseManager.DATA_BASE_NAME, null, DatabaseManager.DATA_BASE_VERSION);
    }
    
    public DatabaseOpenHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, DatabaseManager.DATA_BASE_NAME, null, DatabaseManager.DATA_BASE_VERSION, errorHandler);
    }
    
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers all three statements, so if the User table fails, Report and RongCloud
        // are skipped too.
        try{
            // A fresh database gets the User table with imRcToken, which saveUser writes.
            db.execSQL(Version6_SQL_CREATE_TABLE);

            db.execSQL(CREATE_REPORT_TABLE);

            db.execSQL(CREATE_RONG_CLOUD_TABLE);

        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 依次执行每一步升级，不加 break
        switch (oldVersion) {
            // Each case starts a chain. For example, oldVersion 3 runs from3To4, from4To5 and
            // from5To6 in order. newVersion is never read, and a version outside 1 to 5 runs
            // nothing.
            case 1:             from1To2(db);
            case 2:             from2To3(db);
            case 3:             from3To4(db);
            case 4:             from4To5(db);
            case 5:             from5To6(db);
                break;
        }
    }

    /**
     * 数据库版本1升级到2
     */
    private void from1To2(SQLiteDatabase db){
        try{
            // Clears every row but keeps the table and its columns.
            db.execSQL("delete from User");
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }
    }

    private void from2To3(SQLiteDatabase db){
        try{
            // Without IF EXISTS, a missing User table throws here, and the recreate below is
            // skipped.
            db.execSQL("DROP TABLE User");
            db.execSQL(SQL_CREATE_TABLE);
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }
    }

    private void from3To4(SQLiteDatabase db){
        try{
            db.execSQL(CREATE_REPORT_TABLE);
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }
    }

    private void from4To5(SQLiteDatabase db){
        try{
            // If this delete fails, the RongCloud table is not created in this step.
            db.execSQL("delete from User");
            db.execSQL(CREATE_RONG_CLOUD_TABLE);
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
        }

    }

    private void from5To6(SQLiteDatabase db){
        // No try here, so a SQLException leaves onUpgrade. The old table is renamed first so the
        // new one can take the name User.
        String CREATE_TEMP_User = "alter table User rename to _temp_User";
        // 旧表的列顺序与新表不同，新增的 imRcToken 列填空串
        String INSERT_DATA = "insert into User (uid, token, imToken, role, nickname, avatar, age, gender, birthday, "
                + "area, balance, voiceUrl, voiceDuration, signature, voice, relationship, personality, topics, tags, "
                + "photos, price, duration, flowers, state, profession, putaway, clientNumber, clientPwd, "
                + "interceptCalls, imRcToken) select *,'' from _temp_User";
        String DROP_User = "drop table _temp_User";
        db.execSQL(CREATE_TEMP_User);
        db.execSQL(Version6_SQL_CREATE_TABLE);
        // select * yields the 29 old columns followed by the empty string, which lines up with the
        // insert list that names imRcToken last.
        db.execSQL(INSERT_DATA);
        // The copy is dropped only after the insert, so the old rows survive in _temp_User if the
        // insert throws.
        db.execSQL(DROP_User);
    }
}
