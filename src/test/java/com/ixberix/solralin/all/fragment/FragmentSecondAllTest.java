/*
 * Tests the discover tab's category, topic and gallery pages against the backend. page starts
 * MainTabActivity, taps rbTwo, idles the main looper and then uses FragmentFirstAllTest.page on
 * the second host fragment. open taps an item and asserts that ListCommonActivity starts, name
 * reads the HNewsClassBean carried in that intent, and color reads a banner dot's fill.
 * pullThenMore checks that a load-more step taken while a pull is pending neither adds rows nor
 * duplicates them.
 */
package com.ixberix.solralin.all.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondCategory;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondGallery;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondTopic;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.htyx.ui.ListCommonActivity;
import com.ixberix.solralin.htyx.ui.MainTabActivity;
import com.ixberix.solralin.htyx.ui.SearchActivity;
import com.ixberix.solralin.htyx.ui.ShowPicsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The discover tab: categories with their banners and search, topics, galleries. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSecondAllTest {
    @Rule public final TestRule backend = Backend.session();
    private MainTabActivity main;

    /** Opens the app, taps 发现 and answers the view of its page i. */
    private View page(int i, Class<?> type) {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.rbTwo).performClick();
        // Idling runs the work posted by the tab click before the second host fragment and its
        // view are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentFirstAllTest.page(main.getSupportFragmentManager().findFragmentById(R.id.fragement_second), i, type);
    }

    private static int color(View dot) {
        // The dot's background must be a GradientDrawable, and its fill color is what marks the
        // current dot.
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    /** Taps row or cell i; answers the class page that opens. */
    private Intent open(AdapterView<?> v, int i) {
        v.getAdapter().getView(i, null, v).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every caller of open gets this check: the item must start ListCommonActivity.
        assertEquals(ListCommonActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String name(Intent classPage) {
        return ((HNewsClassBean) classPage.getSerializableExtra("INTENT_NEWSCLASS")).getNewsclassname();
    }

    /**
     * Pulls, then takes a step that would ask for the next page before the pull's answer. Such a page would
     * fail here, so only the pull's answer sets the footer; it must leave n rows, not append them again.
     */
    private static void pullThenMore(View pull, Runnable more, AdapterView<?> list, int n) throws Exception {
        TextView footer = pull.findViewById(R.id.tvMoreFooter);
        // The footer is cleared first, so the wait below can only be met by text set after this
        // pull.
        footer.setText("");
        Backend.pullDown(pull);
        String service = CommonRequestUrl.GetNewsclassService;
        // The swap covers only more.run(). Any next-page request issued in that step goes to an
        // address that fails, and the finally block restores the service even if the step throws.
        CommonRequestUrl.GetNewsclassService = "http://127.0.0.1:9/x";
        try {
            more.run();
        } finally {
            CommonRequestUrl.GetNewsclassService = service;
        }
        Backend.waitFor(() -> "已全部加载".equals(footer.getText().toString()));
        // The footer text alone does not prove that rows were not appended twice, so the exact
        // count n is checked as well.
        assertEquals(n, list.getAdapter().getCount());
    }

    @Test
    public void categoryPageShowsBannersWithDotsCategoriesThatOpenTheirPageAndSearch() throws Exception {
        View category = page(0, FragmentSecondCategory.class);
        ViewGroup dots = category.findViewById(R.id.llIndicator);
        AdapterView<?> grid = category.findViewById(R.id.pull_refresh_grid);
        // Two dots go with two banners, and the grid holds 6 categories.
        Backend.waitFor(() -> dots.getChildCount() == 2 && grid.getAdapter().getCount() == 6);
        // The current dot is 0xFF333333 and the others are 0xFFCCCCCC. Moving the pager to item 1
        // must swap the two colors.
        assertEquals(0xFF333333, color(dots.getChildAt(0)));
        assertEquals(0xFFCCCCCC, color(dots.getChildAt(1)));
        ViewPager banner = category.findViewById(R.id.vpToppic);
        banner.setCurrentItem(1);
        assertEquals(0xFFCCCCCC, color(dots.getChildAt(0)));
        assertEquals(0xFF333333, color(dots.getChildAt(1)));
        // Swiping on keeps only the pages beside the shown one.
        for (int i = 2; i <= 6; i++) {
            banner.setCurrentItem(i);
        }
        // After setCurrentItem(6) the pager keeps 3 child views: the shown page and one page on
        // each side.
        assertEquals(3, banner.getChildCount());
        assertEquals("风光", name(open(grid, 1)));
        category.findViewById(R.id.rlSearch).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerOpensTheNewestWorkOfItsCategory() throws Exception {
        String work = Backend.publish(Backend.register("风光客"), "云海", "2");
        ViewGroup pager = page(0, FragmentSecondCategory.class).findViewById(R.id.vpToppic);
        // Banner images load asynchronously, so the test waits for the view tagged ivPic1 before
        // clicking it.
        Backend.waitFor(() -> pager.findViewWithTag("ivPic1") != null);
        pager.findViewWithTag("ivPic1").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(work, intent.getStringExtra(CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void topicPageShowsBannersAndTopicsThatAPullReplacesThoughTheFingerLiftsAtItsEnd() throws Exception {
        View topic = page(1, FragmentSecondTopic.class);
        ViewGroup dots = topic.findViewById(R.id.llIndicator);
        ListView topics = topic.findViewById(R.id.mListView);
        // The list counts one item beyond the three topics, hence 3 + 1.
        Backend.waitFor(() -> dots.getChildCount() == 2 && topics.getAdapter().getCount() == 3 + 1);
        assertEquals("我的城市", name(open(topics, 1)));

        // All 3 topics are in; a lift at the end while a pull is pending asks for no page.
        assertEquals("已全部加载", ((TextView) topic.findViewById(R.id.tvMoreFooter)).getText().toString());
        PullToRefreshScrollView pull = topic.findViewById(R.id.pullRefreshScrollview);
        ScrollView scroll = pull.getRefreshableView();
        pullThenMore(pull, () -> {
            // Scrolling to the content's full height puts the scroll view at its end before the
            // drag.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            Backend.dragUp(scroll);
        }, topics, 3 + 1);
    }

    @Test
    public void galleryPageShowsGalleriesWithTheirOwnerThatOpenTheirPage() throws Exception {
        // A phone in use is in touch mode: the list's top row is not skipped for a selectable one.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        View gallery = page(2, FragmentSecondGallery.class);
        PullToRefreshListView pull = gallery.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Two galleries plus two extra adapter items give a count of 4.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
        // A tap on the footer while a pull is pending asks for no page.
        pullThenMore(pull, () -> Backend.row(list, 2).performClick(), list, 2 + 2);
        // Raw adapter index 2 is a gallery row here, unlike Backend.row's index 2 used just above.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("色彩影廊", ((TextView) row.findViewById(R.id.tvClassName)).getText().toString());
        assertEquals("瀚图影像", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        Intent classPage = open(list, 2);
        assertEquals("色彩影廊", name(classPage));
        // The default is 0, so 1 proves that the gallery flag was put into the intent.
        assertEquals(1, classPage.getIntExtra("INTENT_NEWSCLASSGALLERY", 0));
    }
}
