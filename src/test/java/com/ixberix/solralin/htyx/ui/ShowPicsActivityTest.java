/*
 * Opens a work's picture screen from its author's centre and checks its title, summary and
 * per-picture captions, and that an unknown work id is reported with a toast.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.view.CustomHorizontalScrollView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPicsActivityTest {
    @Rule public final TestRule backend = Backend.session();

    @Test
    public void worksPictureTapShowsThatWork() throws Exception {
        String author = Backend.register("拍客");
        // Two picture URLs joined by {$}; the captions {$}南门{$}北门{$} give 南门 to the first picture
        // and 北门 to the second.
        String pics = Backend.url() + "files/a_40x30.jpg{$}" + Backend.url() + "files/b_40x30.jpg";
        Backend.call("AddUploadnewsService", new JSONObject().put("userid", author).put("title", "城墙")
                .put("summary", "傍晚的城墙").put("picurl", pics).put("picsummary", "{$}南门{$}北门{$}"));

        Intent toCentre = new Intent().putExtra(CommonData.INTENT_USER_ID, author);
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, toCentre).setup().get();
        GridView works = centre.findViewById(R.id.pull_refresh_grid);
        // The author's works load asynchronously, and the one work must appear before its cell is
        // clicked.
        Backend.waitFor(() -> works.getAdapter().getCount() == 1);
        // Clicking the freshly built cell starts ShowPicsActivity, whose intent is then used to
        // build it.
        works.getAdapter().getView(0, null, works).performClick();

        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());
        ShowPicsActivity show = Robolectric.buildActivity(ShowPicsActivity.class, intent).setup().get();
        TextView title = show.findViewById(R.id.tvCenterTitle);
        Backend.waitFor(() -> "城墙".equals(title.getText().toString()));
        assertEquals("傍晚的城墙", ((TextView) show.findViewById(R.id.tvSummary)).getText().toString());
        TextView caption = show.findViewById(R.id.tvPicSummary);
        assertEquals("南门", caption.getText().toString());

        CustomHorizontalScrollView strip = show.findViewById(R.id.hsvPics);
        // The strip holds one child per picture, and tapping the second switches the caption to
        // that picture's own.
        assertEquals(2, strip.mHorLinearLayout.getChildCount());
        strip.mHorLinearLayout.getChildAt(1).performClick();
        assertEquals("北门", caption.getText().toString());
    }

    @Test
    public void unknownWorkSaysSo() throws Exception {
        // A news id the backend has no work for.
        Intent intent = new Intent().putExtra(CommonData.INTENT_NEWS_ID, "999999");
        Robolectric.buildActivity(ShowPicsActivity.class, intent).setup();
        Backend.waitForToast("作品不存在");
    }
}
