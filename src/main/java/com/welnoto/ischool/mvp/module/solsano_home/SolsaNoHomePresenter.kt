/*
 * Loads the user's groups for the home screen and picks the current one. Groups come from the
 * current user's local database first, with a network fallback, and the network result is synced
 * back into that database. A group is picked from the last selection or a default, saved to user
 * and runtime config, and then pushed to the view. subscribe starts a profile refresh, and
 * unSubscribe cancels the pending request.
 */
package com.welnoto.ischool.mvp.module.solsano_home

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.AsyncTaskCallback
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.db.DataSyncService
import com.welnoto.ischool.db.SQLiteDbService
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.model.Group
import com.welnoto.ischool.model.UserProfile
import com.welnoto.ischool.util.ToastyUtil

class SolsaNoHomePresenter(private val view: SolsaNoHomeContract.View) : SolsaNoHomeContract.Presenter {
    /**
     * Both network calls overwrite this, so unSubscribe cancels only the most recent request.
     */
    private var asyncStub: IAsyncResult? = null
    override fun subscribe() {
        getUserProfileAsync()
    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    /**
     * The network is used when there is no user database, the stored list is null or empty, or the
     * read fails.
     */
    override fun getGroups(needSave: Boolean) {
        val currentUserDb = UserDbService.getCurrentUserInstance()
        if (currentUserDb == null) {
            getGroupsNetwork()
            return
        }
        currentUserDb.getGroupListAsync(object : IAsyncCallback<List<Group>?> {
            override fun onComplete(result: List<Group>?) {
                if (result.isNullOrEmpty()) {
                    getGroupsNetwork()
                } else {
                    // The non-null assertion holds because isNullOrEmpty was false.
                    view.setGroups(result!!)
                    if (needSave)
                        setCurrentGroup(result)
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                getGroupsNetwork()
            }
        })
    }

    override fun saveGroup(group: Group) {
        // A gid of 0 is rejected with an error toast, and the view is not updated.
        if (group.gid == 0L) {
            ToastyUtil.showError("保存班级失败！")
            return
        }

        UserConfig.getCurrentUserInstance()?.lastSelectedGroupId = group.gid
        UserConfig.getCurrentUserInstance()?.lastSelectedSchoolId = group.schoolid
        UserConfig.getCurrentUserInstance()?.save()

        RuntimeConfig.getInstance()?.lastSelectedGroup = group

        view.updateGroup(group)
    }

    private fun getUserProfileAsync() {
        asyncStub = AppService.getInstance().getUserProfileAsync(object : AsyncTaskCallback<ApiDataResult<UserProfile>>() {
            override fun onComplete(result: ApiDataResult<UserProfile>?) {
                // The profile is stored only when the result code is 0, and failures are ignored.
                if (result!= null && result.resultCode== 0) {
                    val data = result.data
                    UserConfig.getCurrentUserInstance()?.userProfile = data?.raw
                    UserConfig.getCurrentUserInstance()?.save()
                }
            }
        })
    }

    private fun getGroupsNetwork() {
        asyncStub = AppService.getInstance().getGroupListAsync(object : AsyncCallbackWrapper<ApiDataResult<List<Group>?>>() {
            override fun onComplete(result: ApiDataResult<List<Group>?>?) {
                val data = result?.data
                // A missing list is reported as an error, while an empty list is reported through
                // noGroup.
                if (data == null) {
                    view.showError("获取组数据失败!")
                    return
                }

                if (data.isEmpty()) {
                    ToastyUtil.showWarning("没有获取到班级数据！")
                    view.noGroup()
                    return
                }

                view.setGroups(data)
                setCurrentGroup(data)

                (UserDbService.getCurrentUserInstance() as? SQLiteDbService)?.let { DataSyncService.syncForFull(java.util.ArrayList(), data, true, it, -1) }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("获取组数据失败!")
            }
        })
    }

    private fun setCurrentGroup(groups: List<Group>) {
        if (!groups.isNullOrEmpty()) {
            val user = UserConfig.getCurrentUserInstance()
            // The group is reused only if its gid matches the user's lastSelectedGroupId.
            var defaultGroup = groups.firstOrNull { user != null && it.gid == user.lastSelectedGroupId }
            if (defaultGroup == null)
                defaultGroup = getDefaultGroup(groups)

            saveGroup(defaultGroup)
        }
    }

    /**
     * Prefers the first group with groupType 3, then one with groupType 2, then the first group.
     * For types [1, 2, 3] this picks the third, and for [1, 1] the first; the caller guarantees
     * the list is non-empty.
     */
    private fun getDefaultGroup(groups: List<Group>): Group {
        var defaultGroup = groups.firstOrNull { it.groupType == 3 }
        val groupType2 = groups.firstOrNull { it.groupType == 2 }

        if (defaultGroup == null)
            defaultGroup = groupType2

        return (defaultGroup ?: groups[0])
    }
}
