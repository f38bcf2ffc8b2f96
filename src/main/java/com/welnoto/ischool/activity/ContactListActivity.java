/*
 * Shows the current user's contacts sorted by the first letter of their name, in one of two modes
 * chosen by whether the starting intent carries the mode extra. In select mode, preselected users
 * go into both the selection map and the fixed list, so their rows stay checked and taps on them
 * do nothing; the title's right button then returns only the users picked here. Otherwise a row
 * tap opens that user's detail screen. The adapter receives the same list and map objects, so load
 * and the toggles change them in place and then notify it.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nanchen.wavesidebar.FirstLetterUtil;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ContactsAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人（所在班级的其他成员），按姓名首字母分组。startSelect 打开时为选择：已选的（preselected）
 * 打勾且不能取消，“确定”返回新选的人（"select_data"）；否则点消息发起聊天、点电话拨号，点一行看资料。
 */
public class ContactListActivity extends ActivityBase {
    /**
     * A single key serves both the preselected input and the returned selection.
     */
    private static final String EXTRA_SELECT = "select_data";
    private static final String EXTRA_MODE = "select_mode";

    private final List<ContactUser> mContacts = new ArrayList<>();
    // 已选的人（含 preselected），按 uid
    private final LongSparseArray<User> mSelected = new LongSparseArray<>();
    /**
     * Uids of the preselected users. Toggles and done skip every uid in this list.
     */
    private final List<Long> mFixed = new ArrayList<>();
    private boolean mSelectMode;
    private ContactsAdapter mAdapter;

    /**
     * mode：0 选择多人
     */
    public static void startSelect(Activity activity, ContactUser.SelectListUser preselected, int requestCode, int mode) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra(EXTRA_SELECT, preselected);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ContactUser.SelectListUser preselected = (ContactUser.SelectListUser) getIntent().getSerializableExtra(EXTRA_SELECT);
        // Only the presence of the extra matters; the mode value itself is not read here.
        mSelectMode = getIntent().hasExtra(EXTRA_MODE);
        if (preselected != null && preselected.users != null) {
            for (User user : preselected.users) {
                mSelected.put(user.uid, user);
                mFixed.add(user.uid);
            }
        }
        TitleView titleView = findViewById(R.id.contact_title);
        titleView.setTitle(getString(R.string.contact_list_title));
        titleView.setLeftButtonAsFinish(this);
        if (mSelectMode) {
            titleView.setRightButtonText(getString(R.string.contact_list_done));
            titleView.setRightButtonOnClickListener(v -> done());
        }
        RecyclerView list = findViewById(R.id.contact_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed mSelected itself, and onSelectClick only changes membership in
        // that map and refreshes the one tapped row.
        mAdapter = new ContactsAdapter(this, mContacts, mSelectMode, mSelected) {
            @Override
            public void onSelectClick(User user, int position) {
                if (!mSelectMode) {
                    startActivity(new Intent(ContactListActivity.this, UserDetailActivity.class)
                            .putExtra(UserDetailActivity.EXTRA_DATA, user).putExtra(UserDetailActivity.EXTRA_DATA_ID, user.uid));
                } else if (!mFixed.contains(user.uid)) {
                    // Toggles the uid: a uid that is present is removed, and an absent one is
                    // added. For example, tapping the same new contact twice leaves the map as it
                    // started.
                    if (mSelected.get(user.uid) != null) {
                        mSelected.remove(user.uid);
                    } else {
                        mSelected.put(user.uid, user);
                    }
                    notifyItemChanged(position);
                }
            }
        };
        list.setAdapter(mAdapter);
        load();
    }

    private void load() {
        AppService.getInstance().getContactsAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>() {
            @Override
            public void onComplete(ApiDataResult<List<User>> result) {
                // The reply may arrive after the screen is gone, so nothing below touches the UI
                // unless canUpdateUI allows it.
                if (!canUpdateUI()) {
                    return;
                }
                // A nonzero code or missing data shows the server message and leaves the previous
                // list untouched.
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                mContacts.clear();
                for (User user : result.data) {
                    ContactUser contact = new ContactUser();
                    contact.user = user;
                    contact.username_initial = FirstLetterUtil.getFirstLetter(user.userName);
                    mContacts.add(contact);
                }
                // The sort compares initials only, and Collections.sort is stable, so names with
                // the same initial keep the server's order. For example, rows with initials B1, A,
                // B2 become A, B1, B2.
                Collections.sort(mContacts, (a, b) -> a.username_initial.compareTo(b.username_initial));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorInfo error) {
                // A network failure shows the exception message, and the list stays as it was.
                ToastyUtil.showError(error.error.getMessage());
            }
        });
    }

    /**
     * 返回新选的人
     */
    private void done() {
        ContactUser.SelectListUser result = new ContactUser.SelectListUser();
        result.users = new ArrayList<>();
        // Walks the sparse array by index. For example, preselected uid 5 plus new picks 7 and 9
        // returns a result holding only 7 and 9.
        for (int i = 0; i < mSelected.size(); i++) {
            if (!mFixed.contains(mSelected.keyAt(i))) {
                result.users.add(mSelected.valueAt(i));
            }
        }
        // When nothing new was picked, this warns and stays open instead of returning an empty
        // result.
        if (result.users.isEmpty()) {
            ToastyUtil.showWarning(getString(R.string.contact_list_none));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECT, result));
        finish();
    }
}
