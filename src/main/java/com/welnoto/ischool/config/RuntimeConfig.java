/*
 * Holds in-memory state shared across the process: the last selected group, three
 * initialization-stage flags, new-message counts, student score messages and the interactive
 * course state. Nothing here is persisted, so every value returns to its default when the process
 * restarts or after resetInstance. Fields are volatile so a value written on one thread is visible
 * to readers on others.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewMessageCount;

import java.util.List;

/**
 * 运行时配置
 */
public class RuntimeConfig {
    private static RuntimeConfig mInstance;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RuntimeConfig getInstance() {
        if (mInstance == null)
            mInstance = new RuntimeConfig();
        return mInstance;
    }
    
    /**
     * 重新初始化对象（清除之前的对象内容）
     */
    public static void resetInstance() {
        // The next getInstance call builds a fresh object with default values; code still holding
        // the old instance keeps seeing its old values.
        mInstance = null;
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private RuntimeConfig() {
    }

    private volatile Group mLastSelectedGroup;    //上次选中的群组

    /**
     * Initialization-stage flags; each starts false and changes only through its setter.
     */
    private volatile boolean mBeforeLoginInited = false;

    private volatile boolean mAfterLoginInited = false;

    private volatile boolean mMainInited = false;

    private volatile int mAskNewCount = 0;

    /**
     * Null until setStudentSocreNewMsgs runs; the getter returns this same list reference, so a
     * change one caller makes to the list is seen by every other reader.
     */
    private volatile List<NewMessageCount.StudInfoMsg> mStudentSocreMsgs = null;

    private volatile int mTabMeNewCount = 0;

    private volatile boolean mIsInInteractiveCourse = false;  //是否在互动课堂中

    /**
     * Starts as the empty string, not null.
     */
    private volatile String mCourseId = ""; //课程ID

    private volatile boolean mDisableClientCert = false;   //是否禁止客户端证书


    public Group getLastSelectedGroup() {
        return mLastSelectedGroup;
    }

    public void setLastSelectedGroup(Group mLastSelectedGroup) {
        this.mLastSelectedGroup = mLastSelectedGroup;
    }

    public boolean getBeforeLoginInited() {
        return mBeforeLoginInited;
    }

    public void setBeforeLoginInited(boolean mBeforeLoginInited) {
        this.mBeforeLoginInited = mBeforeLoginInited;
    }

    public boolean getAfterLoginInited() {
        return mAfterLoginInited;
    }

    public void setAfterLoginInited(boolean mAfterLoginInited) {
        this.mAfterLoginInited = mAfterLoginInited;
    }

    public boolean getMainInited() {
        return mMainInited;
    }

    public void setMainInited(boolean mMainInited) {
        this.mMainInited = mMainInited;
    }

    public int getAskNewCount() {
        return mAskNewCount;
    }

    /**
     * Synchronized setters lock the instance, but the getters take no lock and rely on volatile
     * for visibility.
     */
    public synchronized void setAskNewCount(int mAskNewCount) {
        this.mAskNewCount = mAskNewCount;
    }

    public List<NewMessageCount.StudInfoMsg> getStudentScoreNewMsgs() {
        return mStudentSocreMsgs;
    }

    public synchronized void setStudentSocreNewMsgs(List<NewMessageCount.StudInfoMsg> mStudentSocreMsgs) {
        this.mStudentSocreMsgs = mStudentSocreMsgs;
    }

    public int getTabMeNewCount() {
        return mTabMeNewCount;
    }

    public synchronized void setTabMeNewCount(int mTabMeNewCount) {
        this.mTabMeNewCount = mTabMeNewCount;
    }

    public boolean getIsInInteractiveCourse() {
        return mIsInInteractiveCourse;
    }

    public synchronized void setInInInteractiveCourse(boolean isInInteractiveCourse) {
        this.mIsInInteractiveCourse = isInInteractiveCourse;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public synchronized void setCourseId(String courseId) {
        this.mCourseId = courseId;
    }

}
