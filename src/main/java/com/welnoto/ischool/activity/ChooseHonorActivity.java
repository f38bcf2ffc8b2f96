/*
 * Shows the server's honors as single-choice rows and closes as soon as a row is tapped.
 * startSelectHonor passes the caller's current honor id, and that row is checked when the list
 * arrives. mHonors and the adapter's labels are filled together in the same order, so a tapped
 * row's position finds its honor. A failed load shows an error toast and leaves the list empty.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one honor from the server's list. Answers RESULT_CODE_HONOR with its id, "type:name" and
 * badge url.
 */
public class ChooseHonorActivity extends ActivityBase {
    /**
     * Returned instead of RESULT_OK, so callers must compare resultCode against this value.
     */
    public static final int RESULT_CODE_HONOR = 100;
    private static final String EXTRA_HONOR_ID = "extra_honor_id";

    /**
     * Kept in the same order as the adapter's labels, so a row's position indexes the honor that
     * row shows.
     */
    private final List<Honor> mHonors = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static void startSelectHonor(Activity activity, long currentHonorId, int requestCode) {
        Intent intent = new Intent(activity, ChooseHonorActivity.class);
        intent.putExtra(EXTRA_HONOR_ID, currentHonorId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_choose_honor;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.choose_honor_title);
        titleView.setTitle("选择荣誉");
        titleView.setLeftButtonAsFinish(this);
        ListView listView = findViewById(R.id.choose_honor_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Honor honor = mHonors.get(position);
            Intent data = new Intent();
            data.putExtra("result_honor_id", honor.id);
            data.putExtra("result_honor_content", honor.type + ":" + honor.name);
            data.putExtra("result_honor_url", honor.url);
            setResult(RESULT_CODE_HONOR, data);
            finish();
        });
        // Defaults to 0 when the caller passed no id. In that case no row is checked unless an
        // honor has id 0.
        long current = getIntent().getLongExtra(EXTRA_HONOR_ID, 0);
        AppService.getInstance().getHonorListAsync(new IAsyncCallback<ApiDataResult<List<Honor>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Honor>> result) {
                // A null result, a nonzero resultCode and null data all count as failure.
                if (result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showError("获取荣誉失败");
                    return;
                }
                mHonors.addAll(result.data);
                // Each label is added, and the current honor's row is checked as it is reached.
                // For example, if current is 7 and the third honor has id 7, row 2 is checked.
                for (int i = 0; i < mHonors.size(); i++) {
                    mAdapter.add(mHonors.get(i).type + ":" + mHonors.get(i).name);
                    if (mHonors.get(i).id == current) listView.setItemChecked(i, true);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                // A request that fails outright shows its exception message after the error text.
                ToastyUtil.showError("获取荣誉失败：" + info.error.getMessage());
            }
        });
    }
}
