/*
 * Shows a web page inside the app: the launching intent carries an Action whose link is loaded
 * into a WebView, plus an optional title for the title bar. onSettingUpView binds the views and
 * reads the extras first, because the title bar and web view setup both read the fields that step
 * fills. The WebViewClient keeps link navigation inside the same WebView and moves the
 * LoadingLayout through load start, finish and main-frame error.
 */
package com.braviria.ypdq.ui.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.bean.Action;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.ui.widget.TitleBar;

public class WebViewActivity extends BaseActivity {

    /**
     * Despite its name, the H5_URL key carries a serializable Action object, not a URL string;
     * TITLE carries a plain string.
     */
    public static final String H5_URL = "URL";
    public static final String TITLE = "TITLE";
    private WebView mWebView;
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private String mTitleStr;
    private Action mAction;

    @Override
    protected void onSettingUpView() {
        // Order matters: initTitleBar reads mTitleStr and initWebView reads mAction, and both are
        // only assigned in initViewAndData.
        initViewAndData();
        initTitleBar();
        initWebView();
    }

    private void initViewAndData() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        mAction = (Action) getIntent().getSerializableExtra(H5_URL);
        mTitleStr = getIntent().getStringExtra(TITLE);


    }

    private void initWebView() {
        // The intent must carry an Action under H5_URL, because mAction is dereferenced here with
        // no null check. The load starts before the settings and clients below are applied.
        mWebView.loadUrl(mAction.getLink_url());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {

        });
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setUseWideViewPort(true);
        // 自适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Status codes 4, 0 and 2 are LoadingLayout states set on start, finish and error.
                // Only an error on the main page sets state 2.
                WebViewActivity.this.mLoadingLayout.setStatus(4);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewActivity.this.mLoadingLayout.setStatus(0);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed subresources such as images or scripts are ignored, so one broken asset
                // does not replace a loaded page with the error state.
                if (request.isForMainFrame()) {
                    WebViewActivity.this.mLoadingLayout.setStatus(2);
                }
            }

        });
    }


    private void initTitleBar() {
        // A null or empty title extra falls back to a fixed default string.
        mTitleBar.setTitle(TextUtils.isEmpty(mTitleStr) ? "详情" : mTitleStr);

        mTitleBar.setLeftImageResource(R.drawable.back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    @Override
    protected void onPause() {
        mWebView.reload();
        super.onPause();
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_webview;
    }
}
