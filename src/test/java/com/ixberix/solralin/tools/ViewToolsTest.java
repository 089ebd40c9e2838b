/*
 * Robolectric tests of two ViewTools helpers: getMoreFooterView, which inflates a load-more footer
 * on its first call and afterwards updates the footer passed back to it, and validateDataIsNull,
 * which toasts the name of an empty field.
 */
package com.ixberix.solralin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.htyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void footerIsMadeOnceAndFollowsItsState() {
        // State 2 hides the spinner and offers 点击加载更多 (tap to load more); 1 shows the spinner with
        // 正在加载... (loading); 4 reads 已全部加载 (all loaded).
        RelativeLayout footer = ViewTools.getMoreFooterView(context, 2, null);
        assertFooter(footer, View.GONE, "点击加载更多");
        // Passing the footer back returns that same object, so a list adds it once and then only
        // calls again with new states.
        assertSame(footer, ViewTools.getMoreFooterView(context, 1, footer));
        assertFooter(footer, View.VISIBLE, "正在加载...");
        ViewTools.getMoreFooterView(context, 4, footer);
        assertFooter(footer, View.GONE, "已全部加载");
        // Going from 4 back to 2 restores the prompt, so no state is final.
        ViewTools.getMoreFooterView(context, 2, footer);
        assertFooter(footer, View.GONE, "点击加载更多");
    }

    private static void assertFooter(RelativeLayout footer, int spinner, String text) {
        assertEquals(spinner, footer.findViewById(R.id.pbMoreFooter).getVisibility());
        assertEquals(text, ((TextView) footer.findViewById(R.id.tvMoreFooter)).getText().toString());
    }

    @Test
    public void anEmptyFieldIsReportedByName() {
        EditText field = new EditText(context);
        // true means the field is empty; the toast joins the given name with 不能为空 (cannot be
        // empty).
        assertTrue(ViewTools.validateDataIsNull(context, field, "密码"));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        field.setText("secret1");
        assertFalse(ViewTools.validateDataIsNull(context, field, "密码"));
    }
}
