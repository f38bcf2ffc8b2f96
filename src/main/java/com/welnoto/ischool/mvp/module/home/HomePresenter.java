/*
 * Drives the home screen: subscribe fetches the user profile, and the view asks for everything
 * else. That covers the class list, a class's banner and menu, recent messages, unread senders,
 * children and avatar upload. Network requests go into one list that unSubscribe cancels before
 * dropping the view. Every callback that reaches the view checks it for null first, so results
 * arriving later are ignored. Choosing a class writes it to UserConfig, saved to storage, and to
 * RuntimeConfig in memory before the view is told.
 */
package com.welnoto.ischool.mvp.module.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.mvp.base.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页：班级、菜单与广告、最近消息、孩子列表、头像上传。选中的班级存入 UserConfig 与 RuntimeConfig，
 * 其它界面从 RuntimeConfig.getLastSelectedGroup() 读当前班级。
 */
public class HomePresenter implements BasePresenter {
    /**
     * Set to null by unSubscribe; every callback tests it before use.
     */
    private HomeContract.View mView;
    /** 进行中的请求，unSubscribe 时取消 */
    private final List<IAsyncResult> mTasks = new ArrayList<>();

    public HomePresenter(HomeContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        // Only the profile loads here; other data waits until the view asks for it.
        getUserProfileAsync();
    }

    @Override
    public void unSubscribe() {
        // Only requests passed to keep are cancelled; the local database queries below are not,
        // and rely on the null view check instead.
        for (IAsyncResult task : mTasks) {
            task.cancel();
        }
        mTasks.clear();
        mView = null;
    }

    /**
     * Null handles are skipped so the cancel loop in unSubscribe never meets one.
     */
    private void keep(IAsyncResult task) {
        if (task != null) {
            mTasks.add(task);
        }
    }

    /** 取个人信息存入 UserConfig，网页的 getSelfInfo 从这里读 */
    private void getUserProfileAsync() {
        // This callback never touches the view, so it needs no null check; only the success path
        // is handled here.
        keep(AppService.getInstance().getUserProfileAsync(new AsyncCallbackWrapper<ApiDataResult<UserProfile>>() {
            @Override
            public void onComplete(ApiDataResult<UserProfile> result) {
                UserConfig config = UserConfig.getCurrentUserInstance();
                // The profile is stored only when the result succeeded, carries data and a current
                // user config exists.
                if (result != null && result.resultCode == 0 && result.data != null && config != null) {
                    config.setUserProfile(result.data.raw);
                    config.save();
                }
            }
        }));
    }

    /**
     * 取班级列表。noStoredGroup 为 true（还没有选中的班级）时选出一个班级保存，
     * 优先上次选中的，否则第一个班级。
     */
    public void getGroupsList(final boolean noStoredGroup) {
        keep(AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                if (mView == null) {
                    return;
                }
                if (result == null || result.resultCode != 0 || result.data == null) {
                    // A null result shows a fixed message; otherwise the server's own message is
                    // shown.
                    mView.showError(result == null ? "获取班级数据失败！" : result.resultMsg);
                    return;
                }
                List<Group> groups = result.data;
                mView.setGroupList(groups);
                // The view receives the list before learning it is empty, so it can clear any
                // classes it showed earlier.
                if (groups.isEmpty()) {
                    mView.setNoClassData();
                } else if (noStoredGroup) {
                    UserConfig config = UserConfig.getCurrentUserInstance();
                    // Example: groups with gid 5, 8 and 9 and a stored id of 8 select 8; a stored
                    // id of 3, or no config, leaves the first group, 5. The loop does not stop at
                    // a match, so with equal gids the last one wins.
                    Group selected = groups.get(0);
                    for (Group g : groups) {
                        if (config != null && g.gid == config.getLastSelectedGroupId()) {
                            selected = g;
                        }
                    }
                    saveGroup(selected);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (mView != null) {
                    mView.showError("获取班级数据失败！");
                }
            }
        }));
    }

    /** 当前班级的菜单与广告 */
    public void getMenuListAsync(long groupId) {
        // Banner and menu are requested in parallel and their callbacks may arrive in either
        // order.
        keep(AppService.getInstance().getNewAdAsync("app_object_banner", groupId, new IAsyncCallback<ApiDataResult<List<NewAdModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewAdModel>> result) {
                if (mView == null) {
                    return;
                }
                // resultCode is not checked here; any non-empty data is shown, and anything else
                // hides the banner.
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    mView.setBannerData(result.data);
                } else {
                    mView.hideBanner();
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (mView != null) {
                    mView.hideBanner();
                }
            }
        }));
        keep(AppService.getInstance().getMyAppObjectAsync(groupId, 1, new IAsyncCallback<ApiDataResult<List<NewMenuModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewMenuModel>> result) {
                if (mView == null) {
                    return;
                }
                // Stops the pull-to-refresh spinner before any outcome, so it ends on every path.
                mView.hideSwipeLoading();
                // A null payload counts as an error, an empty list as having no menu.
                if (result == null || result.data == null) {
                    mView.showError("没有获取到菜单信息!");
                } else if (result.data.isEmpty()) {
                    mView.setNoMenu();
                } else {
                    mView.setMenuData(result.data);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (mView != null) {
                    mView.hideSwipeLoading();
                    mView.showError("没有获取到菜单信息!");
                }
            }
        }));
    }

    /** 首页的最近消息（本地库） */
    public void getNewMessage() {
        // Without a current user database nothing runs and the view is not told.
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                if (mView != null && result != null) {
                    mView.setNewMessage(result);
                }
            }
        }, 200);
    }

    /** 有未读消息的联系人 uid，菜单项据此显示红点 */
    public void getUnreadMessageUids() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getRecentContactUnreadUidsAsync(new AsyncCallbackWrapper<List<Long>>() {
            @Override
            public void onComplete(List<Long> result) {
                if (mView != null && result != null) {
                    mView.setUnreadMessageUids(result);
                }
            }
        });
    }

    /**
     * flag goes to the service unchanged; only a result with data reaches the view, so failures
     * are silent.
     */
    public void getChildInfoListAsync(int flag) {
        keep(AppService.getInstance().newGetChildInfoListAsync(flag, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                if (mView != null && result != null && result.data != null) {
                    mView.setChildInfoList(result.data);
                }
            }
        }));
    }

    /** 保存选中的班级，其它界面从 RuntimeConfig / UserConfig 读它 */
    public void saveGroup(Group group) {
        // Without a config the choice lives only in RuntimeConfig and is not kept for the next
        // session.
        UserConfig config = UserConfig.getCurrentUserInstance();
        if (config != null) {
            config.setLastSelectedGroupId(group.gid);
            config.setLastSelectedSchoolId(group.schoolid);
            config.save();
        }
        // Set whether or not a config exists, so readers of RuntimeConfig see the choice at once.
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        if (mView != null) {
            mView.updateClassUI(group);
        }
    }

    public void setUserAvatarAsync(File image) {
        keep(AppService.getInstance().setIconAsync(image, new AsyncCallbackWrapper<ApiDataResult<SetAvatarResult>>() {
            @Override
            public void onComplete(ApiDataResult<SetAvatarResult> result) {
                if (mView == null) {
                    return;
                }
                // Success needs a resultCode of 0 and data; anything else shows the server message
                // or a fixed one for a null result.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mView.setUserAvatarSuccess(result);
                } else {
                    mView.showError(result == null ? "修改头像失败！" : result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (mView != null) {
                    mView.showError("修改头像失败！");
                }
            }
        }));
    }
}
