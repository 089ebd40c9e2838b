/*
 * Robolectric tests of UserStoreActivity against the Backend test session. The setup registers a
 * collector and an author, publishes two works, adds both to the collector's collections and signs
 * the collector in. Each test opens the activity with an intent extra naming whose collections to
 * show, then waits until the grid's adapter holds the expected count before tapping cells or the
 * title-bar button. selectNewestAndDelete walks edit mode: one tap shows 取消 (cancel), checking a
 * cell turns the button into 删除 (delete), and a second tap raises a confirm whose positive button
 * starts the delete.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.signIn;
import static com.ixberix.htyx.Backend.waitForToast;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.next;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The collections screen: browse, open a work, and on one's own, select and delete. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreActivityTest {
    @Rule public final TestRule backend = Backend.session();
    private String me;
    /**
     * Ids of the two works in publishing order; the tests expect newer in cell 0 and older after
     * it.
     */
    private String older;
    private String newer;
    private UserStoreActivity store;
    private GridView grid;

    /** A user with two collected works, signed in. */
    @Before
    public void collectTwoWorks() throws Exception {
        me = Backend.register("收藏家");
        String author = Backend.register("画师");
        older = Backend.publish(author, "旧藏", "");
        newer = Backend.publish(author, "新藏", "");
        // Both works go into the collector's collections, so the grid is expected to hold exactly
        // 2.
        for (String work : new String[] {older, newer}) {
            Backend.call("AddCollectionService", new JSONObject().put("userid", me).put("newsid", work));
        }
        // The owner is signed in, so the edit button is shown; anothersCollectionsCannotBeEdited
        // signs someone else in after this.
        signIn(me);
    }

    /** Opens the collections of a user as JumpTools.JumpToShowUserStore does, once n are shown. */
    private void open(String userid, int n) throws Exception {
        // setup() runs the activity through create, start and resume; the "userstore" extra names
        // whose collections are listed, which need not be the signed-in user.
        store = Robolectric.buildActivity(UserStoreActivity.class, new Intent().putExtra("userstore", userid)).setup().get();
        grid = ((PullToRefreshGridView) store.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Loading is asynchronous, so this blocks until the adapter exists and holds exactly n
        // cells.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n);
    }

    /**
     * Asks the adapter for a fresh view with no recycled one, so each call builds a new View; a
     * check made on one view is seen through a later call only if the adapter keeps it in its
     * data.
     */
    private View cell(int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Taps 编辑, selects the newest collection and taps 删除; answers the confirm. */
    private void selectNewestAndDelete() {
        View button = store.findViewById(R.id.btnRightText);
        button.performClick();
        assertEquals("取消", text(store, R.id.btnRightText));
        // In edit mode a tap selects the cell instead of opening the work.
        cell(0).performClick();
        assertTrue(((CheckBox) cell(0).findViewById(R.id.checkbDelete)).isChecked());
        assertEquals("删除", text(store, R.id.btnRightText));
        button.performClick();
        // The latest alert dialog is the confirm raised by the second tap on the same button,
        // which by then reads 删除.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除所选收藏吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so anything the positive button posted runs before the caller
        // waits for the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collectionsOpenTheirWork() throws Exception {
        open(me, 2);
        assertEquals("收藏", text(store, R.id.tvCenterTitle));
        assertEquals(View.GONE, cell(0).findViewById(R.id.checkbDelete).getVisibility());
        cell(0).performClick();
        // Outside edit mode a tap opens the work; cell 0 is the newer one, and next is expected to
        // read back the started activity and its news id.
        assertEquals("ShowPicsActivity " + newer, next(store, CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void selectedCollectionIsDeletedAfterTheConfirm() throws Exception {
        open(me, 2);
        selectNewestAndDelete();
        waitForToast("删除收藏成功");
        // After 删除收藏成功 (collection deleted) the list reloads to one cell and the button returns to
        // 编辑 (edit); the remaining cell is the older work.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("编辑", text(store, R.id.btnRightText));
        cell(0).performClick();
        assertEquals("ShowPicsActivity " + older, next(store, CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void refusedDeleteTakesTheProgressAway() throws Exception {
        open(me, 2);
        // Removes the collection behind the activity's back, so the grid still shows it but the
        // delete is refused with 没有找到这个收藏 (collection not found).
        Backend.call("DeleteCollectionService", new JSONObject().put("userid", me).put("newsid", newer));
        selectNewestAndDelete();
        waitForToast("没有找到这个收藏");
        // The progress dialog shown for the request has to be dismissed on a refusal too, not only
        // on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anothersCollectionsCannotBeEdited() throws Exception {
        // Signs in a new visitor in place of the collector; the collector's list still loads, but
        // without the edit button.
        signIn(Backend.register("访客"));
        open(me, 2);
        assertEquals(View.GONE, store.findViewById(R.id.btnRightText).getVisibility());
    }
}
