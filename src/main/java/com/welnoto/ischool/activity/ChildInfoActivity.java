/*
 * Lists the children returned by AppService in a RecyclerView and lets the user rename a child,
 * replace a child's avatar and open that child's score list. The adapter's convert fills each row,
 * builds a nested class list for it and wires the row's buttons. A rename goes straight from a
 * dialog to setChildInfoAsync. An avatar change passes through selectPhoto, a permission request,
 * the camera or album and a crop step, and onActivityResult then uploads the cropped file for the
 * child saved in mChildInfo. Every successful change calls getDataList again to reload all rows.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.adapter.ChildClassAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildInfoActivity extends ActivityBase {

    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Adapter bound to the data list below; getDataList refills that same list in place, so the
     * adapter keeps seeing the current rows.
     */
    private BaseRecyclerAdapter<ChildInfo> adapter;
    List<ChildInfo> data;
    private RxPermissions rxPermissions;
    /**
     * Photo URI returned by PhotoUtil.camera; it is read back when the camera result arrives and
     * is kept across recreation through onSaveInstanceState.
     */
    private Uri tempuri;
    /**
     * Crop URI returned by PhotoUtil.startPhotoZoom; the crop result is uploaded only while this
     * is non-null.
     */
    private Uri zoomuri;
    /**
     * Child whose avatar button was tapped last; the upload in onActivityResult takes its uid.
     */
    ChildInfo mChildInfo;

    public static final String ACTION_REMOVE_CLASS = ChildInfoActivity.class.getName() + ".ACTION_REMOVE_CLASS";
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    private static final String SAVE_STATE_ZOOM_URI = "zoomuri";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_childinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        // The activity can be recreated while the camera or crop screen is open, so the URIs saved
        // earlier are restored here; without this the later result steps would find them null.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
            zoomuri = savedInstanceState.getParcelable(SAVE_STATE_ZOOM_URI);
        }

        titleBar.setTitle(R.string.my_child);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(v -> finish());

        data = new ArrayList<>();
        adapter = new BaseRecyclerAdapter<ChildInfo>(this, data, R.layout.layout_item_child) {
            @Override
            public void convert(BaseRecyclerHolder holder, ChildInfo info, int position, boolean isScrolling) {
                CompositeButtonView child_name = holder.getView(R.id.btn_child_name);
                CompositeButtonView childClass = holder.getView(R.id.btn_child_class);
                child_name.setContentText(info.username);
                // ownClasses must not be null here, since size() is called on it; an empty list
                // shows the placeholder text instead of classes.
                if (info.ownClasses.size() == 0) {
                    childClass.setContentText("暂无相关班级信息");
                } else {
                    // Rows are recycled, so the text is cleared explicitly; otherwise a row that
                    // once showed the placeholder would keep it for a child who has classes.
                    childClass.setContentText("");
                }
                holder.setCircleAvatarByUrl(R.id.iv_childinfo_avatar, info.icon);
                holder.setViewVisible(R.id.tv_childinfo_score, View.GONE);
                // A new listener is set on every bind so that it captures this row's info rather
                // than the one the recycled view held before.
                child_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialog width is 80% of the screen width, truncated to int; for a screen
                        // 1080 px wide that is 864 px.
                        int dialogWidth = (int) (ScreenUtil.getScreenWidth(ChildInfoActivity.this) * 0.8);
                        EditDialog editDialog = new EditDialog(ChildInfoActivity.this);
                        editDialog.setTitle("输入姓名");
                        editDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        Window window = editDialog.getWindow();
                        // If the dialog has no window, the handler returns before show, so no
                        // dialog appears.
                        if (window != null) {
                            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        } else {
                            return;
                        }
                        editDialog.setOnPositiveListener(view -> {
                            String name = editDialog.getText();
                            // A name is sent only after it passes the Chinese-text check and has
                            // between 2 and 8 characters inclusive; for example, a 3-character
                            // name is sent, while a 9-character one gets the length warning.
                            if (!TextUtil.isChinese(name)) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
                            } else if (name.length() < 2 || name.length() > 8) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_name_length));
                            } else if (TextUtils.isEmpty(name)) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_empty));
                            } else if (name.length() < 2 || name.length() > 8) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_error));
                            } else {
                                showLoading(ChildInfoActivity.this);
                                IAsyncCallback<ApiResult> listener = new IAsyncCallback<ApiResult>() {
                                    @Override
                                    public void onComplete(ApiResult data) {
                                        stopLoading();
                                        if (data.resultCode == 0) {
                                            info.username = name;
                                            editDialog.dismiss();
                                            getDataList();
                                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                                        } else {
                                            ToastyUtil.showWarning(data.resultMsg);
                                            editDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo error) {
                                        stopLoading();
                                        ToastyUtil.showError(ResourceHelper.getString(R.string.bind_moblie_toast4));
                                        editDialog.dismiss();
                                    }
                                };

                                // Passing null as the file sends only the new name; the avatar
                                // upload in onActivityResult sends an empty name with a file
                                // instead.
                                AppService.getInstance().setChildInfoAsync(info.uid, name, null, listener);
                            }
                        });
                        editDialog.setOnNegativeListener(view -> {
                            editDialog.dismiss();
                        });
                        editDialog.show();
                    }
                });
                holder.setViewOnClickListener(R.id.btn_child_avatar, (view) -> {
                    // The child is stored in a field because the photo result arrives later in
                    // onActivityResult, which no longer has this row; position is the one given at
                    // bind time.
                    mChildInfo = data.get(position);
                    selectPhoto();
                });

                holder.setViewOnClickListener(R.id.btn_child_score, (view) -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("child_info", info);
                    // Only the uid is passed; ChildScoreActivity reads it back from the intent
                    // extra.
                    ChildScoreActivity.start(ChildInfoActivity.this, info.uid);
                });

                RecyclerView class_recyclerView = holder.getView(R.id.child_info_recycler);

                // A fresh nested adapter is made on every bind over this child's ownClasses, so
                // the inner list always matches the bound child.
                ChildClassAdapter class_adapter = new ChildClassAdapter(ChildInfoActivity.this, info.ownClasses, info);

                class_recyclerView.setLayoutManager(new LinearLayoutManager(ChildInfoActivity.this));

                // Item decorations accumulate on a recycled RecyclerView, so the divider is added
                // only once; without the check, each rebind would add another.
                if (class_recyclerView.getItemDecorationCount() == 0) {
                    class_recyclerView.addItemDecoration(new RecyclerViewDivider(ChildInfoActivity.this, 0));
                }

                class_recyclerView.setAdapter(class_adapter);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // First load; rows appear once the async result fills data.
        getDataList();
    }

    /**
     * Offers two choices in a SelectDialog. The order of entries in lists must match the switch
     * cases: position 0 leads to the camera and 1 to the album.
     */
    final void selectPhoto() {
        List<String> lists = new ArrayList<>();
        lists.add(ResourceHelper.getString(R.string.take_photos));
        lists.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0://拍照
                    takePicture();
                    break;
                case 1://相册
                    selectFromAlbum();
                    break;
            }
        }, lists);

    }

    /**
     * Fetches all children and, when both the result and its data are non-null, replaces the list
     * contents and redraws every row. A null result, null data or an error keeps the old rows and
     * only shows a warning.
     */
    public void getDataList() {
        AppService.getInstance().getChildInfoListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> dataResult) {
                super.onComplete(dataResult);
                if (dataResult != null && dataResult.data != null) {
                    data.clear();
                    data.addAll(dataResult.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.child_info_activity_unknow));
                super.onError(error);
            }
        });
    }

    /**
     * The dialog is shown only when canUpdateUI allows it, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both URIs so init can restore them after recreation; null values are stored as
        // null.
        outState.putParcelable(SAVE_STATE_TEMP_URI, tempuri);
        outState.putParcelable(SAVE_STATE_ZOOM_URI, zoomuri);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive as camera or album first, then crop: the first two each start the crop
        // and store its URI, and the crop result uploads the file.
        switch (requestCode) {
            case 50://相机
                // Only a cancelled camera result is skipped; any other result code goes on to crop
                // the photo at tempuri, which takePicture stored.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 60://相册
                // An album result without a data URI does nothing, so no crop is started.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 70://缩放
                // The upload needs both the crop URI from the step before and RESULT_OK.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String url = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    LogUtils.a("url = " + url);
                    File finalfile = new File(url);
                    LogUtils.a("finalfile = !null");
                    // Without a selected child there is no uid to send, so the file is not
                    // uploaded.
                    if (mChildInfo != null) {
                        LogUtils.a("finalfile = !null");
                        // An empty name with a file updates only the avatar; on success the list
                        // reloads to show it.
                        AppService.getInstance().setChildInfoAsync(mChildInfo.uid, "", finalfile, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onComplete(ApiResult result) {
                                if (result.resultCode != 0) {
                                    ToastyUtil.showWarning(result.resultMsg);
                                } else {
                                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                                    getDataList();
                                }
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                ToastyUtil.showWarning(ResourceHelper.getString(R.string.modification_error));
                            }
                        });
                    }
                }
                break;
        }
    }


    private void selectFromAlbum(){
        // The album is opened only after storage permission is granted; a refusal shows an
        // explanation dialog instead.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        PhotoUtil.getIconFromPhoto(this);
                    } else {
                        showAlertDialog(R.string.permission_storage);
                    }
                });
    }

    private void takePicture(){
        // The camera opens only after camera permission is granted, and its returned URI is kept
        // in tempuri for the result step.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        tempuri = PhotoUtil.camera(this);
                    } else {
                        showAlertDialog(R.string.permission_camera);
                    }
                });
    }

    /**
     * Shows a cancelable notice with the given message and one button that has no action of its
     * own.
     */
    private void showAlertDialog(int msgId) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(msgId))
                .setPositiveButton("好的", view -> {
                }).show();
    }


}
