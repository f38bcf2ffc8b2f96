/*
 * Keeps app-wide settings in one configuration file through ConfigFileBase, exposing each setting
 * as a getter and setter pair over a string key with a fixed default. The login name, password,
 * device id, SSO token, certificate print, update version and deploy addresses pass through the
 * inherited encryption helper on write and read. Their getters fall back to a default when
 * decryption yields null or empty text, while the remaining keys are stored as plain values. A
 * single lazily built instance is shared, and its constructor runs a one-time pass, guarded by a
 * stored flag, that rewrites existing values through the encrypting setters.
 */
package com.welnoto.ischool.config;

import android.text.TextUtils;

import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.LongitudeLatitude;

import java.util.HashSet;
import java.util.Set;

/**
 * App配置文件
 */
public class AppConfig extends ConfigFileBase {
    private final static String FILE_PATH = "app_config";

    /**
     * Stored under INTRODUCE_VERSION_CODE by updateLastIntroduceVersionCode;
     * getLastIntroduceVersionCode returns 0 until then, so comparing the two tells whether this
     * introduce version has been recorded yet.
     */
    public static final int CURRENT_INTRODUCE_VERSION_CODE = 73;

    //最后登陆的用户名与密码
    private static final String LAST_LOGIN_USER_NAME = "last_login_user_name";
    private static final String LAST_LOGIN_USER_PWD = "last_login_user_pwd";
    /**
     * Key for a Set<String> of every user name passed to setUserNameToSet; unlike the single-user
     * name key above, it is stored without encryption.
     */
    private static final String HISTORY_LOGIN_USERS = "history_login_users";
    private static final String NETTY_PUSHSERVICE_STOP = "netty_pushservice_stop";
    private static final String HEART_BEAT_COUNT = "heart_beat_count";
    private static final String SHAKE = "shake";
    private static final String SERVICE_TEL = "service_tel";
    private static final String ALERTING = "alerting";


    /**
     * Key for the SMS sign type, which reads as 3 when nothing has been stored.
     */
    private static final String SmsSignType = "smssigntype";

    //位置相关的配置
    private static final String LOCATION_LONGITUDE = "longitude";
    private static final String LOCATION_LATITUDE = "latitude";
    /**
     * The location keys and this prompt date hold numbers as decimal strings, parsed back with
     * Double.parseDouble or Long.parseLong on read.
     */
    private static final String SET_LOCATION_PROMPT_DATE = "prompt_date";

    //升级相关的配置
    private static final String UPDATE_VERSION = "update_version";
    private static final String DEVICE_ID = "device_id";
    private static final String INTRODUCE_VERSION_CODE = "introduce_version_code";
    private static final String SERVER_CERT_SHA1_PRINT = "sha1_print";
    private static final String TIME_STAMP = "ts";
    private static final String PRIVACY_DISPLAY = "privacy_display";
    private static final String PRIVACY_VERSION = "privacy_version";

    private static final String DEPLOY_CHANNEL = "deploy_channel";
    private static final String DEPLOY_API = "deploy_api";
    private static final String DEPLOY_ATT = "deploy_att";
    private static final String DEPLOY_APP = "deploy_app";
    private static final String DEPLOY_DOMAIN = "deploy_domain";
    /**
     * Flag checked by the constructor: it reads true (the default) until the one-time
     * re-encryption pass has run and stored false.
     */
    private static final String SE_UPDATE = "se_update";
    private static final String SHOW_WHITE_LIST_TIP = "white_list";
    private static final String SSO_TOKEN = "sso_token";


    /**
     * Shared instance, set on the first getInstance call and never cleared in this class.
     */
    private static AppConfig mInstance;

    /**
     * The first call builds the instance, which runs init and the constructor's one-time
     * migration; later calls return the same object.
     */
    public static AppConfig getInstance() {
        if (mInstance == null) {
            mInstance = new AppConfig();
        }
        return mInstance;
    }

    private AppConfig() {
        super();
        init();

        //初始化
        if (getSeUpdate()) {
            // One-time pass: each stored value is read raw with getProperty and written back
            // through its setter, which passes it to encryption.encryptOrNull, with missing values
            // filled by the defaults given here. SE_UPDATE is then stored as false and saved, so
            // later constructions skip this block.
            setLastLoginUserName(getProperty(LAST_LOGIN_USER_NAME, ""));
            setLastLoginUserPwd(getProperty(LAST_LOGIN_USER_PWD, ""));
            // Uses the package's version name when no update version has been stored.
            setUpdateVersion(getProperty(UPDATE_VERSION, Environment.getPackageVersionName()));
            setDeviceId(getProperty(DEVICE_ID, ""));
            setSSOToken(getProperty(SSO_TOKEN, ""));
            setDeployApi(getProperty(DEPLOY_API, "https://mobile.app.example"));
            setDeployAtt(getProperty(DEPLOY_ATT, "https://att.app.example"));
            setDeployApp(getProperty(DEPLOY_APP, "https://download.app.example"));
            setDeployDomain(getProperty(DEPLOY_DOMAIN, "app.example"));
            setSeUpdate(false);
            save();
        }
    }

    /**
     * 获取最后登录用户名称
     */
    public String getLastLoginUserName() {
        // A null or empty decryption result is caught by TextUtils.isEmpty and turned into "", so
        // callers never get null from this getter.
        String decryptStr = encryption.decryptOrNull(getProperty(LAST_LOGIN_USER_NAME, ""));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "";
    }

    /**
     * 设置最后登录用户名称
     */
    public void setLastLoginUserName(String lastUserName) {
        // Only the encrypted text is kept under LAST_LOGIN_USER_NAME; getLastLoginUserName
        // reverses it.
        String encryptStr = encryption.encryptOrNull(lastUserName);
        setProperty(LAST_LOGIN_USER_NAME, encryptStr);
    }


    /**
     * 设置历史登录用户名
     */
    public void setUserNameToSet(String userName) {
        // Starts from the stored set, or from a new empty set when none is stored. Adding a name
        // that is already present changes nothing, because a Set ignores duplicates, and the whole
        // set is then written back under HISTORY_LOGIN_USERS.
        Set<String> userSet = getHistoryLoginUsers();
        if (userSet == null) {
            userSet = new HashSet<>();
        }
        //添加最新用户名
        userSet.add(userName);
        setProperty(HISTORY_LOGIN_USERS, userSet);
    }

    /**
     * 获取历史登录用户名
     */
    public Set<String> getHistoryLoginUsers() {
        // The cast selects the Set<String> overload of getProperty; null comes back when no
        // history has been stored yet.
        return getProperty(HISTORY_LOGIN_USERS, (Set<String>) null);
    }

    /**
     * 判断某一用户名是第一次登录
     */
    public boolean getUserIsFirstLogin(String userName) {
        // Only reads the history and records nothing, so a name keeps reading as first login until
        // setUserNameToSet adds it. Example: with {"a"} stored, "a" gives false and "b" gives
        // true.
        Set<String> userSet = getHistoryLoginUsers();
        if (userSet == null) {
            //首次登录
            return true;
        }
        if (userSet.contains(userName)) {
            //非首次登录
            return false;
        } else {
            //首次登录
            return true;
        }
    }

    /**
     * 设置最后登录密码（密码本身不保存，始终写入空值）
     */
    public void setLastLoginUserPwd(String lastUserPwd) {
        //尝试清除ssotoken
        if (TextUtils.isEmpty(lastUserPwd)) {
            // TextUtils.isEmpty treats null the same as empty, so a null argument also replaces
            // the token with the encrypted empty string.
            setSSOToken("");
        }
        String encryptStr = encryption.encryptOrNull("");
        setProperty(LAST_LOGIN_USER_PWD, encryptStr);
    }

    /**
     * 获得最后登录密码
     */
    public String getLastLoginUserPwd() {
        // Returns "" when the stored value does not decrypt to non-empty text.
        String decryptStr = encryption.decryptOrNull(getProperty(LAST_LOGIN_USER_PWD, ""));
        if(!TextUtils.isEmpty(decryptStr)){
            return decryptStr;
        }
        return "";
    }

    /**
     * 设置是否停止推送服务
     */
    public void setNettyPushServiceStop(boolean isStop) {
        setProperty(NETTY_PUSHSERVICE_STOP, isStop);
    }


    /**
     * 获取是否停止推送服务
     */
    public boolean getNettyPushServiceStop() {
        // Defaults to true, so the push service counts as stopped until false is stored.
        return getProperty(NETTY_PUSHSERVICE_STOP, true);
    }

    /**
     * 设置心跳数
     */
    public void setHeartBeatCount(int i) {
        setProperty(HEART_BEAT_COUNT, i);
    }

    /**
     * 获取心跳数
     */
    public int getHeartBeatCount() {
        // Reads 0 when no count has been stored.
        return getProperty(HEART_BEAT_COUNT, 0);
    }

    /**
     * 获取上次引导页的版本
     */
    public int getLastIntroduceVersionCode() {
        return getProperty(INTRODUCE_VERSION_CODE, 0);
    }

    public String getServiceTel() {
        // A fixed number string is returned until setServiceTel stores one.
        return getProperty(SERVICE_TEL, "4000000000");
    }

    public void setServiceTel(String tel) {
        setProperty(SERVICE_TEL, tel);
    }


    /**
     * 设置声音提醒
     */
    public void setAlerting(Boolean alerting) {
        setProperty(ALERTING, alerting);
    }

    public Boolean getAlerting() {
        // An unset value means enabled: the default true is returned, boxed as a Boolean;
        // getVibrate below follows the same rule.
        return getProperty(ALERTING, true);
    }

    /**
     * 设置震动提醒
     */
    public void setVibrate(Boolean b) {
        setProperty(SHAKE, b);
    }

    /**
     * @return the vibrate
     */
    public Boolean getVibrate() {
        return getProperty(SHAKE, true);
    }


    /**
     * 设置短信签名
     */
    public void setSmsSignType(int signType) {
        setProperty(SmsSignType, signType);
    }


    /**
     * @return the signType
     */
    public int getSmsSignType() {
        return getProperty(SmsSignType, 3);
    }

    /**
     * 判断新手指南是否显示过
     */
    public boolean isNewGuideFlag(int guideIndex) {
        // The guide index itself, as a decimal string, is the key, so index 2 reads key "2". Every
        // named key in this file is non-numeric, so these flags cannot collide with them, and
        // unset indexes read false.
        return getProperty(guideIndex + "", false);
    }

    /**
     * 设置新手指南显示过
     */
    public void setNewGuideFlag(int guideIndex) {
        // Only ever stores true; this class offers no way to clear a guide flag.
        setProperty(guideIndex + "", true);
    }

    public void setLocation(LongitudeLatitude longitudeLatitude) {
        // Coordinates are stored as their double string form, so 116.4 becomes "116.4", and
        // getLocation parses them back to the same double values.
        setProperty(LOCATION_LONGITUDE, "" + longitudeLatitude.longitude);
        setProperty(LOCATION_LATITUDE, "" + longitudeLatitude.latitude);
    }

    public LongitudeLatitude getLocation() {
        LongitudeLatitude longitudeLatitude = new LongitudeLatitude();
        // Missing keys default to "0" and give 0.0; a stored value that is not a number makes
        // parseDouble throw NumberFormatException.
        longitudeLatitude.longitude = Double.parseDouble(getProperty(LOCATION_LONGITUDE, "0"));
        longitudeLatitude.latitude = Double.parseDouble(getProperty(LOCATION_LATITUDE, "0"));

        return longitudeLatitude;
    }

    public void setLocationPromptDate(long date) {
        setProperty(SET_LOCATION_PROMPT_DATE, "" + date);
    }

    public long getLocationPromptDate() {
        // Reads 0 when unset; a non-numeric stored value makes parseLong throw
        // NumberFormatException, and getTsInfo below behaves the same way.
        return Long.parseLong(getProperty(SET_LOCATION_PROMPT_DATE, "0"));
    }

    //升级相关的配置

    public void setUpdateVersion(String updateVersion) {
        String encryptStr = encryption.encryptOrNull(updateVersion);
        setProperty(UPDATE_VERSION, encryptStr);
    }

    public String getUpdateVersion() {
        // The plain package version name is the default handed to decryptOrNull; a null or empty
        // decryption result also falls back to that version name.
        String decryptStr = encryption.decryptOrNull(getProperty(UPDATE_VERSION, Environment.getPackageVersionName()));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return Environment.getPackageVersionName();
    }

    public void setDeviceId(String deviceId) {
        String encryptStr = encryption.encryptOrNull(deviceId);
        setProperty(DEVICE_ID, encryptStr);
    }

    public String getDeviceId() {
        String decryptStr = encryption.decryptOrNull(getProperty(DEVICE_ID, ""));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "";
    }

    public void setSSOToken(String ssoToken) {
        String encryptStr = encryption.encryptOrNull(ssoToken);
        setProperty(SSO_TOKEN, encryptStr);
    }

    public String getSSOToken() {
        String decryptStr = encryption.decryptOrNull(getProperty(SSO_TOKEN, ""));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "";
    }

    /**
     * Kept encrypted like the login name; getServerCertSha1Print returns "" when nothing decrypts.
     */
    public void setServerCertSha1Print(String sha1Print) {
        String encryptStr = encryption.encryptOrNull(sha1Print);
        setProperty(SERVER_CERT_SHA1_PRINT, encryptStr);
    }

    public String getServerCertSha1Print() {
        String decryptStr = encryption.decryptOrNull(getProperty(SERVER_CERT_SHA1_PRINT, ""));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "";
    }

    public void setTsInfo(long ts) {
        setProperty(TIME_STAMP, "" + ts);
    }

    public long getTsInfo() {
        return Long.parseLong(getProperty(TIME_STAMP, "0"));
    }

    /**
     * 设置是否展示隐私政策
     */
    public void setPrivacyDisplay(boolean isDisplay) {
        setProperty(PRIVACY_DISPLAY, isDisplay);
    }

    /**
     * 获取是否展示隐私政策
     */
    public boolean getPrivacyDisplay() {
        // Defaults to true, so the privacy policy counts as due for display until false is stored.
        return getProperty(PRIVACY_DISPLAY, true);
    }

    /**
     * 将引导页的版本更新为当前版本
     */
    public void updateLastIntroduceVersionCode() {
        // Stores CURRENT_INTRODUCE_VERSION_CODE (73), after which getLastIntroduceVersionCode
        // returns 73.
        setProperty(INTRODUCE_VERSION_CODE, CURRENT_INTRODUCE_VERSION_CODE);
    }

    /**
     * 更新api
     */
    public void setDeployApi(String deployApi) {
        setProperty(DEPLOY_API, encryption.encryptOrNull(deployApi));
    }

    public String getDeployApi() {
        // Each deploy getter passes its built-in address as the raw default and returns that same
        // address when decryption gives null or empty text, so a missing or unreadable entry falls
        // back to the built-in value.
        String decryptStr = encryption.decryptOrNull(getProperty(DEPLOY_API, "https://mobile.app.example"));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "https://mobile.app.example";
    }

    /**
     * 更新渠道
     */
    public void setDeployChannel(int deployChannel) {
        setProperty(DEPLOY_CHANNEL, deployChannel);
    }

    public int getDeployChannel() {
        // Reads 100 when no channel has been stored; the channel is kept as a plain int.
        return getProperty(DEPLOY_CHANNEL, 100);
    }

    /**
     * 更新附件灰度区
     */
    public void setDeployAtt(String deployAtt) {
        setProperty(DEPLOY_ATT, encryption.encryptOrNull(deployAtt));
    }

    public String getDeployAtt() {
        String decryptStr = encryption.decryptOrNull(getProperty(DEPLOY_ATT, "https://att.app.example"));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "https://att.app.example";
    }

    /**
     * 更新app灰度区
     */
    public void setDeployApp(String deployApp) {
        setProperty(DEPLOY_APP, encryption.encryptOrNull(deployApp));
    }

    public String getDeployApp() {
        String decryptStr = encryption.decryptOrNull(getProperty(DEPLOY_APP, "https://download.app.example"));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "https://download.app.example";
    }

    /**
     * 更新域名区
     */
    public void setDeployDomain(String deployDomain) {
        setProperty(DEPLOY_DOMAIN, encryption.encryptOrNull(deployDomain));
    }

    public String getDeployDomain() {
        String decryptStr = encryption.decryptOrNull(getProperty(DEPLOY_DOMAIN, "app.example"));
        if (!TextUtils.isEmpty(decryptStr)) {
            return decryptStr;
        }
        return "app.example";
    }

    /**
     * Private: only the constructor's migration reads and writes this flag.
     */
    private void setSeUpdate(boolean isUpdate) {
        setProperty(SE_UPDATE, isUpdate);
    }

    private boolean getSeUpdate() {
        return getProperty(SE_UPDATE, true);
    }

    public void setShowWhiteListTip(boolean isUpdate){
        setProperty(SHOW_WHITE_LIST_TIP, isUpdate);
    }

    public boolean getShowWhiteListTip(){
        // Defaults to true until false is stored; the argument of the setter above is stored as
        // the flag.
        return getProperty(SHOW_WHITE_LIST_TIP, true);
    }

    /**
     * 设置隐私协议版本号
     */
    public void setPrivacyVersion(String version) {
        // Stored as plain text; getPrivacyVersion returns "" until a version is set.
        setProperty(PRIVACY_VERSION, version);
    }

    public String getPrivacyVersion() {
        return getProperty(PRIVACY_VERSION, "");
    }

    /**
     * Supplies ConfigFileBase with the fixed name "app_config", so every key above shares one file
     * no matter who is logged in.
     */
    @Override
    protected String getConfigFilePath() {
        return FILE_PATH;
    }
}
