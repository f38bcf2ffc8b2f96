/*
 * Uses AppService asynchronous calls to load the teacher's schools, the pages of topics for one
 * school group, and that school's face server address, passing the results to the
 * SchoolManageContract.View. subscribe starts with the school list. Depending on how many schools
 * come back, it closes the screen, loads the single school's topics and address, or asks the view
 * to show a picker. Paging state lives in pageIndex, pageSize and totalRecordCount across calls.
 * mIAsyncResult keeps the latest school or topic request so that unSubscribe can cancel it before
 * dropping the view.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.text.TextUtils;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class SchoolManagePresenter implements SchoolManageContract.Presenter {

    /**
     * Set in the constructor, which also hands this presenter to the view through setPresenter;
     * cleared in unSubscribe.
     */
    private SchoolManageContract.View mView;
    /**
     * Each school or topic request replaces this handle, so unSubscribe cancels only the newest
     * one. The face address request is never stored here.
     */
    private IAsyncResult mIAsyncResult;
    /**
     * pageIndex is zero-based. pageSize is also the threshold that marks the last page.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Sent as -1 with every topic request. The totalRecordCount in onComplete is a local variable
     * with the same name, so this field is never updated from a response.
     */
    private int totalRecordCount = -1;

    public SchoolManagePresenter(SchoolManageContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        loadSchoolList();
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        mView = null;
    }

    @Override
    public void loadSchoolList() {
        // The loading indicator shown here is hidden first in both callbacks.
        mView.showLoading();
        mIAsyncResult = AppService.getInstance()
                .getTeacherSchoolListAsync(new IAsyncCallback<ApiDataResult<TeacherSchoolListModel>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        mView.hideLoading();
                        mView.showError("获取数据失败："+error.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiDataResult<TeacherSchoolListModel> dataApiDataResult) {
                        mView.hideLoading();
                        // If the result, its data or its list is null, only the loading indicator
                        // is hidden; the view gets no empty or error state.
                        if (dataApiDataResult != null && dataApiDataResult.data != null){
                            TeacherSchoolListModel data = dataApiDataResult.data;
                            if (data.list == null) {
                                return;
                            }

                            List<TeacherSchoolListModel.SchoolInfo> schoolInfos =
                                    data.list;
                            // An empty list closes the screen through setNoSchoolInfo, and
                            // processing stops here.
                            if (schoolInfos.size() <= 0) {
                                mView.setNoSchoolInfo();
                                return;
                            } else {
                                mView.setSchoolListData(schoolInfos);
                            }

                            // Three schools lead to the picker; a single school gets its topics
                            // and face address loaded directly. setSchoolListData has already run,
                            // so the view's mGroupId matches the id used here.
                            if (schoolInfos.size() > 1) {
                                mView.showSchoolListDialog(dataApiDataResult.data);
                            } else if (schoolInfos.size() == 1) {
                                loadSchoolTopicList(true, schoolInfos.get(0).groupId);
                                getFaceAddress(schoolInfos.get(0).groupId);
                            }
                        }
                    }
                });
    }

    //获取学校的人脸识别服务器地址
    @Override
    public void getFaceAddress(long sid) {
        // Any failure stores an empty address, so an earlier school's address is not kept. Only a
        // non-empty extip is stored.
        AppService.getInstance()
                .getChildSchoolServerAsync(sid + "", new IAsyncCallback<ApiDataResult<ChildSchoolServer>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError("没有获取到正确的人脸识别服务器地址:"+error.error.getMessage());
                        AppService.getInstance().setAddress("");
                    }

                    @Override
                    public void onComplete(ApiDataResult<ChildSchoolServer> result) {
                        if (result != null && result.data != null) {
                            ChildSchoolServer data = result.data;
                            if (!TextUtils.isEmpty(data.extip)){
                                AppService.getInstance().setAddress(data.extip);
                            } else {
                                AppService.getInstance().setAddress("");
                                ToastyUtil.showError("没有获取到正确的人脸识别服务器地址！");
                            }
                        } else {
                            AppService.getInstance().setAddress("");
                            ToastyUtil.showError("没有获取到正确的人脸识别服务器地址！");
                        }
                    }
                });
    }

    @Override
    public void loadSchoolTopicList(final boolean isRefresh, long sid) {
        // Refresh restarts at page 0; load-more advances first, so after two load-mores the
        // request asks for page 2. A failed load-more steps the index back so the page is retried.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
        } else {
            pageIndex++;
        }
        // The same constant topic type is sent for both refresh and load-more.
        int topicType = 55;
        // A refresh cancels the previous request before the stored handle is replaced.
        if (isRefresh && mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
        mIAsyncResult =
                AppService.getInstance().getTopicListAsync(sid, topicType, pageIndex, pageSize, totalRecordCount, 0,
                        1, 0, new IAsyncCallback<ApiDataResult<TopicV2List>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        mView.showError("获取数据失败:"+error.error.getMessage());
                        // Only a failed refresh switches to the error view; a failed load-more
                        // shows the message and steps the page index back.
                        if (isRefresh) {
                            mView.getDataError();
                        } else {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<TopicV2List> result) {
                        // Only a resultCode of 0 counts as success. Any other code, a null result
                        // or null data shows the same error toast.
                        if (result != null && result.resultCode == 0) {
                            if (result.data != null) {
                                int totalRecordCount = result.data.totalRecordCount;
                                List<TopicV2> list = result.data.topics;
                                if (isRefresh) {
                                    // A refresh with a total of zero or an empty first page shows
                                    // the empty state and returns before the last-page check.
                                    if (totalRecordCount == 0 || list.size() == 0) {
                                        mView.setNoData();
                                        return;
                                    } else {
                                        mView.setSchoolTopicInfo(list);
                                        mView.hideSwipeLoading();
                                    }
                                } else {
                                    mView.addSchoolTopicInfo(list);
                                    mView.stopLoadMore();
                                }
                                // A page shorter than pageSize marks the end. With pageSize 20, a
                                // load-more that returns 7 topics appends them and turns loading
                                // off. A full page of 20 leaves loading on, and if the next page
                                // is empty, 0 < 20 then turns it off.
                                if (list.size() < pageSize) {
                                    mView.setNoMoreData();
                                }
                            } else {
                                mView.showError("访问数据失败：");
                            }
                        } else {
                            mView.showError("访问数据失败：");
                        }
                    }
                });
    }
}
