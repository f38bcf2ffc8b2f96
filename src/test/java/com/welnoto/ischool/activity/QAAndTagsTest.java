/*
 * Asks a question through the page opened by its scheme uri and follows each refusal before the
 * one that succeeds. Releasing with text but no category shows one prompt; with a category but
 * only a blank, another. A real PNG is then picked through the album page, the anonymous box is
 * checked, and the release must end with the server keeping the text, category 1, class 1001 and
 * an uploaded file address.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Asking a question from the menu: its category, text, photo and class reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QAAndTagsTest extends InteractiveTestBase {
    /**
     * Shared with the base class's openPage, which starts pages on this same application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The title bar's right text is the page's release action.
     */
    private static void release(Activity a) {
        ((TitleView) a.findViewById(R.id.titleBar)).getRightTextView().performClick();
    }

    @Test
    public void aQuestionNeedsACategoryAndTextThenReachesTheBackendWithItsPhotoAndClass() throws Exception {
        // The last selected group and the classes kept in the user database must be set before the
        // page opens, so it can show class 1001 by its name.
        Group g = new Group();
        g.gid = 1001;
        RuntimeConfig.getInstance().setLastSelectedGroup(g);
        // the classes that the login screen stores
        UserDbService.getCurrentUserInstance().replaceModel(fetch((IAsyncCallback<ApiDataResult<List<Group>>> cb) ->
                AppService.getInstance().getGroupListAsync(cb)).data.toArray());
        // Storage and camera are granted up front so the photo add button goes on to the album
        // page.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        QAQuestionActivity a = this.<QAQuestionActivity>openPage("ischool://page/QAQuestionActivity?groupId=1001").get();
        // The page loads with a dialog; the class button appears once loading is done.
        until(() -> !a.mLoadingDialog.isShowing() && a.findViewById(R.id.btn_choice_class).getVisibility() == View.VISIBLE);
        assertEquals("一年级一班", ((TextView) a.findViewById(R.id.tv_question_class)).getText().toString());
        EditText text = a.findViewById(R.id.question_edit);
        text.setText("孩子作业太多怎么办？");
        release(a);
        // Text but no category is refused with prompt_20 and nothing is sent.
        assertEquals(app.getString(R.string.prompt_20), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_choice_category).performClick();
        // Item 0 of the category dialog is the category later stored as categoryId 1.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertEquals("学习", ((TextView) a.findViewById(R.id.tv_question_category)).getText().toString());
        // A single space is refused like empty text, with prompt_18.
        text.setText(" ");
        release(a);
        assertEquals(app.getString(R.string.prompt_18), ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getCacheDir(), "homework.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 32 by 24 PNG is written to the cache folder as the photo to attach.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BGASortableNinePhotoLayout photos = a.findViewById(R.id.snpl_moment_add_photos);
        // The last child of the photo layout is the add tile; clicking it asks MatisseActivity for
        // a selection.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<Uri> chosen = new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)));
        // The selection comes back as Matisse's list of Uris with one file in it.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        // Two children: the chosen photo plus the add tile.
        assertEquals(2, photos.getChildCount());

        text.setText("孩子作业太多怎么办？");
        ((CheckBox) a.findViewById(R.id.is_check)).setChecked(true);
        release(a);
        // The page finishes only after its release has gone through, so the server's store can be
        // read next.
        until(a::isFinishing);
        String stored = server.stored("questions");
        // The stored questions are checked as JSON text; the photo must be an address under this
        // server's /files/ path, showing it was uploaded first.
        assertTrue(stored, stored.contains("\"content\":\"孩子作业太多怎么办？\"") && stored.contains("\"categoryId\":1") && stored.contains("\"groupIds\":\"1001\"") && stored.contains(base + "/files/"));
    }
}
