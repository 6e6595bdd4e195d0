/*
 * Keeps the logged-in user in memory and mirrors each change into the local database through
 * DatabaseManager. The cached User is filled lazily: while it is null, getters and setters read
 * the stored user and cache it only if it passes a validity check. Otherwise a getter returns an
 * empty string, 0 or null, and a setter does nothing. Setters change the cached object first and
 * then write the single changed column by name with updateUserProperty. saveCurrentUser replaces
 * both the cache and the stored row, while clearUsers empties both, after which isLogin is false
 * until a new user is saved.
 */
package com.cyrelin.business.account.config;

import android.text.TextUtils;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.Register;
import com.cyrelin.business.account.model.element.User;

import java.util.List;

/**
 * 用户管理类
 */
public class UserManager {

    /**
     * Shared by every caller through getInstance; the user cached on it is the one all accessors
     * read and write.
     */
    private static UserManager ourInstance = null;

    /**
     * 当前登录用户
     */
    private User currentUser;

    public static UserManager getInstance() {
        if (ourInstance == null) {
            // Double-checked locking: the lock is taken only while no instance exists, and the
            // inner null check stops two threads that both passed the outer check from each
            // creating a manager.
            synchronized (UserManager.class) {
                if (ourInstance == null) {
                    ourInstance = new UserManager();
                }
            }
        }

        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private UserManager() {
    }

    /**
     * 设置当前User
     */
    public void setCurrentUser(User currentUser) {
        // Only replaces the in-memory user; unlike saveCurrentUser nothing is written to the
        // database, so a new process reloads the previously stored user instead.
        this.currentUser = currentUser;
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        if (currentUser == null) {
            // A stored user counts as logged in only with a non-empty token, a non-empty imToken
            // and a non-zero uid; an invalid stored user is not cached, so the next call queries
            // the database again.
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                return true;
            }
        }
        // A cached user is checked against the same three conditions on every call, so for example
        // a cached user whose token was set to "" through setToken reports false.
        return (currentUser != null && !TextUtils.isEmpty(currentUser.getToken()) && !TextUtils.isEmpty(currentUser.getImToken()) && currentUser.getUid() != 0);
    }


    /**
     * 存储用户信息
     */
    public void saveCurrentUser(Register register) {
        // The new User holds only uid, token and imToken, so fields such as nickname or avatar
        // keep User's defaults until their setters or saveCurrentUser(User) fill them.
        User user = new User();
        user.setUid(register.getUid());
        user.setToken(register.getToken());
        user.setImToken(register.getImToken());
        currentUser = user;
        DatabaseManager.getInstance(MainApplication.getContext()).saveUser(currentUser);
    }

    public void saveCurrentUser(User user) {
        currentUser = user;
        DatabaseManager.getInstance(MainApplication.getContext()).saveUser(user);
    }

    public User getCurrentUser(){
        //-------没有提前调用isLogin()的话，这里会从数据库获取一次
        if (currentUser == null) {
            // Same lazy load and validity rule as isLogin; with no valid stored user this returns
            // null, so callers must check for null before reading fields.
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                return currentUser;
            }
        }
        return currentUser;
    }

    /**
     * 删除用户信息
     */
    public void clearUsers() {
        currentUser = null;
        // The cache is emptied before the rows are deleted, and afterwards every getter returns
        // its empty default until a new user is saved.
        DatabaseManager.getInstance(MainApplication.getContext()).deleteAll();
    }

    public String getToken() {
        // An empty string is the result when neither the cache nor a valid stored user exists.
        String token = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                token = currentUser.getToken();
            }
        } else {
            token = currentUser.getToken();
        }
        return token;
    }

    public void setToken(String token) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            // Setters accept a stored user that has a token and a uid even when imToken is empty,
            // a looser rule than the getters use; if none qualifies, the new value is dropped
            // without any error.
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) || dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setToken(token);
        // Only the one named column is written for this uid, so other stored fields keep their
        // values.
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"token",token);
    }

    public String getImRcToken() {
        String imRcToken = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            // Unlike the other getters, this one requires a non-empty imRcToken instead of
            // imToken, so a stored user without imRcToken is not cached here and "" is returned.
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImRcToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                imRcToken = currentUser.getImRcToken();
            }
        } else {
            imRcToken = currentUser.getImRcToken();
        }
        return imRcToken;
    }

    public void setImRcToken(String imRcToken) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) ||  dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setImRcToken(imRcToken);
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"imRcToken",imRcToken);
    }

    public String getClientNumber() {
        String clientNumber = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                // Together with getClientPwd, this supplies the credentials that
                // LoginRegisterCtrl.connectRongCloud passes to ULSService.connect.
                clientNumber = currentUser.getClientNumber();
            }
        } else {
            clientNumber = currentUser.getClientNumber();
        }
        return clientNumber;
    }

    public String getClientPwd() {
        String clientPwd = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                clientPwd = currentUser.getClientPwd();
            }
        } else {
            clientPwd = currentUser.getClientPwd();
        }
        return clientPwd;
    }

    public int getInterceptCalls() {
        // Returns 0 when no valid user exists, so a caller cannot tell that case from a stored
        // value of 0.
        int interceptCalls = 0;
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                interceptCalls = currentUser.getInterceptCalls();
            }
        } else {
            interceptCalls = currentUser.getInterceptCalls();
        }
        return interceptCalls;
    }

    public void setInterceptCalls(int action) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) ||  dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setInterceptCalls(action);
        // The int is passed to the database unchanged, while setGender converts its int to text
        // first.
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"interceptCalls",action);
    }

    public long getUid() {
        // A uid of 0 stands for no user, matching the uid != 0 part of the validity rule.
        long uid = 0;
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                uid = currentUser.getUid();
            }
        } else {
            uid = currentUser.getUid();
        }
        return uid;
    }

    public void setNickname(String nickname) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) ||  dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setNickname(nickname);
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"nickname",nickname);
    }

    public String getAvatar() {
        String avatar = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                avatar = dbUser.getAvatar();
            }
        } else {
            avatar = currentUser.getAvatar();
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) ||  dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setAvatar(avatar);
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"avatar",avatar);
    }

    public void setGender(int gender) {
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) ||  dbUser.getUid() == 0) {
                return;
            }
            currentUser = dbUser;
        }
        currentUser.setGender(gender);
        // Gender is stored as text, so 1 is written as "1".
        DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(),"gender",""+ gender);
    }

    private boolean check() {
        // Shared guard for the setters below: it applies the looser token-and-uid rule and caches
        // the stored user, so after a true result the caller can use currentUser directly.
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getToken()) || dbUser.getUid() == 0) {
                return false;
            }
            currentUser = dbUser;
        }
        return true;
    }

    public void setSignature(String signature) {
        if (check()) {
            currentUser.setSignature(signature);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "signature", signature);
        }
    }

    public void setTags(String tags) {
        if (check()) {
            // The cache gets the list built by DatabaseManager.parseStringToList while the
            // database gets the raw string, so both hold the same tags, each in its own form.
            currentUser.setTags(DatabaseManager.parseStringToList(tags));
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "tags", tags);
        }
    }

    public void setPrice(String price) {
        if (check()) {
            try {
                // Integer.parseInt throws for null, empty, non-digit or out-of-int text such as
                // "3000000000", and the cached and the stored price then keep their old value.
                int price_ = Integer.parseInt(price);
                currentUser.setPrice(price_);
            } catch (NumberFormatException e) {
                return;
            }
            // Reached only after a successful parse, and it stores the original text rather than
            // the parsed int; for example "0100" is stored as "0100" but cached as 100.
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "price", price);
        }
    }

    /**
     * 设置年龄
     */
    public void setAge(String age){
        if (check()) {
            try {
                // Parsing works as in setPrice: "25" sets age 25, while text that fails to parse
                // leaves the cached and the stored age unchanged.
                int age_ = Integer.parseInt(age);
                currentUser.setAge(age_);
            } catch (NumberFormatException e) {
                return;
            }
            // As with price, the text is stored exactly as given once it has parsed, so "025" is
            // cached as 25 but stored as "025".
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "age", age);
        }
    }

    /**
     * 设置生日
     */
    public void setBirthday(String birthday){
        if (check()) {
            // Birthday is cached and stored as given, without any format check.
            currentUser.setBirthday(birthday);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "birthday", birthday);
        }
    }

    /**
     * 设置话题
     */
    public void setTopics(String topics){
        if (check()) {
            currentUser.setTopics(topics);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "topics", topics);
        }
    }

    /**
     * 设置声音
     */
    public void setVoice(String voice){
        if (check()) {
            currentUser.setVoice(voice);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "voice", voice);
        }
    }

    /**
     * 设置婚姻状况
     */
    public void setRelationship(String marriage){
        if (check()) {
            currentUser.setRelationship(marriage);
            // The marriage argument is written to the "relationship" column.
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "relationship", marriage);
        }
    }

    /**
     * 设置性格
     */
    public void setPersonality(String character){
        if (check()) {
            currentUser.setPersonality(character);
            // The character argument is written to the "personality" column.
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "personality", character);
        }
    }

    /**
     * 获取声音地址
     */
    public String getVoiceUrl() {
        String voiceUrl = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            // Uses the full rule of isLogin, including a non-empty imToken.
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                voiceUrl = currentUser.getVoiceUrl();
            }
        } else {
            voiceUrl = currentUser.getVoiceUrl();
        }
        return voiceUrl;
    }

    /**
     * 设置声音地址
     */
    public void setVoiceUrl(String strUrl) {
        if (check()) {
            currentUser.setVoiceUrl(strUrl);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "voiceUrl", strUrl);
        }
    }

    /**
     * 获取声音时长
     */
    public String getVoiceDuration() {
        String time = "";
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && !TextUtils.isEmpty(dbUser.getImToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                time = currentUser.getVoiceDuration();
            }
        } else {
            time = currentUser.getVoiceDuration();
        }
        return time;
    }

    /**
     * 设置声音时长
     */
    public void setVoiceDuration(String time) {
        if (check()) {
            currentUser.setVoiceDuration(time);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "voiceDuration", time);
        }
    }

    /**
     * 获取图集
     */
    public List<String> getPhotos() {
        List<String> photos = null;
        if (currentUser == null) {
            User dbUser = DatabaseManager.getInstance(MainApplication.getContext()).getCurrentUser();
            // This getter needs only a token and a uid, not imToken, so it can cache a stored user
            // that isLogin would reject; with no such user it returns null rather than an empty
            // list.
            if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()) && dbUser.getUid() != 0) {
                currentUser = dbUser;
                photos = currentUser.getPhotos();
            }
        } else {
            photos = currentUser.getPhotos();
        }
        return photos;
    }

    /**
     * 设置图集
     */
    public void setPhotos(List<String> photos){
        if (check()) {
            currentUser.setPhotos(photos);
            // The reverse of setTags: the cache keeps the list, and the database gets the text
            // made by DatabaseManager.parseListToString.
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "photos", DatabaseManager.parseListToString(photos));
        }
    }
    /**
     * 设置clientNumber
     */
    public void setClientNumber(String clientNumber){
        if (check()) {
            // The new client number is used the next time connectRongCloud runs, which reads it
            // for ULSService.connect.
            currentUser.setClientNumber(clientNumber);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "clientNumber", clientNumber);
        }
    }
    /**
     * 设置clientPwd
     */
    public void setClientPwd(String clientPwd){
        if (check()) {
            // Like the client number, the password is read again by connectRongCloud, so a change
            // made here affects only later connections.
            currentUser.setClientPwd(clientPwd);
            DatabaseManager.getInstance(MainApplication.getContext()).updateUserProperty(currentUser.getUid(), "clientPwd", clientPwd);
        }
    }
}
