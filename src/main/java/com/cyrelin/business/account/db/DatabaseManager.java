/*
 * Keeps the signed-in user's profile, pending report records and cached chat-contact names and
 * avatars in one local SQLite database, all reached through a single DatabaseOpenHelper. Each
 * instance method is synchronized, opens the database from the helper, runs one statement or query
 * and then closes it. User rows are written with a column set chosen by role, and getCurrentUser
 * reads them back with the same split. List fields are stored as comma-joined text through
 * parseListToString and parseStringToList. Report rows hold a JSON copy of a ReportModel keyed by
 * talkno, and isSuccess marks whether that record is still waiting to be sent.
 */
package com.cyrelin.business.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyrelin.business.account.model.element.ReportModel;
import com.cyrelin.business.account.model.element.User;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * 数据库管理类
 */

public class DatabaseManager {
    /**
     * Public constants naming the database file and its schema version; no method in this class
     * reads them itself.
     */
    public static final String DATA_BASE_NAME = "colorchat.db";
    public static final int DATA_BASE_VERSION = 5;
    /**
     * Shared instance created on the first getInstance call; managers built with the two-argument
     * constructor are separate objects and are never stored here.
     */
    private static DatabaseManager instance = null;
    private DatabaseOpenHelper databaseOpenHelper;
    private Context context;

    /**
     * 向外层提供获取实例方法
     */
    public static DatabaseManager getInstance(Context context) {
        // Only the first caller's context is kept; once the instance exists, later context
        // arguments are ignored.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 私有化构造方法
     */
    private DatabaseManager(Context context) {
        this.context = context;
        databaseOpenHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Builds an independent manager whose helper gets the given error handler; getInstance will
     * not return this object.
     */
    public DatabaseManager(Context context, DatabaseErrorHandler errorHandler) {
        this.context = context;
        databaseOpenHelper = new DatabaseOpenHelper(context, errorHandler);
    }

    /**
     * 保存用户信息
     */
    public synchronized void saveUser(User user) {
        // Role 0 writes area and balance, while any other role writes the extended profile with
        // tags and photos joined by parseListToString. With INSERT OR REPLACE, a row that
        // conflicts on a unique key is deleted and a new one inserted, so columns left out of the
        // chosen branch fall back to their defaults.
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        try {
            if (user.getRole() == 0) {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO User(uid, token, imToken, imRcToken, role, nickname, avatar, age, gender, birthday, area, balance, clientNumber, clientPwd)"
                                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{user.getUid(), user.getToken(), user.getImToken(), user.getImRcToken(), user.getRole(), user.getNickname(), user.getAvatar(), user.getAge(), user.getGender(), user.getBirthday(), user.getArea(), user.getBalance(), user.getClientNumber(), user.getClientPwd()});
            } else {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO User(uid, token, imToken, imRcToken,role, nickname, avatar, age, gender, birthday, voiceUrl, voiceDuration, signature, voice, relationship, personality, topics, tags, photos, price, duration, flowers, state, clientNumber, clientPwd, interceptCalls)"
                                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{user.getUid(), user.getToken(), user.getImToken(), user.getImRcToken(), user.getRole(), user.getNickname(), user.getAvatar(), user.getAge(),
                                user.getGender(), user.getBirthday(), user.getVoiceUrl(), user.getVoiceDuration(), user.getSignature(), user.getVoice(), user.getRelationship(), user.getPersonality(), user.getTopics(), parseListToString(user.getTags()), parseListToString(user.getPhotos()),
                                user.getPrice(), user.getDuration(), user.getFlowers(), user.getState(), user.getClientNumber(), user.getClientPwd(), user.getInterceptCalls()});
            }
        } catch (SQLException e) {
            // SQLException is printed and swallowed, so the caller gets no sign that the save
            // failed.
            e.printStackTrace();
        }
        sqLiteDatabase.close();
    }

    /**
     * property is used as the column name, and the row is matched by the numeric uid written into
     * the where clause; if no row has that uid, nothing changes and the count returned by update
     * is discarded.
     */
    public synchronized void updateUserProperty(long uid, String property, String value) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(property, value);
        try {
            sqLiteDatabase.update("User", values, "uid = " + uid, null);
        } catch (SQLException e) {
            Log.e("SQLException", "" + e);
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Unlike the String overload, this one catches nothing, so an SQLException from update reaches
     * the caller.
     */
    public synchronized void updateUserProperty(long uid, String property, int value) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(property, value);
        sqLiteDatabase.update("User", values, "uid = " + uid, null);
        sqLiteDatabase.close();
    }

    /**
     * Stores the list as comma-joined text; a null or empty list is written as an empty string.
     */
    public synchronized void updateUserProperty(long uid, String property, List<String> value) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(property, parseListToString(value));
        sqLiteDatabase.update("User", values, "uid = " + uid, null);
        sqLiteDatabase.close();
    }

    /**
     * Joins the items with commas, then drops the final comma. For example, ["a","b"] builds
     * "a,b," whose last comma is at index 3, giving "a,b". For [""] the builder holds "," with the
     * comma at index 0; the index > 0 check leaves it, so the result is ",".
     */
    public static String parseListToString(List<String> list) {
        String content = "";
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                sb.append(s).append(",");
            }
            int index = sb.lastIndexOf(",");
            if (index > 0)
                sb.deleteCharAt(index);
            content = sb.toString();
        }
        return content;
    }

    /**
     * Returns null, not an empty list, for null or empty text. split discards trailing empty
     * pieces, so "a,b," gives [a,b] and "," gives an empty list. Items that themselves contained
     * commas come back split apart. The result is copied into an ArrayList so callers can add or
     * remove items.
     */
    public static ArrayList<String> parseStringToList(String content) {
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                String[] strings = content.split(",");
                list = new ArrayList<String>(Arrays.asList(strings));
            } catch (PatternSyntaxException e) {
            }
        }
        return list;
    }

    /**
     * 获得当前用户信息
     */
    public synchronized User getCurrentUser() {
        User user = null;
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        // Queries every row but reads only the first, so the result is null when the table is
        // empty.
        Cursor cursor = sqLiteDatabase.query("User", null, null, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            user = new User();
            // role is read first because it decides which column group is read below, matching the
            // branch saveUser used for writing.
            int role = cursor.getInt(cursor.getColumnIndex("role"));
            long uid = cursor.getLong(cursor.getColumnIndex("uid"));
            String token = cursor.getString(cursor.getColumnIndex("token"));
            String imToken = cursor.getString(cursor.getColumnIndex("imToken"));
            String imRcToken = cursor.getString(cursor.getColumnIndex("imRcToken"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            int age = cursor.getInt(cursor.getColumnIndex("age"));
            int gender = cursor.getInt(cursor.getColumnIndex("gender"));
            String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            String clientNumber = cursor.getString(cursor.getColumnIndex("clientNumber"));
            String clientPwd = cursor.getString(cursor.getColumnIndex("clientPwd"));
            user.setRole(role);
            user.setUid(uid);
            user.setToken(token);
            user.setImToken(imToken);
            user.setImRcToken(imRcToken);
            user.setNickname(nickname);
            user.setAvatar(avatar);
            user.setAge(age);
            user.setGender(gender);
            user.setBirthday(birthday);
            user.setClientNumber(clientNumber);
            user.setClientPwd(clientPwd);
            // Role 0 reads area and balance; every other role reads the extended fields instead,
            // leaving area and balance unset on the returned User.
            if (role == 0) {
                String area = cursor.getString(cursor.getColumnIndex("area"));
                int balance = cursor.getInt(cursor.getColumnIndex("balance"));
                user.setArea(area);
                user.setBalance(balance);
            } else {
                String voiceUrl = cursor.getString(cursor.getColumnIndex("voiceUrl"));
                String voiceDuration = cursor.getString(cursor.getColumnIndex("voiceDuration"));
                String signature = cursor.getString(cursor.getColumnIndex("signature"));
                String voice = cursor.getString(cursor.getColumnIndex("voice"));
                String relationship = cursor.getString(cursor.getColumnIndex("relationship"));
                String personality = cursor.getString(cursor.getColumnIndex("personality"));
                String topics = cursor.getString(cursor.getColumnIndex("topics"));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String photos = cursor.getString(cursor.getColumnIndex("photos"));
                int price = cursor.getInt(cursor.getColumnIndex("price"));
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                int flowers = cursor.getInt(cursor.getColumnIndex("flowers"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int interceptCalls = cursor.getInt(cursor.getColumnIndex("interceptCalls"));
                user.setVoiceUrl(voiceUrl);
                user.setVoiceDuration(voiceDuration);
                user.setSignature(signature);
                user.setVoice(voice);
                user.setRelationship(relationship);
                user.setPersonality(personality);
                user.setTopics(topics);
                // A tags or photos column holding an empty string becomes a null list here, not an
                // empty one.
                user.setTags(parseStringToList(tags));
                user.setPhotos(parseStringToList(photos));
                user.setPrice(price);
                user.setDuration(duration);
                user.setFlowers(flowers);
                user.setState(state);
                user.setInterceptCalls(interceptCalls);
            }
        }
        // The cursor is closed before the database it came from.
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return user;
    }

    /**
     * 删除用户资料
     */
    public synchronized boolean deleteUser(long uid) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        boolean result;
        try {
            // Reports true whenever the statement runs, even if no row had that uid.
            sqLiteDatabase.execSQL("delete from User where uid = ?", new Object[]{uid});
            result = true;
        } catch (Exception e) {
            System.out.println(e.toString());
            // Any exception gives false; the finally block still closes the database before the
            // method returns.
            return false;
        } finally {
            sqLiteDatabase.close();
        }
        return result;
    }

    /**
     * 删除所有用户数据
     */
    public synchronized void deleteAll() {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        try {
            // Empties the User table; a failure is swallowed and the caller is not told.
            sqLiteDatabase.execSQL("delete from User");
        } catch (Exception e) {
        } finally {
            sqLiteDatabase.close();
        }
    }

    public synchronized void saveReportInfo(ReportModel reportModel) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        try {
            // The whole model is stored as JSON, and isSuccess is written as 1 or 0. Saving the
            // same talkno again replaces the earlier row, and every exception is ignored.
            String content = JSON.toJSONString(reportModel);
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Report(talkno, content, isSuccess) values (?,?,?)",
                    new Object[]{reportModel.getTalkno(), content, reportModel.isSuccess() ? 1 : 0});
        } catch (SQLException ignored) {
        } catch (Exception ex) {
        } finally {
            sqLiteDatabase.close();
        }
    }

    public synchronized List<ReportModel> getUnReportInfoList() {
        List<ReportModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        // Picks rows whose isSuccess is 0 or negative, meaning they were saved as not sent and
        // have not been cleared by clearReportFlag.
        Cursor cursor = sqLiteDatabase.query("Report", null, "isSuccess = 0 or isSuccess < 0", null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String talkno = cursor.getString(cursor.getColumnIndex("talkno"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
            if (isSuccess > 0) {

            }
            // Each model is rebuilt from its stored JSON, and rows whose content parses to null
            // are left out of the list.
            ReportModel reportModel = JSON.parseObject(content, ReportModel.class);
            if (reportModel != null) {
                list.add(reportModel);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return list;
    }

    public synchronized void clearReportFlag(String talkno) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        try {
            // Setting isSuccess to 1 removes the record from getUnReportInfoList results; the row
            // itself stays in the table.
            sqLiteDatabase.execSQL("UPDATE Report SET isSuccess = ? where talkno = ?", new Object[]{1, talkno});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }

    public synchronized UserInfo getUserInfo(String userid) {
        UserInfo userInfo = null;
        // a null id never matches a row
        if (userid == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        // uid is matched as the text id that saveUserInfo stored.
        Cursor cursor = sqLiteDatabase.query("RongCloud", null, "uid = ?", new String[]{userid}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            // A null avatar column yields a null Uri rather than being parsed; when no row
            // matches, the method returns null.
            userInfo = new UserInfo(userid, nickname, avatar == null ? null : Uri.parse(avatar));
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return userInfo;
    }

    public synchronized void saveUserInfo(String id, String nickname, String avatar) {
        SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getWritableDatabase();
        try {
            // All three values are bound as strings, and saving an existing id replaces that
            // contact's cached nickname and avatar.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO RongCloud(uid, nickname, avatar) values (?,?,?)",
                    new String[]{id, nickname, avatar});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }
}
