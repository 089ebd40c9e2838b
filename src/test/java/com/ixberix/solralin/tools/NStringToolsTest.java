/*
 * Robolectric tests of the string helpers that split the server's "{$}"-separated lists and read
 * an image size from a file name. getPicUrls pairs titles, urls and descriptions by position into
 * BaseBean JSON objects; nSplit drops every empty piece, while splitSpace drops only the outer
 * ones and keeps an empty piece between two separators.
 */
package com.ixberix.solralin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixberix.solralin.base.BaseBean;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the app's own Application class is not created for these
 * string tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NStringToolsTest {

    @Test
    public void picturesKeepTheirTitlesAndDescriptionsByPosition() throws Exception {
        // The url list has leading, trailing and doubled separators; the empty middle title
        // still belongs to the second picture.
        List<BaseBean> pics = UtilTools.getPicUrls("{$}t1{$}{$}t3{$}",
                "{$}u1.jpg{$}{$}u2.jpg{$}u3.jpg{$}", "d1{$}d2{$}d3");
        // Three pictures from the three non-empty urls; titles split with the inner empty piece
        // kept, so t1, "" and t3 line up with u1, u2 and u3.
        assertEquals(3, pics.size());
        JSONObject second = pics.get(1).getJsonObject();
        assertEquals("u2.jpg", second.getString("url"));
        assertEquals("", second.getString("title"));
        assertEquals("d2", second.getString("description"));
        assertEquals("t3", pics.get(2).getJsonObject().getString("title"));
    }

    @Test
    public void splittingTakesTheSeparatorLiterallyAndCopesWithNothing() {
        // The separator is matched as text, not as a regular expression: "a.b" stays whole, and
        // "{$}" splits although its characters mean something in a regex.
        assertEquals(Arrays.asList("a.b", "c"), NStringTools.nSplit("a.b{$}c", "{$}"));
        assertEquals(Arrays.asList("a", "", "c"), NStringTools.splitSpace("{$}a{$}{$}c{$}", "{$}"));
        // ",1,,22," gives just 1 and 22: leading, trailing and doubled separators all leave
        // nothing behind.
        assertEquals(Arrays.asList("1", "22"), NStringTools.nSplit(",1,,22,", ","));
        // Null input gives null from both helpers, while an empty string gives an empty list.
        assertNull(UtilTools.getListUrls(null));
        assertNull(NStringTools.splitSpace(null, "{$}"));
        assertTrue(UtilTools.getListUrls(NStringTools.GetResultString(null, "")).isEmpty());
        assertTrue(NStringTools.splitSpace("", "{$}").isEmpty());
    }

    @Test
    public void imageSizeIsReadFromTheEndOfTheFileName() {
        // The size is the last WxH in the file name: p_640x480.jpg gives 640 and 480, while the
        // a_1x1 folder and the ?v=2 query are ignored.
        assertEquals(Arrays.asList(640, 480), NStringTools
                .getImageAttrFromUrl("http://photos.example/upload/a_1x1/p_640x480.jpg?v=2"));
        // A name with no size, or with a zero width, gives null rather than a list.
        assertNull(NStringTools.getImageAttrFromUrl("http://photos.example/upload/a_1x1/p.jpg"));
        assertNull(NStringTools.getImageAttrFromUrl("http://photos.example/upload/p_0x480.jpg"));
        assertNull(NStringTools.getImageAttrFromUrl(null));
    }
}
