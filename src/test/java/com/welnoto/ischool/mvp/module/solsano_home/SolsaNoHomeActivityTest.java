/*
 * Drives SolsaNoHomeActivity with Robolectric: its four tabs, the class switcher, the app editor
 * and the app search, with replies awaited through InteractiveTestBase's until. startHome builds
 * the activity and waits until the class title and the home tab's menu have loaded. fragment,
 * texts and favourites read the state of the screen for the asserts. setUp turns off the
 * white-list tip and the privacy display, and tearDown resets RuntimeConfig so that what one test
 * changes there does not reach the next.
 */
package com.welnoto.ischool.mvp.module.solsano_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.InteractiveTestBase;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.mvp.module.solsano_home.app.AppFragment;
import com.welnoto.ischool.mvp.module.solsano_home.app.search.SearchActivity;
import com.welnoto.ischool.mvp.module.solsano_home.home.HomeFragment;
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.AppEditActivity;
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.darg.ItemDragHelperCallback;
import com.welnoto.ischool.mvp.module.solsano_home.me.MeFragment;
import com.welnoto.ischool.mvp.module.solsano_home.resource.ResourceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The CMH home, started after a teacher's login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SolsaNoHomeActivityTest extends InteractiveTestBase {

    @Before
    public void setUp() {
        // With both flags off, no tip or privacy dialog covers the home page.
        AppConfig.getInstance().setShowWhiteListTip(false);
        AppConfig.getInstance().setPrivacyDisplay(false);
    }

    @After
    public void tearDown() {
        RuntimeConfig.resetInstance();
    }

    private static void click(View v) {
        v.performClick();
        // Idling lets the work the click posted run, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(SolsaNoHomeActivity a, Class<T> type) {
        // Returns the first fragment of this type that the manager holds, or null if there is
        // none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // The walk takes the view before its children, so the texts come in layout order.
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    private static List<String> favourites(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        // Position 0 is skipped, and favourites are the run of view type 1 starting at position 1;
        // the loop stops at the first position of another type.
        for (int p = 1; grid.getAdapter().getItemViewType(p) == 1; p++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(p);
            // An entry is null when that position has no bound holder or its type differs, so a
            // gap shows up in the compared list.
            out.add(h == null || h.getItemViewType() != 1 ? null : ((TextView) h.itemView.findViewById(R.id.app_name)).getText().toString());
        }
        return out;
    }

    private SolsaNoHomeActivity startHome() throws Exception {
        SolsaNoHomeActivity a = Robolectric.buildActivity(SolsaNoHomeActivity.class).setup().get();
        // Waits for the default class title and for the home tab to list at least one menu title.
        until(() -> "一年级一班".equals(((TextView) a.findViewById(R.id.title_text)).getText().toString())
                && !texts(fragment(a, HomeFragment.class).requireView(), R.id.menu_title).isEmpty());
        return a;
    }

    @Test
    public void tabsSwitchAndClassAndBack() throws Exception {
        SolsaNoHomeActivity a = startHome();
        assertTrue(texts(fragment(a, HomeFragment.class).requireView(), R.id.menu_title).contains("作业"));

        click(a.findViewById(R.id.tab_btn_app));
        AppFragment apps = fragment(a, AppFragment.class);
        until(() -> apps.isVisible() && texts(apps.requireView(), R.id.menu_title).contains("成绩"));
        // Switching tabs hides the home fragment instead of removing it.
        assertTrue(fragment(a, HomeFragment.class).isHidden());
        // grade filter: 二年级 drops the first-grade-only app
        apps.requireView().findViewById(R.id.filter_grade).performClick();
        PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.list);
        // Choosing item 1 of the grade popup filters the apps, after which one app disappears and
        // another remains.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // 50 ms of looper time lets the filter's posted update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(texts(apps.requireView(), R.id.menu_title).contains("成绩"));
        assertTrue(texts(apps.requireView(), R.id.menu_title).contains("作业"));

        click(a.findViewById(R.id.tab_btn_resource));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(a, ResourceFragment.class).isVisible());
        // The resource tab hides the title bar.
        assertEquals(View.GONE, a.findViewById(R.id.title_view).getVisibility());

        click(a.findViewById(R.id.tab_btn_me));
        shadowOf(Looper.getMainLooper()).idle();
        // The me tab shows the logged-in teacher's name.
        assertEquals("王老师", ((TextView) fragment(a, MeFragment.class).requireView().findViewById(R.id.me_name)).getText().toString());

        click(a.findViewById(R.id.tab_btn_main));
        a.findViewById(R.id.title_tap_area).performClick();
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        // Item 1 of the class dialog switches the title and the current group to 1002.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        assertEquals("一年级二班", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        assertEquals(1002L, a.getCurrentGroupId());

        a.onBackPressed();
        // Back on the home page finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void editedAppsAreSavedAndShownInTheirOrder() throws Exception {
        SolsaNoHomeActivity home = startHome();
        HomeFragment homeTab = fragment(home, HomeFragment.class);
        homeTab.requireView().findViewById(R.id.category_icon).performClick();
        // The category icon opens AppEditActivity for a result, so the start is recorded on the
        // home activity.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        AppEditActivity edit = Robolectric.buildActivity(AppEditActivity.class, started).setup().get();
        RecyclerView grid = edit.findViewById(R.id.app_recycler);
        until(() -> grid.getAdapter().getItemCount() > 0);
        // add 作业, then 表扬, to the (empty) favourites: each lands at the favourites' end
        for (String name : Arrays.asList("作业", "表扬")) {
            View cell = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // If several cells match, the last one found is used.
                if (texts(grid.getChildAt(i), R.id.app_name).contains(name)) cell = grid.getChildAt(i);
            }
            // Tapping the op area of a cell adds that app to the end of the favourites.
            cell.findViewById(R.id.app_op_area).performClick();
        }
        until(() -> Arrays.asList("作业", "表扬").equals(favourites(grid)));
        // drag 表扬 before 作业
        new ItemDragHelperCallback().onMove(grid, grid.findViewHolderForAdapterPosition(2), grid.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("表扬", "作业"), favourites(grid));

        edit.findViewById(R.id.title_right).performClick();
        until(edit::isFinishing);
        // Handing the editor's result code back makes the home tab load the saved order.
        shadowOf(home).receiveResult(started, shadowOf(edit).getResultCode(), null);
        until(() -> texts(homeTab.requireView(), R.id.menu_title).get(0).equals("表扬"));
        assertEquals(Arrays.asList("表扬", "作业"), texts(homeTab.requireView(), R.id.menu_title).subList(0, 2));
    }

    @Test
    public void searchShowsTheAppsWhoseTitleHasTheText() throws Exception {
        SolsaNoHomeActivity home = startHome();
        click(home.findViewById(R.id.tab_btn_app));
        AppFragment apps = fragment(home, AppFragment.class);
        until(() -> texts(apps.requireView(), R.id.menu_title).contains("成绩"));
        apps.requireView().findViewById(R.id.search_bar).performClick();
        // Tapping the search bar starts SearchActivity, and the start is read from the home
        // activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.app_view);
        EditText bar = search.findViewById(R.id.search_bar);
        bar.setText("成绩");
        // 50 ms of looper time lets the filtering posted after the text change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Each app whose title contains the typed text is listed.
        assertEquals(Arrays.asList("成绩", "孩子成绩", "历史成绩"), texts(list, R.id.title));
        bar.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Clearing the text clears the results.
        assertEquals(0, list.getAdapter().getItemCount());

        bar.setText("二维码");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        // The result row opens the QR code page, checked only by the end of its class name.
        assertTrue(shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName().endsWith(".QRCodeActivity"));
    }
}
