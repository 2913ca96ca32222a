/*
 * Shows a page in an embedded WebView, with its title in the toolbar. newLoadUrlActivity packs the
 * url, title and a refresh flag into the intent. onCreate sets the layout and toolbar, then init()
 * reads the url and title, sets up the WebView and loads the page. Back presses walk the WebView
 * history first and leave the activity only when there is no page to go back to.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.network.service.AccountApiService;
import com.b2w.droidwork.network.service.CustomerApiService;

public class WebViewActivity extends BaseActionBarActivity {
	/**
	 * Static, and set by newLoadUrlActivity to the application context rather than the calling
	 * activity.
	 */
	protected static Context mContext;
	private WebView mWebView;

	protected ProgressBar mProgressBar;

	protected AccountApiService mAccountApiService;
	protected CustomerApiService mCustomerApiService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initToolbar();
		init();
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
		mToolbar.setNavigationIcon(R.drawable.ic_back);
	}

	@Override
	public void onBackPressed() {
		// mWebView is assigned during onCreate through init, so it is set before any back press.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public static Intent newLoadUrlActivity(Context context, String title, String url) {
		mContext = context.getApplicationContext();

		Intent it = new Intent(context, WebViewActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", title);
		// "hasRefreshIcon" is not read anywhere in this class.
		it.putExtra("hasRefreshIcon", true);
		return it;
	}

	private void init() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Starts hidden, and nothing in this class shows it again.
		mProgressBar.setVisibility(View.GONE);

		mAccountApiService = new AccountApiService(this);
		mCustomerApiService = new CustomerApiService(this);

		Intent intent = this.getIntent();
		// Requires extras. Intents from newLoadUrlActivity always carry both "url" and "title".
		Bundle bundle = intent.getExtras();

		String urlApi = bundle.getString("url");
		String title = bundle.getString("title");

		getSupportActionBar().setTitle(title);

		// Must run before loadUrl, since this is where mWebView is assigned.
		initWebView();

		mWebView.loadUrl(urlApi);

	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView);
		// All settings are applied before the first load. Wide viewport with overview mode lays
		// the page out at its declared width, then zooms out to fit the screen. LOAD_NO_CACHE
		// makes every load fetch from the network.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}
}
