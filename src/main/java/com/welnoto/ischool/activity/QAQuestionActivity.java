/*
 * Builds and submits a question: the user types a description, picks a category and optionally a
 * class, and attaches up to nine photos. init wires the title bar, starts an asynchronous
 * class-list load, and reads launch arguments; setData and setGroupData then fill the category
 * list and the class display. Photo paths live in selImageList and are mirrored into the
 * nine-photo layout after every change. On release, checkAttachs validates the input and
 * compresses the photos, updateAttachs uploads them, and sendQuestion posts the question with the
 * returned attachment records. The title bar's right button is disabled while a send is in flight
 * and re-enabled on any failure.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.imagepicker.bean.ImageItem;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Back, both from the title bar and the hardware key, goes through a confirm dialog instead of
 * closing at once.
 */
public class QAQuestionActivity extends ActivityBase {

    private int maxImgCount = 9;    //允许选择图片最大数
    private int categoryId = -1;    //问题分类Id
    private long groupId;           //班级id
    private String categoryName;    //分类名称
    private String groupIds;  //提交的班级id串，未勾选时追加",-1"
    /**
     * Mirrors the checkbox; when true, groupIds is just the class id (e.g. "42"), otherwise the id
     * followed by ",-1" (e.g. "42,-1").
     */
    private boolean isAllcheck = false;
    private List<AskCategory> mCategoryList=new ArrayList<>();
    private List<Group> groupsList=new ArrayList<>();
    private Group group;
    /**
     * One-based positions, in the user's original order, of photos that failed compression in the
     * latest checkAttachs pass.
     */
    private List<String> errorPhoto;
    /**
     * Attachment records passed to createQuestionAsync; an empty list when no photo is selected.
     */
    private List<UploadAttachResult> attachs;
    private static final int REQUEST_CODE_CHOOSE = 23;  //选择图片的请求码
    private static final int REQUEST_CODE_PREVIEW = 24;  //预览图片的请求码

    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;                 //标题栏
    @BindView(R.id.question_edit)
    EditText questionEdit;              //问题描述
    @BindView(R.id.is_check)
    CheckBox isCheck;
    @BindView(R.id.btn_choice_class)
    LinearLayout btnChoiceClass;         //选择班级
    @BindView(R.id.btn_choice_category)
    LinearLayout btnChoiceCategory;      //问题分类
    @BindView(R.id.tv_question_class)
    TextView tvQuestionClass;
    @BindView(R.id.tv_question_category)
    TextView tvQuestionCategory;
    @BindView(R.id.snpl_moment_add_photos)
    BGASortableNinePhotoLayout mPhotosSnpl;

    /**
     * Paths of the selected photos; every change is followed by mPhotosSnpl.setData so the layout
     * shows the same list.
     */
    private ArrayList<String> selImageList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_questions;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.asking_questions);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(view -> showQuitDialog());
        titleBar.setRightButtonText(getResourceString(R.string.release));
        titleBar.setRightButtonOnClickListener(v -> checkAttachs());
        // Started before the arguments are read; its callback fills groupsList later and only
        // resolves the class itself while group is still null.
        getGroupsList();
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null){
            // With launch arguments, the class is taken from the argument's id, defaulting to the
            // last selected class's gid, and resolved from groupsList once it loads; group stays
            // null until then.
            groupId = arg.getArg("groupId", RuntimeConfig.getInstance().getLastSelectedGroup().gid);
            categoryId = arg.getArg("categoryId", -1);
            categoryName = arg.getArg("categoryName", "");
            tvQuestionCategory.setText(categoryName);
            showLoading(this);
            getQuestionCategoryList();
            // groupsList is filled by the asynchronous load started in getGroupsList, whose
            // callback looks the class up.
        }
        else {
            group = RuntimeConfig.getInstance().getLastSelectedGroup();
        }
        // Runs after the class source is known, so setGroupData either shows the last selected
        // class at once or hides the class row until the asynchronous lookup succeeds.
        setData();
        selImageList = new ArrayList<>();
        // Caps the layout at the same count that selectPhoto uses to limit how many more photos
        // can be picked.
        mPhotosSnpl.setMaxItemCount(maxImgCount);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(true);
        mPhotosSnpl.setSortable(false);
        mPhotosSnpl.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                //选择图片拍照
                choicePhotoWrapper();
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The position is the layout's index, which matches selImageList because the two
                // lists are always set together.
                selImageList.remove(position);
                mPhotosSnpl.setData(selImageList);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                //查看大图
                Intent photoPickerPreviewIntent = new Intent(QAQuestionActivity.this, NewImagePreviewActivity.class);
                photoPickerPreviewIntent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                photoPickerPreviewIntent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

            }
        });

    }




    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and previews leave the selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        List<String> files = new ArrayList<String>();
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                if (data != null) {
                    List<Uri> uris = Matisse.obtainResult(data);
                    if (uris == null) {
                        return;
                    }
                    for (Uri uri : uris) {
                        String filePath = FileUtils.getImageUploadPath(this,uri);
                        files.add(filePath);
                    }
                    if (!files.isEmpty()) {
                        // New picks are appended, so earlier selections survive; selectPhoto keeps
                        // the total within maxImgCount.
                        selImageList.addAll(files);
                        mPhotosSnpl.setData(selImageList);
                    }
                }
                break;
            case REQUEST_CODE_PREVIEW:
                ArrayList<String> imgPaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                // The preview returns the full list it kept, so the selection is replaced rather
                // than merged.
                selImageList.clear();
                if (imgPaths != null) {
                    selImageList.addAll(imgPaths);
                }
                mPhotosSnpl.setData(selImageList);
                break;
        }
    }

    @OnClick({R.id.btn_choice_class, R.id.btn_choice_category})
    public void onClick(View view) {
        // Both dialogs are sized to 80% of the screen width; on a 1080 px wide screen, that is 864
        // px.
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        switch (view.getId()) {
            case R.id.btn_choice_class:
                    final ListDialog dialogClass = new ListDialog(this);
                    dialogClass.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogClass.setTitle("我的全部班级");
                    dialogClass.setContentListAdapter(new BaseListAdapter<Group>(this, groupsList, R.layout.layout_item_list) {
                        @Override
                        public void convert(BaseListViewHolder holder, Group group, int position) {
                            holder.setText(com.hkyc.shouxinteacher.ischool.R.id.textView,group.nickName);
                        }
                    });
                    dialogClass.setListItemClickListener((parent, view1, position, id) -> {
                        // Choosing a class recomputes groupIds with the current checkbox state, so
                        // the suffix rule stays the same as in setGroupData.
                        group = (Group) parent.getAdapter().getItem(position);
                        if (isAllcheck) {
                            groupIds = group.gid + "";
                        } else {
                            groupIds = group.gid + ",-1";
                        }
                        tvQuestionClass.setText(group.nickName);
                        dialogClass.dismiss();
                    });
                    dialogClass.show();

                break;
            case R.id.btn_choice_category:
                final ListDialog dialog = new ListDialog(this);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setTitle("问题分类");
                dialog.setContentListAdapter(new BaseListAdapter<AskCategory>(this, mCategoryList, R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, AskCategory category, int position) {
                        holder.setText(com.hkyc.shouxinteacher.ischool.R.id.textView,category.name);
                    }
                });
                dialog.setListItemClickListener((parent, view1, position, id1) -> {
                    AskCategory category = (AskCategory) parent.getAdapter().getItem(position);
                    tvQuestionCategory.setText(category.name);
                    // categoryId stops being -1 here, which lets checkAttachs pass its category
                    // check.
                    categoryId = category.id;
                    dialog.dismiss();
                });
                dialog.show();
                break;
        }
    }


    /**
     * 调用相册
     */
    private void selectPhoto() {
        // JPEG and PNG only, with in-picker camera capture; captured files are exposed through the
        // given file provider authority.
        Matisse.from(QAQuestionActivity.this)
                .choose(MimeType.of(MimeType.JPEG,MimeType.PNG))
                .countable(true)
                .capture(true)
                .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                .maxSelectable(maxImgCount-selImageList.size())
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * 发送问题
     */
    private void sendQuestion() {
        // Disabled first so a second tap cannot submit twice; each callback path turns it back on,
        // except a successful send, which finishes the activity.
        titleBar.enableRightButton(false);
        String problem = questionEdit.getText().toString();
        AppService service = AppService.getInstance();
        service.createQuestionAsync(groupIds, problem, attachs, categoryId, new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                stopLoading();
                titleBar.enableRightButton(true);
            }

            @Override
            public void onComplete(ApiDataResult<CreateVoteResult> result) {
                if (result != null) {
                    if (result.resultCode == 0) {
                        Toasty.success(QAQuestionActivity.this, ResourceHelper.getString(R.string.prompt_19), Toast.LENGTH_SHORT, true).show();
                        //广播问题发送成功
                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.qusetion_send_succeed"));
                        finish();
                    } else {
                        ToastyUtil.showError("问题提交失败：" + result.resultMsg);
                    }
                }
                stopLoading();
                titleBar.enableRightButton(true);
            }
        });
    }

    /**
     * 显示退出对话框
     */
    private void showQuitDialog(){
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", v -> finish())
                .setNegativeButton("取消", v -> {
                }).show();
    }

    /**
     * 发送之前先检查附件上传情况
     */
    private void checkAttachs(){
        // Reset on every pass, so a retry from the error dialog counts failures afresh on the
        // shortened list.
        errorPhoto = new ArrayList<>();
        String problem = questionEdit.getText().toString().trim();
        // Checks run in order: category, then non-blank text, then photos; the first failure shows
        // a warning and stops.
        if (categoryId == -1) {
            Toasty.warning(QAQuestionActivity.this,ResourceHelper.getString(R.string.prompt_20), Toast.LENGTH_SHORT, true).show();
            return;
        }

        if ("".equals(problem)){
            Toasty.warning(QAQuestionActivity.this,ResourceHelper.getString(R.string.prompt_18), Toast.LENGTH_SHORT, true).show();
            return;
        }

        // Without photos, the upload step is skipped and an empty attachment list is sent.
        if (selImageList.size()==0){
            attachs = new ArrayList<>();
            sendQuestion();
            return;
        }
        showLoading(QAQuestionActivity.this);
        List<File> files = new ArrayList<File>();
        for (int i=0;i<selImageList.size();i++) {
            try {
                File originFile = new File(selImageList.get(i));
                File imageFile = CompressHelper.getDefault(QAQuestionActivity.this).compressToFile(originFile);
                files.add(imageFile);
            } catch (Exception e) {
                // Adding the failures already recorded recovers the original position. For photos
                // A, B and C where A and C fail: A gives 0+1+0 = 1; after its removal, C sits at
                // index 1 and gives 1+1+1 = 3.
                errorPhoto.add(String.valueOf(i + 1 + errorPhoto.size()));
                mPhotosSnpl.removeItem(i);
                selImageList.remove(i);
                // Steps back because the removal shifted the next photo into index i.
                i--;
                e.printStackTrace();
            }
        }

        // Upload starts only when every photo compressed; otherwise the user decides, and "上传"
        // reruns the whole check on the remaining photos.
        if (errorPhoto.size() == 0) {
            updateAttachs(files);
        } else {
            stopLoading();
            new AlertDialog(QAQuestionActivity.this).builder()
                    .setTitle("提示")
                    .setMsg("您所选择的第" + Tools.getListStr(errorPhoto) + "张照片有问题不能上传服务器,现已将有问题图片删除，是否继续上传？")
                    .setPositiveButton("上传", v -> checkAttachs())
                    .setNegativeButton("重选", v -> choicePhotoWrapper()).show();
        }
    }

    /**
     * 上传图片
     */
    private void updateAttachs(List<File> files){
        AppService service = AppService.getInstance();
        service.uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toasty.error(QAQuestionActivity.this, "上传图片失败:"+errorInfo.error.getMessage(), Toast.LENGTH_SHORT, true).show();
                stopLoading();
                titleBar.enableRightButton(true);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                if (result!=null&&result.data!=null){
                    LogUtils.a("QAQuestionActivity","图片上传成功");
                    // The server's attachment records replace attachs; loading stays on until
                    // sendQuestion's callback stops it.
                    attachs = Arrays.asList(result.data);
                    sendQuestion();
                }else {
                    Toasty.error(QAQuestionActivity.this, "上传图片失败!", Toast.LENGTH_SHORT, true).show();
                    stopLoading();
                    titleBar.enableRightButton(true);
                }
            }
        });
    }

    /**
     * rx调取相机相册权限
     */
    private void choicePhotoWrapper() {
        RxPermissions rxPermission = new RxPermissions(this);

        // Both storage and camera are requested together; the picker opens only if all are
        // granted.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        selectPhoto();
                    } else {
                        showWarningDialogBase(getString(R.string.permission_storage_camera));
                    }
                });
    }

    /**
     * 获取用户下的全部班级
     */
    private void getGroupsList(){
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onComplete(List<Group> groups) {
                    // Empty or null results leave the existing list and selection unchanged.
                    if(groups!=null&&groups.size()!=0) {
                        groupsList.clear();
                        groupsList.addAll(groups);
                        if (group == null) {
                            getGroup(groupsList);
                            setGroupData();
                        }
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {

                }
            });
        }

    }
    /**
     * 根据id获取该班级
     */
    private void getGroup(List<Group> groups){
        // No early exit, so with duplicate ids the last match wins; with no match, group stays
        // null and the class row stays hidden.
        for (int i=0;i<groups.size();i++){
            if (groups.get(i).gid==groupId){
                group = groups.get(i);
            }
        }
    }
    /**
     * 设置填充数据
     */
    private void setData(){
        Intent intent = getIntent();
        // Replaces the list instance created at field initialisation with the category list passed
        // by the caller, if any.
        mCategoryList = (List<AskCategory>) intent.getSerializableExtra("question_category");
        if(mCategoryList!=null&&mCategoryList.size()>0)
        {
            // The first supplied entry is dropped before the list is shown in the category dialog.
            mCategoryList.remove(0);
        }
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<>();
        }
        setGroupData();

        //问题描述框获取焦点
        questionEdit.requestFocus();
        // 使EditText触摸获取焦点
        questionEdit.setFocusable(true);
        questionEdit.setFocusableInTouchMode(true);
        questionEdit.requestFocus();
        // 设置软件盘的显示模式：总是显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 显示班级，设置 groupIds
     */
    private void setGroupData() {
        if (group!=null) {
            btnChoiceClass.setVisibility(View.VISIBLE);
            tvQuestionClass.setText(group.nickName);
            groupIds = group.gid + "";
            // The listener reads the group field when it fires, so it follows a class picked later
            // from the dialog.
            isCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isAllcheck = isChecked;
                if (isChecked) {
                    groupIds = group.gid + "";
                } else {
                    groupIds = group.gid + ",-1";
                }
            });
            // Reapplies the current checkbox state, since the assignment above always sets the id
            // without a suffix.
            if (isAllcheck) {
                groupIds = group.gid + "";
            } else {
                groupIds = group.gid + ",-1";
            }
        }
        else {
            btnChoiceClass.setVisibility(View.GONE);
        }
    }

    /**
     * 将ImageItem转化成图片路径
     */
    private ArrayList<String> getPathList(ArrayList<ImageItem> list){
        // Maps each picker item to its file path, keeping the order.
        ArrayList<String> imgList = new ArrayList<>();

        for (int i=0;i<list.size();i++){
            imgList.add(list.get(i).path);
        }
        return imgList;
    }
    /**
     * 获取问题的分类
     */
    private void getQuestionCategoryList(){
        AppService service = AppService.getInstance();
        // The callback appends to whichever list mCategoryList refers to when it runs, which
        // setData may already have replaced with the caller's list.
        service.getAsksCategoryListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>(){
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                if (result.resultCode == 0) {
                    mCategoryList.addAll(result.data);
                } else {
                    ToastyUtil.showError(result.resultMsg);
                }
                stopLoading();
                // Called after the screen's own handling, so the wrapper's default behaviour still
                // runs.
                super.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                stopLoading();
                super.onError(errorInfo);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consumes back so the activity does not close without confirmation; other keys keep the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
