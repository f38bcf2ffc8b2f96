/*
 * Talks to the app's backend. Each public method names an endpoint path and the expected reply
 * type, and passes alternating key/value parameters to call. call runs request on a shared worker
 * pool, which posts a form or multipart body and returns the reply text. parse then turns the JSON
 * into an ApiResult, an ApiDataResult or a raw JSONObject, and the callback runs on the main
 * thread unless it was cancelled. Cookies set by any reply go into one CookieManager and are sent
 * with later requests, so the login session carries over. The singleton also holds the logged-in
 * user and the face-recognition server address.
 */
package com.welnoto.ischool.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.CategoryItem;
import com.welnoto.ischool.model.CMAnalyticsConfig;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorGroup;
import com.welnoto.ischool.model.HonorGroupId;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuItemFilter;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.PayRecord;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.QRCode;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicRemindPermission;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonMappingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 应用的后台接口：每个调用是对 AppConfig.getDeployApi() 下一个路径的请求，回答
 * {"resultCode":0,"message":"…","data":…} 读入 ApiResult / ApiDataResult。…Async 在工作线程上
 * 请求，在主线程上回调。登录的 SSO token 作为 cookie 留在 getCookieStore() 里，随后的调用都带上它。
 */
public class AppService {

    /**
     * Created lazily by getInstance; every caller shares this one instance, and with it the
     * cookies and the current user.
     */
    private static AppService mInstance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper limit, so
     * concurrent calls never queue behind each other.
     */
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread started
     * the call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null store makes CookieManager use its own in-memory store, so cookies last only as long
     * as the process. ACCEPT_ALL keeps cookies from every host, including the face-recognition
     * server.
     */
    private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Set by a successful loginAsync or by setCurrentUser; isLogined and getCurrentUser read it.
     */
    private LoginUser mCurrentUser;

    // 人脸识别服务的地址（学校服务器的 extip），"" 为没有
    private String mAddress = "";

    /**
     * Synchronized so that two threads calling this at the same time cannot build two instances.
     */
    public static synchronized AppService getInstance() {
        if (mInstance == null) {
            mInstance = new AppService();
        }
        return mInstance;
    }

    public LoginUser getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(LoginUser user) {
        mCurrentUser = user;
    }

    /**
     * True once a user object is present; it does not check whether the server session is still
     * valid.
     */
    public boolean isLogined() {
        return mCurrentUser != null;
    }

    /**
     * This is the store the manager itself uses, so cookies added or removed here affect the next
     * request.
     */
    public CookieStore getCookieStore() {
        return mCookieManager.getCookieStore();
    }

    /** WebView 的 user agent */
    public static String getUA() {
        // request also sends this string as the User-Agent header, so the backend sees the same
        // agent as the WebView.
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") ischool/" + Environment.getPackageVersionName();
    }

    public void setAddress(String address) {
        // Null becomes "", so getFaceRecognitionAsync can call startsWith without a null check.
        mAddress = address == null ? "" : address;
    }

    public String getAddress() {
        return mAddress;
    }

    // ------------------------------------------------------------ 用户与登录

    /** 密码为空时用保存的 SSO token 自动登录；成功后 getCurrentUser() 为登录的用户 */
    public IAsyncResult loginAsync(String username, final String password, boolean isFirstLogin, final IAsyncCallback<ApiResult> cb) {
        // The wrapper runs the login side effects on the main thread first, then passes the same
        // result to the caller's callback, whatever its resultCode. Errors are forwarded
        // unchanged. The stored SSO token is sent only when the password is empty; otherwise the
        // token parameter is "".
        return call("/api/user/login", data(JSONObject.class), new AsyncCallbackWrapper<ApiDataResult<JSONObject>>() {
            @Override
            public void onComplete(ApiDataResult<JSONObject> result) {
                // The user, the token and the saved config change only on resultCode 0; a failed
                // login leaves the previous user in place.
                if (result.resultCode == 0) {
                    LoginUser user = new LoginUser();
                    // Copies the fields of the reply's data object into a fresh LoginUser.
                    JsonMappingManager.fillModel(user, result.data);
                    // Set after filling, so the typed password replaces any password field that
                    // came in data.
                    user.password = password;
                    mCurrentUser = user;
                    // optString yields "" when the reply has no token. save() persists the token,
                    // so a later login with an empty password can send it back.
                    AppConfig.getInstance().setSSOToken(result.data.optString("token"));
                    AppConfig.getInstance().save();
                }
                // The caller receives the raw ApiDataResult as a plain ApiResult.
                cb.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                cb.onError(error);
            }
        }, "username", username, "password", password, "token", password.isEmpty() ? AppConfig.getInstance().getSSOToken() : "",
                "firstLogin", isFirstLogin);
    }

    public IAsyncResult getSSOTokenAsync(IAsyncCallback<ApiDataResult<SSOModel>> cb) {
        // No parameters are sent; the server identifies the user from the session cookie.
        return call("/api/user/sso", data(SSOModel.class), cb);
    }

    public IAsyncResult getUserInfoAsync(long uid, IAsyncCallback<ApiDataResult<User>> cb) {
        return call("/api/user/info", data(User.class), cb, "uid", uid);
    }

    /** 按 uid 列表（逗号分隔）取学生信息 */
    public IAsyncResult getUserInfoListAsync(String uids, String sid, IAsyncCallback<ApiDataResult<UserInfoList>> cb) {
        return call("/api/user/infos", data(UserInfoList.class), cb, "uids", uids, "sid", sid);
    }

    public IAsyncResult getUserProfileAsync(IAsyncCallback<ApiDataResult<UserProfile>> cb) {
        return call("/api/user/profile", data(UserProfile.class), cb);
    }

    public IAsyncResult setGenderAsync(int gender, IAsyncCallback<ApiResult> cb) {
        // The gender, real-name and full user-info setters share one endpoint and differ only in
        // which fields they send.
        return call("/api/user/set", null, cb, "gender", gender);
    }

    public IAsyncResult setRealNameAsync(String name, IAsyncCallback<ApiResult> cb) {
        return call("/api/user/set", null, cb, "userName", name);
    }

    /** 非空的项才修改；password 不为空时先核对它（只核对时其余都为空） */
    public IAsyncResult setUserInfoAsync(String userName, String signature, String password, String mobile, Integer gender,
                                         String email, String address, IAsyncCallback<ApiResult> cb) {
        // request drops null values from the body, so null arguments are not sent at all; an empty
        // string, however, is still sent. gender is an Integer so that it can also be left out.
        return call("/api/user/set", null, cb, "userName", userName, "signature", signature, "password", password,
                "mobile", mobile, "gender", gender, "email", email, "address", address);
    }

    public IAsyncResult setIconAsync(File image, IAsyncCallback<ApiDataResult<SetAvatarResult>> cb) {
        // A File value switches the whole request to multipart, with the image sent as the "file"
        // part.
        return call("/api/user/icon", data(SetAvatarResult.class), cb, "file", image);
    }

    /** data 为短信的 smsId */
    public IAsyncResult getResetPasswordSmsAsync(String mobile, IAsyncCallback<ApiDataResult<String>> cb) {
        return call("/api/user/sms", data(String.class), cb, "mobile", mobile);
    }

    public IAsyncResult resetPasswordAsync(String smsId, String code, String password, IAsyncCallback<ApiResult> cb) {
        // smsId is the data returned by getResetPasswordSmsAsync for the same mobile number.
        return call("/api/user/password/reset", null, cb, "smsId", smsId, "code", code, "password", password);
    }

    public IAsyncResult setPushToken(String token, IAsyncCallback<ApiResult> cb) {
        return call("/api/user/pushtoken", null, cb, "pushToken", token);
    }

    public IAsyncResult report(long id, String content, IAsyncCallback<ApiResult> cb) {
        return call("/api/report", null, cb, "id", id, "content", content);
    }

    /** resultCode 0：刚签到；其它：今天已签到 */
    public IAsyncResult userSigninAsync(int type, IAsyncCallback<ApiResult> cb) {
        return call("/api/signin", null, cb, "type", type);
    }

    public IAsyncResult getSigninInfoAsync(IAsyncCallback<ApiDataResult<SigninInfo>> cb) {
        return call("/api/signin/info", data(SigninInfo.class), cb);
    }

    public IAsyncResult getCMAnalyticsConfig(IAsyncCallback<ApiDataResult<CMAnalyticsConfig>> cb) {
        return call("/api/config/analytics", data(CMAnalyticsConfig.class), cb);
    }

    public IAsyncResult getSwitchStatus(String deviceId, IAsyncCallback<ApiDataResult<SwitchStatusModel>> cb) {
        return call("/api/switch", data(SwitchStatusModel.class), cb, "deviceId", deviceId);
    }

    public IAsyncResult setSwitchStatus(String deviceId, String ischool, IAsyncCallback<ApiResult> cb) {
        return call("/api/switch/set", null, cb, "deviceId", deviceId, "ischool", ischool);
    }

    /** 一类学校条目："safety" 校园安全，"moment" 精彩瞬间 */
    public IAsyncResult getCategoryListAsync(String dataType, IAsyncCallback<ApiDataResult<List<CategoryItem>>> cb) {
        // The list type wraps the item type, so parse maps a JSON array in data to a List of
        // CategoryItem.
        return call("/api/ischool/category", data(list(CategoryItem.class)), cb, "dataType", dataType);
    }

    public IAsyncResult bindTvAsync(String key, IAsyncCallback<ApiResult> cb) {
        return call("/api/tv/bind", null, cb, "key", key);
    }

    // ------------------------------------------------------------ 班级、学校、孩子

    public IAsyncResult getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> cb) {
        return call("/api/group/list", data(list(Group.class)), cb);
    }

    public IAsyncResult getClassListAsync(IAsyncCallback<ApiDataResult<ClassListModel>> cb) {
        return call("/api/class/list", data(ClassListModel.class), cb);
    }

    public IAsyncResult getClassChildInfoListAsync(long gid, IAsyncCallback<ApiDataResult<ChildList>> cb) {
        return call("/api/class/children", data(ChildList.class), cb, "gid", gid);
    }

    public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> cb) {
        return call("/api/school/list", data(list(School.class)), cb);
    }

    public IAsyncResult getTeacherSchoolListAsync(IAsyncCallback<ApiDataResult<TeacherSchoolListModel>> cb) {
        return call("/api/school/teacher", data(TeacherSchoolListModel.class), cb);
    }

    public IAsyncResult getChildSchoolServerAsync(String sid, IAsyncCallback<ApiDataResult<ChildSchoolServer>> cb) {
        return call("/api/school/server", data(ChildSchoolServer.class), cb, "sid", sid);
    }

    /** 学校门口的动态，offset 为已有的条数 */
    public IAsyncResult getActionListAsync(String sid, int offset, IAsyncCallback<ApiDataResult<ActionModel>> cb) {
        return call("/api/school/actions", data(ActionModel.class), cb, "sid", sid, "offset", offset);
    }

    public IAsyncResult getQRCode(long schoolId, int expire, IAsyncCallback<ApiDataResult<QRCode>> cb) {
        return call("/api/school/qrcode", data(QRCode.class), cb, "schoolId", schoolId, "expire", expire);
    }

    public IAsyncResult getChildInfoListAsync(IAsyncCallback<ApiDataResult<List<ChildInfo>>> cb) {
        return call("/api/child/list", data(list(ChildInfo.class)), cb);
    }

    public IAsyncResult newGetChildInfoListAsync(int flag, IAsyncCallback<ApiDataResult<List<NewChildInfo>>> cb) {
        // Same path as getChildInfoListAsync; it adds the flag and reads the items as
        // NewChildInfo.
        return call("/api/child/list", data(list(NewChildInfo.class)), cb, "flag", flag);
    }

    /** name 为 "" 时不改名，avatar 为 null 时不改头像 */
    public IAsyncResult setChildInfoAsync(long childUid, String name, File avatar, IAsyncCallback<ApiResult> cb) {
        // An empty name is still sent, because only null values are skipped; a null avatar is left
        // out, and the request is then a plain form post.
        return call("/api/child/set", null, cb, "uid", childUid, "name", name, "file", avatar);
    }

    public IAsyncResult getChildInfoDetailAsync(long uid, IAsyncCallback<ApiDataResult<ChildInfoDetailModel>> cb) {
        return call("/api/child/detail", data(ChildInfoDetailModel.class), cb, "uid", uid);
    }

    public IAsyncResult exitClassAsync(long groupId, long uid, IAsyncCallback<ApiResult> cb) {
        return call("/api/child/exitclass", null, cb, "gid", groupId, "uid", uid);
    }

    /** 孩子在一所学校的缴费记录 */
    public IAsyncResult getPayRecordsAsync(long uid, long schoolId, IAsyncCallback<ApiDataResult<List<PayRecord>>> cb) {
        // The school id travels under the key "sid".
        return call("/api/child/payrecords", data(list(PayRecord.class)), cb, "uid", uid, "sid", schoolId);
    }

    public IAsyncResult getIschoolRegisterAvatarAsync(IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> cb) {
        return call("/api/child/reginfo", data(list(IschoolRegInfo.class)), cb);
    }

    public IAsyncResult setIschoolRegisterAvatarAsync(long userId, long schoolId, String avatarUrl, String stuNo, String stuCardNo,
                                                      IAsyncCallback<ApiResult> cb) {
        return call("/api/child/reginfo/set", null, cb, "uid", userId, "sid", schoolId, "avatar", avatarUrl,
                "studNum", stuNo, "cardNum", stuCardNo);
    }

    public IAsyncResult getSemesterListAsync(IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>> cb) {
        return call("/api/child/semesters", data(list(ChildSemesterInfo.class)), cb);
    }

    public IAsyncResult getChildsImpressAsync(int childUid, String semesterId, IAsyncCallback<ApiDataResult<ChildRadar>> cb) {
        return call("/api/child/impress", data(ChildRadar.class), cb, "uid", childUid, "semesterId", semesterId);
    }

    /** 绑卡用的孩子照片 */
    public IAsyncResult getIdentifyImageAsync(String uid, IAsyncCallback<ApiDataResult<IdentifyImageList>> cb) {
        return call("/api/child/identify", data(IdentifyImageList.class), cb, "uid", uid);
    }

    public IAsyncResult uploadIdentifyImageAsync(File photo, String uid, int angle, IAsyncCallback<ApiResult> cb) {
        return call("/api/child/identify/upload", null, cb, "file", photo, "uid", uid, "angle", angle);
    }

    public IAsyncResult getAttendanceClassDetailAsync(String classSid, String date, boolean isEncrypt,
                                                      IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> cb) {
        // Booleans are written with String.valueOf, so the server receives "true" or "false".
        return call("/api/attendance/class", data(list(AttendanceSignInModel.class)), cb, "classSid", classSid, "date", date,
                "encrypt", isEncrypt);
    }

    /** 校长查看的考勤班级（classsid 为加密的班级号） */
    public IAsyncResult getAttendanceClassListAsync(IAsyncCallback<ApiDataResult<List<ClassInfoModel>>> cb) {
        return call("/api/attendance/classes", data(list(ClassInfoModel.class)), cb);
    }

    /** 一个学生在 month（"yyyy-MM"）的考勤 */
    public IAsyncResult getAttendanceStudentDetailAsync(long classId, long uid, String month,
                                                        IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> cb) {
        return call("/api/attendance/student", data(list(AttendanceSignInModel.class)), cb, "classId", classId, "uid", uid,
                "month", month);
    }

    public IAsyncResult getLearnBagAsync(String uid, int pageNo, IAsyncCallback<ApiDataResult<LearnBagModel>> cb) {
        // uid is a String here, unlike the long uids used elsewhere.
        return call("/api/learnbag/list", data(LearnBagModel.class), cb, "uid", uid, "pageNo", pageNo);
    }

    // ------------------------------------------------------------ 话题、评论、点赞

    public IAsyncResult getTopicListAsync(long groupId, int type, int pageIndex, int pageSize, int totalRecordCount, int scope,
                                          int sort, int isMerge, IAsyncCallback<ApiDataResult<TopicV2List>> cb) {
        // The empty date strings are still sent, since only null values are dropped from the body.
        return getTopicListAsyncWithTime(groupId, type, pageIndex, pageSize, totalRecordCount, scope, sort, isMerge, "", "", cb);
    }

    public IAsyncResult getTopicListAsyncWithTime(long groupId, int type, int pageIndex, int pageSize, int totalRecordCount,
                                                  int scope, int sort, int isMerge, String startDate, String endDate,
                                                  IAsyncCallback<ApiDataResult<TopicV2List>> cb) {
        return call("/api/topic/list", data(TopicV2List.class), cb, "groupId", groupId, "type", type, "pageIndex", pageIndex,
                "pageSize", pageSize, "totalRecordCount", totalRecordCount, "scope", scope, "sort", sort, "isMerge", isMerge,
                "startDate", startDate, "endDate", endDate);
    }

    public IAsyncResult getTopicInfoAsync(long topicId, IAsyncCallback<ApiDataResult<TopicV2>> cb) {
        return call("/api/topic/info", data(TopicV2.class), cb, "topicId", topicId);
    }

    public IAsyncResult createTopicAsync(List<Long> groupIds, int topicType, int masterBlogType, String title, String content,
                                         List<UploadAttachResult> attaches, String tags, boolean evaluate, boolean setElite,
                                         long topicTileId, long topicTypeId, int smsType, String sendTime,
                                         HashMap<Long, List<Long>> checkedMap, IAsyncCallback<ApiDataResult<CreateTopicResult>> cb) {
        // Turns the map of group id to user ids into a JSON object keyed by the id as text; for
        // example {12=[3, 4]} becomes {"12":[3,4]}. A null map sends an empty object.
        JSONObject checked = new JSONObject();
        if (checkedMap != null) {
            for (Map.Entry<Long, List<Long>> e : checkedMap.entrySet()) {
                JSONObjectExtensions.putOpt(checked, String.valueOf(e.getKey()), new JSONArray(e.getValue()));
            }
        }
        // groupIds goes out as a comma list, so [5, 7] becomes "5,7". The checked object and the
        // attaches array are sent as their JSON text, because no File value is present and the
        // body is form-encoded.
        return call("/api/topic/create", data(CreateTopicResult.class), cb, "groupIds", join(groupIds), "topicType", topicType,
                "masterBlogType", masterBlogType, "title", title, "content", content, "attaches", attaches(attaches), "tags", tags,
                "evaluate", evaluate, "setElite", setElite, "topicTileId", topicTileId, "topicTypeId", topicTypeId,
                "smsType", smsType, "sendTime", sendTime, "checked", checked);
    }

    /** 校风管理：awardName 为受表扬学生的 uid（逗号分隔） */
    public IAsyncResult createTopicAsync(long groupId, int topicType, long masterBlogType, String title, String content,
                                         List<UploadAttachResult> attaches, String awardName, boolean evaluate, boolean setElite,
                                         long topicTileId, long honorId, IAsyncCallback<ApiDataResult<CreateTopicResult>> cb) {
        // This overload sends one group id as groupIds, and awardName and honorId in place of
        // tags, topicTypeId, smsType, sendTime and checked.
        return call("/api/topic/create", data(CreateTopicResult.class), cb, "groupIds", groupId, "topicType", topicType,
                "masterBlogType", masterBlogType, "title", title, "content", content, "attaches", attaches(attaches),
                "awardName", awardName, "evaluate", evaluate, "setElite", setElite, "topicTileId", topicTileId, "honorId", honorId);
    }

    public IAsyncResult deleteTopicAsync(long topicId, IAsyncCallback<ApiResult> cb) {
        return call("/api/topic/delete", null, cb, "topicId", topicId);
    }

    public IAsyncResult praiseTopicAsync(long topicId, boolean praise, IAsyncCallback<ApiResult> cb) {
        // praise true or false is sent as text; the same endpoint both adds and removes a like.
        return call("/api/topic/praise", null, cb, "topicId", topicId, "praise", praise);
    }

    /** praised 为 true：点过赞的人；false：班里还没点的人 */
    public IAsyncResult getTopicPraiseUsersAsync(long topicId, boolean praised, IAsyncCallback<ApiDataResult<PraiseUserList>> cb) {
        return call("/api/topic/praise/users", data(PraiseUserList.class), cb, "topicId", topicId, "praised", praised);
    }

    public IAsyncResult getTopicCommentListAsync(long topicId, int pageIndex, int pageSize, int totalRecordCount,
                                                 IAsyncCallback<ApiDataResult<CommentV2List>> cb) {
        return call("/api/topic/comment/list", data(CommentV2List.class), cb, "topicId", topicId, "pageIndex", pageIndex,
                "pageSize", pageSize, "totalRecordCount", totalRecordCount);
    }

    public IAsyncResult commentTopicAsync(long topicId, long replyToUid, String content, List<UploadAttachResult> attaches,
                                          IAsyncCallback<ApiResult> cb) {
        // replyTo carries the uid being answered; the attachments become a JSON array of their
        // upload records.
        return call("/api/topic/comment", null, cb, "topicId", topicId, "replyTo", replyToUid, "content", content,
                "attaches", attaches(attaches));
    }

    public IAsyncResult checkRemindTopic(long topicId, IAsyncCallback<ApiDataResult<TopicRemindPermission>> cb) {
        return call("/api/topic/remind/check", data(TopicRemindPermission.class), cb, "topicId", topicId);
    }

    public IAsyncResult remindTopic(long topicId, IAsyncCallback<ApiResult> cb) {
        return call("/api/topic/remind", null, cb, "topicId", topicId);
    }

    public IAsyncResult getActivitysSxAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<ActivitysResultModel>> cb) {
        return call("/api/activity/list", data(ActivitysResultModel.class), cb, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    // ------------------------------------------------------------ 问答

    public IAsyncResult getAsksCategoryListAsync(int type, IAsyncCallback<ApiDataResult<List<AskCategory>>> cb) {
        return call("/api/ask/categories", data(list(AskCategory.class)), cb, "type", type);
    }

    public IAsyncResult createQuestionAsync(String groupIds, String content, List<UploadAttachResult> attachs, int categoryId,
                                            IAsyncCallback<ApiDataResult<CreateVoteResult>> cb) {
        return call("/api/ask/create", data(CreateVoteResult.class), cb, "groupIds", groupIds, "content", content,
                "attaches", attaches(attachs), "categoryId", categoryId);
    }

    public IAsyncResult answerQuestionAsync(long questionId, String content, long toUid, IAsyncCallback<ApiDataResult<NoviceTaskBase>> cb) {
        return call("/api/ask/answer", data(NoviceTaskBase.class), cb, "questionId", questionId, "content", content, "toUid", toUid);
    }

    // ------------------------------------------------------------ 成绩

    public IAsyncResult getScoreReportDetailAsync(long reportId, IAsyncCallback<ApiDataResult<ScoreReport>> cb) {
        return call("/api/score/report", data(ScoreReport.class), cb, "reportId", reportId);
    }

    public IAsyncResult checkIsAuthAsync(long reportId, IAsyncCallback<ApiResult> cb) {
        return call("/api/score/auth", null, cb, "reportId", reportId);
    }

    public IAsyncResult setScoreOfReportAsync(long reportId, List<Score> scores, boolean notify, IAsyncCallback<ApiResult> cb) {
        JSONArray array = new JSONArray();
        for (Score s : scores) {
            JSONObject o = new JSONObject();
            // Takes s.uid when it is non-zero or there is no student object; otherwise it falls
            // back to the student's uid. For example, uid 0 with student.uid 42 sends 42.
            JSONObjectExtensions.putOpt(o, "uid", s.uid != 0 || s.student == null ? s.uid : s.student.uid);
            JSONObjectExtensions.putOpt(o, "score", s.score);
            JSONObjectExtensions.putOpt(o, "grade", s.grade);
            array.put(o);
        }
        // The scores go out as the text of a JSON array of {uid, score, grade} objects inside a
        // form post.
        return call("/api/score/set", null, cb, "reportId", reportId, "scores", array, "notify", notify);
    }

    public IAsyncResult deleteScoreReport(long reportId, IAsyncCallback<ApiResult> cb) {
        return call("/api/score/delete", null, cb, "reportId", reportId);
    }

    /** 把这些学生的成绩发给家长（成为孩子的成绩消息） */
    public IAsyncResult sendScoresAsync(long reportId, List<Long> uids, IAsyncCallback<ApiResult> cb) {
        // A null or empty uid list sends an empty string.
        return call("/api/score/send", null, cb, "reportId", reportId, "uids", join(uids));
    }

    /** 在班级 gid 建成绩单（班里每个学生一行，尚无成绩） */
    public IAsyncResult createScoreReportAsync(long gid, ScoreBasicReport info, IAsyncCallback<ApiDataResult<ScoreReport>> cb) {
        // Only the basic fields of info are sent; the returned ScoreReport is parsed from data.
        return call("/api/score/create", data(ScoreReport.class), cb, "gid", gid, "name", info.name, "maxScore", info.maxScore,
                "courseType", info.courseType, "testType", info.testType, "date", info.date);
    }

    public IAsyncResult getStudentScoreMsgListAsync(long uid, int pageIndex, int pageSize, int totalRecordCount,
                                                    IAsyncCallback<ApiDataResult<StudentScoreMsgList>> cb) {
        return call("/api/score/msgs", data(StudentScoreMsgList.class), cb, "uid", uid, "pageIndex", pageIndex,
                "pageSize", pageSize, "totalRecordCount", totalRecordCount);
    }

    // ------------------------------------------------------------ 表扬分组

    /** 可选的荣誉、表扬（发荣誉时选择） */
    public IAsyncResult getHonorListAsync(IAsyncCallback<ApiDataResult<List<Honor>>> cb) {
        return call("/api/honor/list", data(list(Honor.class)), cb);
    }

    public IAsyncResult getHonorGroup(long gid, IAsyncCallback<ApiDataResult<List<HonorGroup>>> cb) {
        return call("/api/honor/group/list", data(list(HonorGroup.class)), cb, "gid", gid);
    }

    public IAsyncResult createHonorGroup(long gid, String name, List<Long> uids, IAsyncCallback<ApiDataResult<HonorGroupId>> cb) {
        // uids are joined with commas, the same format join uses for every id list.
        return call("/api/honor/group/create", data(HonorGroupId.class), cb, "gid", gid, "name", name, "uids", join(uids));
    }

    public IAsyncResult updateHonorGroup(long gid, long groupId, List<Long> uids, IAsyncCallback<ApiDataResult<HonorGroupId>> cb) {
        return call("/api/honor/group/update", data(HonorGroupId.class), cb, "gid", gid, "groupId", groupId, "uids", join(uids));
    }

    public IAsyncResult deleteHonorGroup(long gid, long groupId, IAsyncCallback<ApiDataResult<HonorGroupId>> cb) {
        return call("/api/honor/group/delete", data(HonorGroupId.class), cb, "gid", gid, "groupId", groupId);
    }

    // ------------------------------------------------------------ 应用菜单、广告、服务号

    /** scene：0 编辑列表，1 首页，2 应用页 */
    public IAsyncResult getMyAppObjectAsync(long gid, int scene, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> cb) {
        return call("/api/app/list", data(list(NewMenuModel.class)), cb, "gid", gid, "scene", scene);
    }

    public IAsyncResult getMyAppObjectFilterAsync(IAsyncCallback<ApiDataResult<NewMenuItemFilter>> cb) {
        return call("/api/app/filter", data(NewMenuItemFilter.class), cb);
    }

    /** 常用应用，按顺序 */
    public IAsyncResult setMyAppObjectAsync(List<Long> appIds, IAsyncCallback<ApiResult> cb) {
        // join keeps the list order, so the order given here is the order the server receives.
        return call("/api/app/favourites/set", null, cb, "appIds", join(appIds));
    }

    public IAsyncResult getNewAdAsync(String position, long gid, IAsyncCallback<ApiDataResult<List<NewAdModel>>> cb) {
        return call("/api/ad/list", data(list(NewAdModel.class)), cb, "position", position, "gid", gid);
    }

    public IAsyncResult getServiceMessagesByMidsAsync(String pmsgid, IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> cb) {
        return call("/api/service/messages", data(list(ServiceChatMessage.class)), cb, "pmsgid", pmsgid);
    }

    // ------------------------------------------------------------ 讨论组

    public IAsyncResult getGroupsAsync(IAsyncCallback<ApiDataResult<List<ChatGroup>>> cb) {
        return call("/api/chatgroup/list", data(list(ChatGroup.class)), cb);
    }

    public IAsyncResult createGroupChatAsync(String name, String iconUrl, List<ChatGroup.ChatGroupMember> members,
                                             IAsyncCallback<ApiDataResult<ChatGroup>> cb) {
        // Members are serialized one by one through JsonMappingManager and sent as one JSON array
        // text.
        return call("/api/chatgroup/create", data(ChatGroup.class), cb, "name", name, "icon", iconUrl, "members", members(members));
    }

    public IAsyncResult getChatGroupAsync(long gid, IAsyncCallback<ApiDataResult<ChatGroup>> cb) {
        return call("/api/chatgroup/info", data(ChatGroup.class), cb, "gid", gid);
    }

    public IAsyncResult setGroupChatNameAsync(long gid, String name, IAsyncCallback<ApiDataResult<ChatGroup>> cb) {
        return call("/api/chatgroup/rename", data(ChatGroup.class), cb, "gid", gid, "name", name);
    }

    public IAsyncResult groupChatAddMemberAsync(long gid, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> cb) {
        return call("/api/chatgroup/member/add", data(ChatGroup.class), cb, "gid", gid, "members", members(members));
    }

    public IAsyncResult groupChatRemoveMemberAsync(long gid, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> cb) {
        return call("/api/chatgroup/member/remove", data(ChatGroup.class), cb, "gid", gid, "members", members(members));
    }

    // ------------------------------------------------------------ 聊天

    /** 当前用户的联系人（所在班级的其他成员） */
    public IAsyncResult getContactsAsync(IAsyncCallback<ApiDataResult<List<User>>> cb) {
        return call("/api/contacts", data(list(User.class)), cb);
    }

    /** 聊天推送连接的地址：{"host","port"} */
    public IAsyncResult getPushServerAsync(IAsyncCallback<ApiDataResult<JSONObject>> cb) {
        return call("/api/im/server", data(JSONObject.class), cb);
    }

    /** target：IMMessage.TARGET_PRIVATE / TARGET_GROUP；msg 为 ubb。回答 {"id":服务器消息 id,"ts":秒} */
    public IAsyncResult sendChatMessageAsync(int target, String to, String msg, IAsyncCallback<ApiDataResult<JSONObject>> cb) {
        return call("/api/im/send", data(JSONObject.class), cb, "target", target, "to", to, "msg", msg);
    }

    /** 与用户或讨论组 to 最近的 count 条消息，按时间先后，各为消息的 JSON（带 sid） */
    public IAsyncResult getChatHistoryAsync(int target, String to, int count, IAsyncCallback<ApiDataResult<JSONArray>> cb) {
        // data(JSONArray.class) makes parse leave the data array in its JSON form.
        return call("/api/im/history", data(JSONArray.class), cb, "target", target, "to", to, "count", count);
    }

    public IAsyncResult getPublishAccountAsync(long pid, IAsyncCallback<ApiDataResult<PublishAccount>> cb) {
        return call("/api/publish/info", data(PublishAccount.class), cb, "pid", pid);
    }

    // ------------------------------------------------------------ 上传

    public IAsyncResult uploadAttachAsync(File file, IAsyncCallback<ApiDataResult<UploadAttachResult>> cb) {
        // Sends single=true next to the file, and reads data as one UploadAttachResult.
        return call("/api/upload", data(UploadAttachResult.class), cb, "file", file, "single", true);
    }

    public IAsyncResult uploadAttachAsync(List<File> files, IAsyncCallback<ApiDataResult<UploadAttachResult[]>> cb) {
        // A List value makes request write one multipart part per file, all named "file". The
        // array reply type sends parse down its array branch.
        return call("/api/upload", data(UploadAttachResult[].class), cb, "file", files);
    }

    public IAsyncResult uploadGroupChatIconAsync(File icon, IAsyncCallback<ApiDataResult<UploadAttachResult>> cb) {
        // Group icons use the ordinary single-file upload.
        return uploadAttachAsync(icon, cb);
    }

    public IAsyncResult uploadAttachForSchoolAsync(List<File> files, String type, String project, IAsyncCallback<ApiDataResult<JSONObject>> cb) {
        return call("/api/upload/school", data(JSONObject.class), cb, "file", files, "type", type, "project", project);
    }

    // ------------------------------------------------------------ 互动课堂

    public IAsyncResult getInteractiveMetadataAsync(String uuid, IAsyncCallback<ApiDataResult<List<Metadata>>> cb) {
        // The empty slaveUuid is still sent.
        return getInteractiveMetadataAsync(uuid, "", cb);
    }

    public IAsyncResult getInteractiveMetadataAsync(String uuid, String slaveUuid, IAsyncCallback<ApiDataResult<List<Metadata>>> cb) {
        return call("/api/course/metadata", data(list(Metadata.class)), cb, "uuid", uuid, "slaveUuid", slaveUuid);
    }

    public IAsyncResult getP2pMasterAsync(String masterUuid, IAsyncCallback<ApiDataResult<P2PCourseInfo>> cb) {
        return call("/api/course/p2p", data(P2PCourseInfo.class), cb, "masterUuid", masterUuid);
    }

    public IAsyncResult exitCourseAsync(String uuid, String slaveUuid, AsyncCallbackWrapper<ApiResult> cb) {
        return call("/api/course/exit", null, cb, "uuid", uuid, "slaveUuid", slaveUuid);
    }

    /** imageApi、src 是服务器给的地址（相对地址在 deploy API 下） */
    public IAsyncResult getHandwritingImageAsync(String imageApi, IAsyncCallback<ApiDataResult<Message>> cb) {
        // imageApi may be a full URL; request uses a path that starts with http as it stands and
        // puts the deploy API in front of any other path.
        return call(imageApi, data(Message.class), cb);
    }

    public IAsyncResult getReplayDataAsync(String src, IAsyncCallback<ApiDataResult<List<Message>>> cb) {
        return call(src, data(list(Message.class)), cb);
    }

    /** 直播课堂的消息：src 下第 after 条起的消息 */
    public IAsyncResult getInteractiveMessagesAsync(String src, int after, IAsyncCallback<ApiDataResult<List<Message>>> cb) {
        // after is sent as a form field on the server-given src.
        return call(src, data(list(Message.class)), cb, "after", after);
    }

    /** 课堂聊天：文字（content）或附件（file：图片、语音，duration 秒） */
    public IAsyncResult sendInteractiveChatAsync(String url, int contentType, String content, int duration, File file, IAsyncCallback<ApiDataResult<Message>> cb) {
        // A non-null file makes the post multipart, with the text fields sent as parts; a null
        // file leaves the post form-encoded.
        return call(url, data(Message.class), cb, "contentType", contentType, "content", content, "duration", duration, "file", file);
    }

    /** 回答课堂提问，回答各选项的人数与比例 */
    public IAsyncResult commitInteractiveAnswerAsync(String url, String qid, String optId, IAsyncCallback<ApiDataResult<List<InteractiveOption>>> cb) {
        return call(url, data(list(InteractiveOption.class)), cb, "qid", qid, "optId", optId);
    }

    // ------------------------------------------------------------ 人脸识别（getAddress() 的服务器）

    /** 回答原样交给回调：{"errno":0,"list":[{"uid":…}]} */
    public IAsyncResult getFaceRecognitionAsync(File image, String sid, IAsyncCallback<JSONObject> cb) {
        String host = mAddress.startsWith("http") ? mAddress : "http://" + mAddress;
        // Passing JSONObject.class makes parse return the whole reply without reading resultCode.
        return call(host + "/face/identify", JSONObject.class, cb, "file", image, "sid", sid);
    }

    // ------------------------------------------------------------ 请求

    /**
     * 在工作线程上把 params（键、值交替；File 或 List&lt;File&gt; 的值以 multipart 上传）发到 path，
     * 回答按 type 读出（null：ApiResult；ApiDataResult&lt;X&gt;：data 读为 X；JSONObject：整个回答），
     * 在主线程上回调。cancel() 之后不再回调。
     */
    private <T> IAsyncResult call(final String path, final Type type, final IAsyncCallback<T> cb, final Object... params) {
        // A one-element array gives the inner classes a flag they can change. It is set by cancel
        // and read on the main thread right before the callback, so a reply already posted is
        // still dropped.
        final boolean[] cancelled = {false};
        // The request, the parse and any failure all happen on a pool thread; only the callback is
        // sent to the main thread.
        final Future<?> future = sPool.submit(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // Any Throwable is caught, including network errors, non-200 status, bad JSON
                    // and mapping errors, and each becomes an ErrorInfo that goes to onError.
                    result = parse(request(path, params), type);
                } catch (Throwable e) {
                    result = new IAsyncCallback.ErrorInfo(e);
                }
                // A final copy is needed so that the posted Runnable can capture the result.
                final Object answer = result;
                mMainHandler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // A null callback is allowed, for fire-and-forget calls.
                        if (cancelled[0] || cb == null) {
                            return;
                        }
                        if (answer instanceof IAsyncCallback.ErrorInfo) {
                            cb.onError((IAsyncCallback.ErrorInfo) answer);
                        } else {
                            // The cast is not checked here, so the type passed to call must match
                            // the callback's T.
                            cb.onComplete((T) answer);
                        }
                    }
                });
            }
        });
        return new IAsyncResult() {
            @Override
            public void cancel() {
                // The flag is set before the future is cancelled, so even a reply that has already
                // been posted is never delivered.
                cancelled[0] = true;
                // true interrupts the worker if it is running; a request that has already finished
                // still reaches the main thread, where the flag stops it.
                future.cancel(true);
            }
        };
    }

    private String request(String path, Object[] params) throws Exception {
        // Any path that starts with http is used as it stands; others are appended to the deploy
        // API base.
        URL url = new URL(path.startsWith("http") ? path : AppConfig.getInstance().getDeployApi() + path);
        // The URI is the key for reading and storing cookies.
        URI uri = url.toURI();
        boolean multipart = false;
        // Odd indexes hold values. Any File or List value switches the whole body to multipart;
        // for example "file", image, "sid", sid sends both as parts.
        for (int i = 1; i < params.length; i += 2) {
            multipart |= params[i] instanceof File || params[i] instanceof List;
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The connection must be made within 15 seconds, and each read waits at most 30 seconds
        // for data.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", getUA());
        // CookieManager.get returns the Cookie header for every stored cookie that matches this
        // URI, and each value is added as a request header.
        for (Map.Entry<String, List<String>> e : mCookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
            for (String v : e.getValue()) {
                conn.addRequestProperty(e.getKey(), v);
            }
        }
        // The whole body, file bytes included, is built in memory before the connection is opened
        // for writing.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A fresh random boundary for each request keeps it from occurring inside the part data.
        String boundary = "----ischool" + UUID.randomUUID();
        conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=utf-8");
        // i + 1 < length makes a trailing key with no value get ignored.
        for (int i = 0; i + 1 < params.length; i += 2) {
            String key = (String) params[i];
            Object value = params[i + 1];
            // Null values are left out in both encodings, which is how optional arguments are
            // skipped.
            if (value == null) {
                continue;
            }
            if (!multipart) {
                // & goes before every pair except the first; for example "topicId", 9, "praise",
                // true gives topicId=9&praise=true, with both keys and values URL-encoded as
                // UTF-8.
                body.write(((body.size() > 0 ? "&" : "") + URLEncoder.encode(key, "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(value), "UTF-8")).getBytes("UTF-8"));
                continue;
            }
            // A List value writes one part per element under the same key; a single value is
            // wrapped so the same loop handles it.
            List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
            for (Object v : values) {
                // File parts carry the file name and an octet-stream content type; other parts are
                // plain text fields.
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
                        + (v instanceof File ? "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream" : "")
                        + "\r\n\r\n";
                body.write(head.getBytes("UTF-8"));
                // Files are read whole into the body; other values are written as their
                // String.valueOf text.
                body.write(v instanceof File ? Files.readAllBytes(((File) v).toPath()) : String.valueOf(v).getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        if (multipart) {
            // The closing boundary ends with two dashes to mark the end of the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        try {
            // The stream is closed once the body is written, which completes the upload before the
            // status is read.
            try (OutputStream os = conn.getOutputStream()) {
                body.writeTo(os);
            }
            // getResponseCode sends the request and waits for the status line.
            int status = conn.getResponseCode();
            // Cookies are stored before the status check, so a Set-Cookie header on an error reply
            // is still kept.
            mCookieManager.put(uri, conn.getHeaderFields());
            // Any status other than 200, redirects included, becomes an IOException and so an
            // error callback.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads until read returns -1 at end of stream; a zero-length read would also end
                // the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }

    private static Object parse(String body, Type type) throws Exception {
        // The reply must be a JSON object; anything else throws and becomes an error callback.
        JSONObject json = new JSONObject(body);
        if (type == JSONObject.class) {
            return json;
        }
        // A null type gives a plain ApiResult; any other type except JSONObject.class must be a
        // data(...) type, because it is cast to ParameterizedType below.
        ApiResult result = type == null ? new ApiResult() : new ApiDataResult<Object>();
        // A missing resultCode reads as -1, so a reply without one never looks like success.
        result.resultCode = json.optInt("resultCode", -1);
        result.resultMsg = json.optString("message");
        result.timestamp = json.optLong("timestamp");
        if (type != null) {
            // The single type argument of ApiDataResult, for example List<Group> for
            // data(list(Group.class)).
            Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
            Object value = json.opt("data");
            // Array types are mapped as a List of the component type and then copied into a typed
            // array, so data becomes, for example, UploadAttachResult[]. When data is not a JSON
            // array the result is a zero-length array. All other types are handed to
            // JsonMappingManager.convert, which receives null when data is absent.
            if (dataType instanceof Class && ((Class<?>) dataType).isArray()) {
                Class<?> item = ((Class<?>) dataType).getComponentType();
                List<?> items = value instanceof JSONArray ? (List<?>) JsonMappingManager.convert(value, list(item)) : new ArrayList<>();
                // Array.newInstance builds an array of the real component type, which a generic
                // List cannot produce by itself.
                Object array = Array.newInstance(item, items.size());
                for (int i = 0; i < items.size(); i++) {
                    Array.set(array, i, items.get(i));
                }
                ((ApiDataResult<Object>) result).data = array;
            } else {
                ((ApiDataResult<Object>) result).data = JsonMappingManager.convert(value, dataType);
            }
        }
        return result;
    }

    /** ApiDataResult&lt;dataType&gt; */
    private static Type data(Type dataType) {
        // Builds the ApiDataResult<X> type by hand, because Java cannot write
        // ApiDataResult<X>.class.
        return new Generic(ApiDataResult.class, dataType);
    }

    /** List&lt;itemType&gt; */
    private static Type list(Type itemType) {
        // Used as data(list(X.class)) so that parse can see the element type of a List reply.
        return new Generic(List.class, itemType);
    }

    /**
     * A minimal ParameterizedType that carries exactly one type argument; parse and
     * JsonMappingManager read only the raw type and that argument.
     */
    private static class Generic implements ParameterizedType {
        private final Type mRaw, mArg;

        Generic(Type raw, Type arg) {
            mRaw = raw;
            mArg = arg;
        }

        @Override
        public Type[] getActualTypeArguments() {
            // A new array on each call, so callers cannot change the stored argument.
            return new Type[]{mArg};
        }

        @Override
        public Type getRawType() {
            return mRaw;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    /**
     * Turns an id list into comma-separated text; null or empty gives "", and [3, 8] gives "3,8".
     */
    private static String join(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Long id : ids) {
                // The comma is added only once something is already in the builder, so there is no
                // leading or trailing comma.
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
        }
        return sb.toString();
    }

    /** 附件：各上传结果的原始 JSON */
    private static JSONArray attaches(List<UploadAttachResult> attaches) {
        // null entries are skipped. An entry with rawInfo sends that stored JSON text as it was
        // received; any other entry is serialized from its fields.
        JSONArray array = new JSONArray();
        if (attaches != null) {
            for (UploadAttachResult a : attaches) {
                if (a != null) {
                    // This runs on the caller's thread before call, so a bad rawInfo throws to the
                    // caller instead of reaching onError.
                    array.put(a.rawInfo != null ? toJSONObject(a.rawInfo) : JsonMappingManager.toJson(a));
                }
            }
        }
        return array;
    }

    private static JSONArray members(List<ChatGroup.ChatGroupMember> members) {
        JSONArray array = new JSONArray();
        // The list must not be null; each member is serialized through JsonMappingManager.
        for (ChatGroup.ChatGroupMember m : members) {
            array.put(JsonMappingManager.toJson(m));
        }
        return array;
    }

    private static JSONObject toJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // The checked JSONException is wrapped as unchecked so that this helper can be used
            // inside an expression.
            throw new IllegalArgumentException(e);
        }
    }
}
