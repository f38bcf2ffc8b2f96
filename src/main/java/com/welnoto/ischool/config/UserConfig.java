/*
 * Keeps one logged-in user's settings in a config file named after that user's id, through
 * ConfigFileBase: contact version, last selected group and school, the cached profile, the lock
 * flag and its valid time, draft and homework JSON, and privacy versions. Only the profile passes
 * through the inherited encryption helper; the rest are stored as given. One instance is built
 * lazily for the current user from AppService and kept until resetInstance. Its constructor runs a
 * one-time re-encryption of the stored profile, guarded by a flag in each user's file.
 */
package com.welnoto.ischool.config;

import android.text.TextUtils;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.model.LoginUser;

import java.util.Calendar;

/**
 * 用户配置文件
 */
public class UserConfig extends ConfigFileBase {
    /**
     * Prefix of the per-user file name; the user id is appended, so uid 42 gives "user_config_42".
     */
    private final static String FILE_PATH = "user_config_";

    /** 通讯录版本 */
    private final static String CONTACT_VERSION = "contact_version";
    /** 最后选择的组ID */
    private final static String LAST_SELECTED_GROUP_ID = "last_selected_group_id";
    /** 最近一次选择的学校ID */
    private final static String LAST_SELECTED_SCHOOL_ID = "last_selected_school_id";
    /** 用户资料缓存 */
    private final static String USER_RPROFILE = "user_profile";
    /** 课堂是否锁定 */
    private final static String USER_LIMIT = "user_limit";
    /** 课堂锁定有效时间 */
    private final static String VALID_TIME = "valid_time";
    /** 作业最后接收人 */
    private final static String LAST_HOMEWORK = "last_homework";
    /** 圈子草稿 */
    private final static String DRAFT_CIRCLE = "draft_circle";
    /** 作业草稿 */
    private final static String DRAFT_HOMEWORK = "draft_homework";
    /** 通知草稿 */
    private final static String DRAFT_NOTIFY = "draft_notify";
    /** 设备信息隐私政策版本号 */
    private final static String PRIVACY_DEVICE_VERSION = "privacy_device_version";
    /** 网络信息隐私政策版本号 */
    private final static String PRIVACY_NETWORK_VERSION = "privacy_network_version";
    /** 版本升级 */
    private final static String SE_UPDATE = "se_update";

    /**
     * Bound to the user who was logged in when it was built and not rebuilt on its own after a
     * login change, so resetInstance has to run before the next user's settings are read.
     */
    private static UserConfig mInstance;

    /**
     * Owning user's id; here it is used only to build the file path.
     */
    private long mUserId;

    public static UserConfig getCurrentUserInstance() {
        if (mInstance == null) {
            AppService appService = AppService.getInstance();
            // With no instance yet and no logged-in user, this returns null, so callers have to
            // handle a null result.
            if (!appService.isLogined()) {
                return mInstance;
            }
            LoginUser user = appService.getCurrentUser();
            // Only the uid is taken from the user, and the config file is keyed by it.
            mInstance = new UserConfig(user.uid);
        }
        return mInstance;
    }

    /**
     * 重新初始化对象（清除之前的对象内容）
     */
    public static void resetInstance() {
        mInstance = null;
    }

    private UserConfig(long userId) {
        // Set before init() so that any use of getConfigFilePath during init sees this user's id
        // rather than 0.
        this.mUserId = userId;
        init();
        // One-time pass for each user file: the raw stored profile is written back through
        // setUserProfile, which encrypts it. SE_UPDATE is then stored as false and saved, so later
        // constructions skip this block.
        if (getSeUpdate()) {
            setUserProfile(getProperty(USER_RPROFILE, ""));
            setSeUpdate(false);
            save();
        }
    }

    @Override
    protected String getConfigFilePath() {
        return FILE_PATH + mUserId;
    }

    public long getContactVersion() {
        // Reads 0 when no contact version has been stored for this user.
        return getProperty(CONTACT_VERSION, 0L);
    }

    public void setContactVersion(long contactVersion) {
        setProperty(CONTACT_VERSION, contactVersion);
    }

    public long getLastSelectedGroupId() {
        return getProperty(LAST_SELECTED_GROUP_ID, 0L);
    }

    public void setLastSelectedGroupId(long groupId) {
        setProperty(LAST_SELECTED_GROUP_ID, groupId);
    }

    public long getLastSelectedSchoolId() {
        return getProperty(LAST_SELECTED_SCHOOL_ID, 0L);
    }

    public void setLastSelectedSchoolId(long schoolId) {
        setProperty(LAST_SELECTED_SCHOOL_ID, schoolId);
    }

    public String getUserProfile() {
        // Returns "" when the stored profile decrypts to null or empty text.
        String decryptStr = encryption.decryptOrNull(getProperty(USER_RPROFILE, ""));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "";
    }

    public void setUserProfile(String userProfile) {
        String encryptStr = encryption.encryptOrNull(userProfile);
        setProperty(USER_RPROFILE, encryptStr);
    }

    public boolean getUserLimit() {
        // Defaults to true when unset.
        return getProperty(USER_LIMIT, true);
    }

    public void setUserLimit(boolean userLimit) {
        setProperty(USER_LIMIT, userLimit);
    }

    public long getValidTime() {
        // With no stored time, the current time is returned, so the value changes on every call
        // until setValidTime runs.
        return getProperty(VALID_TIME, System.currentTimeMillis());
    }

    /**
     * The homework and draft keys hold caller-supplied JSON text, stored unencrypted and never
     * parsed or checked here; each getter returns "" when its key is unset.
     */
    public void setLastHomework(String json) {
        setProperty(LAST_HOMEWORK, json);
    }

    public String getLastHomework() {
        return getProperty(LAST_HOMEWORK, "");
    }

    public void setDraftCircle(String json) {
        setProperty(DRAFT_CIRCLE, json);
    }

    public String getDraftCircle() {
        return getProperty(DRAFT_CIRCLE, "");
    }

    public void setDraftHomework(String json) {
        setProperty(DRAFT_HOMEWORK, json);
    }

    public String getDraftHomework() {
        return getProperty(DRAFT_HOMEWORK, "");
    }

    public void setDraftNotify(String json) {
        setProperty(DRAFT_NOTIFY, json);
    }

    public String getDraftNotify() {
        return getProperty(DRAFT_NOTIFY, "");
    }

    public void setValidTime(long time) {
        // The stored valid time is one hour after the argument, not the argument itself: passing 0
        // stores 3,600,000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.HOUR, 1);//+1个小时
        setProperty(VALID_TIME, calendar.getTimeInMillis());
    }

    private void setSeUpdate(boolean isUpdate) {
        setProperty(SE_UPDATE, isUpdate);
    }

    /**
     * Private: only the constructor reads and writes this flag, once for each user file.
     */
    private boolean getSeUpdate() {
        return getProperty(SE_UPDATE, true);
    }

    /**
     * The device and network privacy versions are plain strings for each user; each getter returns
     * "" until its setter runs.
     */
    public void setDevicePrivacyVersion(String version){
        setProperty(PRIVACY_DEVICE_VERSION, version);
    }

    public String getDevicePrivacyVersion(){
        return getProperty(PRIVACY_DEVICE_VERSION, "");
    }

    public void setNetworkPrivacyVersion(String version){
        setProperty(PRIVACY_NETWORK_VERSION, version);
    }

    public String getNetworkPrivacyVersion(){
        return getProperty(PRIVACY_NETWORK_VERSION, "");
    }
}
