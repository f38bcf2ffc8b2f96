/*
 * A process-wide singleton holds the welcome-page ad fields in memory, loaded once from a private
 * SharedPreferences file on first use. Setters only change the fields. Nothing reaches storage
 * until save(), which writes all five values in one apply().
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 欢迎页广告的本地缓存（图片路径、到期时间、广告 id、链接与标题），save() 后写入存储
 */
public class CacheUtil {

    private static final String FILE = "cache_util";
    /**
     * Created lazily under the class lock in getInstance. Utils.getContext() must be ready at the
     * first call.
     */
    private static CacheUtil sInstance;

    private final SharedPreferences mPrefs;
    private String adImagePath;
    private long adExpireTs;
    private long adId;
    private String adUrl;
    private String adTitle;

    public static synchronized CacheUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CacheUtil();
        }
        return sInstance;
    }

    private CacheUtil() {
        mPrefs = Utils.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Missing keys default to empty strings and zeros, so a device with no cached ad reads
        // empty paths and text, expiry 0 and id 0.
        adImagePath = mPrefs.getString("adImagePath", "");
        adExpireTs = mPrefs.getLong("adExpireTs", 0);
        adId = mPrefs.getLong("adId", 0);
        adUrl = mPrefs.getString("adUrl", "");
        adTitle = mPrefs.getString("adTitle", "");
    }

    /**
     * apply() writes in the background and reports no failure. Values set after the last save()
     * are not stored.
     */
    public void save() {
        mPrefs.edit().putString("adImagePath", adImagePath).putLong("adExpireTs", adExpireTs)
                .putLong("adId", adId).putString("adUrl", adUrl).putString("adTitle", adTitle).apply();
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public void setAdImagePath(String adImagePath) {
        this.adImagePath = adImagePath;
    }

    public long getAdExpireTs() {
        return adExpireTs;
    }

    public void setAdExpireTs(long adExpireTs) {
        this.adExpireTs = adExpireTs;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
