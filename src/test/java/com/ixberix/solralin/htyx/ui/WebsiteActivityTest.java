/*
 * Robolectric tests of WebsiteActivity, started from the intent JumpTools.JumpToWebsite builds,
 * with its WebView driven through ShadowWebView. A shadow WebView loads nothing, so the tests push
 * history entries and call the client's callbacks by hand, then check the back, forward, refresh
 * and leave buttons and the loading and reload layers.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixberix.htyx.R;
import com.ixberix.solralin.common.JumpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest {

    private static WebsiteActivity open() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // The title and address travel in the intent; that intent is taken from the calling
        // activity's shadow and used to build WebsiteActivity.
        JumpTools.JumpToWebsite(from, "活动", "http://127.0.0.1/event.html");
        return Robolectric.buildActivity(WebsiteActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pageGoesBackForwardRefreshesAndLeavesToTheMainScreen() {
        WebsiteActivity page = open();
        WebView web = page.findViewById(R.id.webViewShanxi);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/event.html", shadow.getLastLoadedUrl());
        // The loading layer is expected hidden right after setup, before any client callback has
        // come.
        assertFalse(page.findViewById(R.id.reLayoutLoading).isShown());
        // ShadowWebView keeps its own history list, so both pages are pushed by hand to give back
        // and forward somewhere to go.
        shadow.pushEntryToHistory("http://127.0.0.1/event.html");
        // A link tap reaches the activity's client first; the new page is then recorded by the
        // test itself with pushEntryToHistory.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/rules.html");
        shadow.pushEntryToHistory("http://127.0.0.1/rules.html");
        assertEquals("http://127.0.0.1/rules.html", web.getUrl());

        page.findViewById(R.id.imageButtonback).performClick();
        assertEquals("http://127.0.0.1/event.html", web.getUrl());
        page.findViewById(R.id.imageButtongo).performClick();
        assertEquals("http://127.0.0.1/rules.html", web.getUrl());
        page.findViewById(R.id.imageButtonrefresh).performClick();
        // Exactly one reload, so the refresh button calls reload once per tap.
        assertEquals(1, shadow.getReloadInvocations());

        // Leaving does not return to the opener: the page finishes and starts MainTabActivity.
        page.findViewById(R.id.btnLeft).performClick();
        assertTrue(page.isFinishing());
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aFailedPageOffersAReloadWhoseSpinnerEndsWithThePage() {
        WebsiteActivity page = open();
        WebView web = page.findViewById(R.id.webViewShanxi);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error followed by onPageFinished for the same URL, as a failed load reports, after
        // which the reload layer is expected to be shown.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1/event.html");
        client.onPageFinished(web, "http://127.0.0.1/event.html");
        View reload = page.findViewById(R.id.reLayoutReload);
        assertTrue(reload.isShown());
        reload.performClick();
        // Tapping reload shows the loading layer, and the next onPageFinished hides it again.
        assertTrue(page.findViewById(R.id.reLayoutLoading).isShown());
        client.onPageFinished(web, "http://127.0.0.1/event.html");
        assertFalse(page.findViewById(R.id.reLayoutLoading).isShown());
    }
}
