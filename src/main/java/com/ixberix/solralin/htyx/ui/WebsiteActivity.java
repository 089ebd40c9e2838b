/*
 * Shows a web page in a WebView with a title bar, back, forward and refresh buttons, and loading
 * and reload overlays. initData reads the page name and URL from the intent, and initView binds
 * the views, sets the title and configures the WebView. onCreate wires the listeners and starts
 * loading websiteURL. The WebViewClient keeps every link inside this view, hides the loading
 * overlay when a page finishes and shows the reload overlay on an error. Leaving by the back key
 * or the left button finishes this screen, first opening the main screen when MainTabActivity is
 * not reported as started.
 */
package com.ixberix.solralin.htyx.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.htyx.R;

/**
 * 网页浏览
 * 
 */
public class WebsiteActivity extends BaseActivity {

	public String websiteName;
	public String websiteURL;
	public int mType;

	private Button btnLeft;
	private WebView webViewShanxi;
	private RelativeLayout reLayoutReload, reLayoutLoading;

	private ImageButton imageButtonback, imageButtongo, imageButtonrefresh;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When UtilTools.isAppStart does not report MainTabActivity, the main screen is opened
		// before finishing. The event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UtilTools.isAppStart(aContext, MainTabActivity.class.getName())) {
				aContext.finish();
			} else {
				JumpTools.JumpToMain(aContext);
				aContext.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The view fields used below are assigned only in initView, and websiteURL only in
		// initData, so both must have run before the listeners are set here.
		super.onCreate(savedInstanceState);

		// Uses the same exit rule as the back key in onKeyDown.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilTools.isAppStart(aContext,
						MainTabActivity.class.getName())) {
					aContext.finish();
				} else {
					JumpTools.JumpToMain(aContext);
					aContext.finish();
				}
			}
		});
		webViewShanxi.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading overlay is hidden only here, and only the reload overlay's click
				// handler shows it again.
				reLayoutLoading.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Adds no handling of its own; the decision is left to the default WebViewClient
				// implementation.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The reload overlay stays visible until the user taps it.
				reLayoutReload.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		webViewShanxi.loadUrl(websiteURL);

		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				reLayoutReload.setVisibility(View.GONE);
				try {
					// Reloads the starting websiteURL, not the page that failed.
					webViewShanxi.loadUrl(websiteURL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		imageButtonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewShanxi.goBack();
			}
		});
		imageButtongo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewShanxi.goForward();
			}
		});
		imageButtonrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewShanxi.reload();
			}
		});

	}

	@Override
	protected void initData() {

		// Both extras must be present, because a missing one makes toString throw. initView later
		// reads websiteName for the title.
		websiteName = getIntent().getSerializableExtra(
				CommonData.INTENT_WEBSITE_NAME).toString();
		websiteURL = getIntent().getSerializableExtra(
				CommonData.INTENT_WEBSITE_URL).toString();

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_website);
		((TextView) findViewById(R.id.tvCenterTitle)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvCenterTitle)).setText(websiteName);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
		webViewShanxi = (WebView) findViewById(R.id.webViewShanxi);
		imageButtonback = (ImageButton) findViewById(R.id.imageButtonback);
		imageButtongo = (ImageButton) findViewById(R.id.imageButtongo);
		imageButtonrefresh = (ImageButton) findViewById(R.id.imageButtonrefresh);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
		reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);

		webViewShanxi.getSettings().setUseWideViewPort(true);
		webViewShanxi.getSettings().setUseWideViewPort(true);
		webViewShanxi.getSettings().setJavaScriptEnabled(true);
		webViewShanxi.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webViewShanxi.getSettings().setAllowFileAccess(true);
		webViewShanxi.getSettings().setSupportZoom(true);
		webViewShanxi.getSettings().setBuiltInZoomControls(true);
		webViewShanxi.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// Cached content is used whenever it exists, even if stale; the network is used only when
		// nothing is cached.
		webViewShanxi.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webViewShanxi.getSettings().setDomStorageEnabled(true); // 打开本地存储供JS调用
		webViewShanxi.getSettings().setDatabaseEnabled(true);
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}
}
