/*
 * Shows a web page whose URL and optional toolbar title come from the launching Intent's
 * "html_key" and "title_key" extras. onLoadContent builds the WebView and a hidden full-screen
 * container in code, adds both to the layout's frame and sets the page settings. initData then
 * starts the load and attaches both clients, and it and the lifecycle methods assume onLoadContent
 * has already set webView and webStateLayout. CommonWebViewClient drives webStateLayout: a
 * finished page shows content and lifts the image block, and an error shows the error view, whose
 * action resets and reloads. Pause and resume are passed on to the WebView, and onDestroy tears it
 * down through releaseWebView.
 */
package com.tellalix.thermometer.module;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseViewActivity;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.state_layout.DefaultViewSwitchAnimProvider;
import com.tellalix.thermometer.view.state_layout.StateLayout;

/**
 * 公共WebView页面
 */
public class CommonWebViewActivity extends BaseViewActivity {

    /**
     * Set in onLoadContent and nulled by releaseWebView; onResume, onPause and onKeyDown use it
     * with no null check, so they rely on it still being set.
     */
    private WebView webView;
    private FrameLayout webContainer;
    private String url;

    private ProgressBar progressBar;
    /**
     * Non-null exactly while a full-screen view is shown; isCustomViewShowing tests this and
     * onHideCustomView clears it.
     */
    private View customView;
    private FrameLayout customViewContainer;
    /**
     * Used by onHideCustomView to tell the WebView its full-screen view is gone, so it must be set
     * whenever customView is.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Kept in a field so that hideCustomView can call onHideCustomView on the same client the
     * WebView uses.
     */
    private CustomWebChromeClient chromeClient;

    private StateLayout webStateLayout;


    @Override
    protected void preInit() {

    }

    @Override
    public int getInnerLayoutId() {

        return R.layout.activity_common_webview;
    }

    @Override
    public void onLoadContent() {
        // Starts blank; initData replaces it only when a non-empty "title_key" extra is present.
        setToolbarTitle("");
        webStateLayout = (StateLayout) findViewById(R.id.state_layout);
        webStateLayout.setViewSwitchAnimProvider(new DefaultViewSwitchAnimProvider());

        webContainer = (FrameLayout) findViewById(R.id.frame_layout);

        // Created in code rather than inflated so it can be removed from its parent and destroyed
        // in releaseWebView.
        webView = new WebView(this);
        webView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        webContainer.addView(webView);

        // Added after the WebView, so it is drawn above it in the FrameLayout, and stays GONE
        // until a full-screen view goes in.
        customViewContainer = new FrameLayout(this);
        customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customViewContainer.setVisibility(View.GONE);
        webContainer.addView(customViewContainer);


        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 页面加载完成前先不加载网络图片
        webSettings.setBlockNetworkImage(true);
        // 关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 缓存
        webSettings.setAppCacheEnabled(true);
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置缩放
        webSettings.setSupportZoom(false);

        // With this on, a page's request for a new window goes to the WebChromeClient rather than
        // opening in place.
        webSettings.setSupportMultipleWindows(true);

        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置地理位置
        webSettings.setGeolocationDatabasePath("/data/data/com.tellalix.thermometer/databases/");

        // Takes focus even in touch mode, so key input can reach the page.
        webView.requestFocusFromTouch();

        webStateLayout.reset();
    }

    @Override
    public void initData() {
        // With a missing or empty extra, nothing is loaded and the state layout stays as reset in
        // onLoadContent.
        url = getIntent().getStringExtra("html_key");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        String title  = getIntent().getStringExtra("title_key");
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }

        // Retry from the error view: the layout is reset before the reload, so the error view
        // clears until onPageFinished or onReceivedError fires again.
        webStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webStateLayout.reset();
                webView.reload();
            }
        });

        chromeClient = new CustomWebChromeClient();

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new CommonWebViewClient());
    }

    public class CommonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default result is false, so the WebView loads every navigation itself instead of
            // handing it off.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            LogUtils.error("Tag","加载成功!");
            showContent();
            // Undoes the block set in onLoadContent, so network images load only after the page
            // itself has finished.
            webView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            LogUtils.error("Tag","加载失败!");
            // Shows webStateLayout's error view, whose action reloads. onPageFinished may still fire
            // afterwards and call showContent.
            webStateLayout.showError(ResourceUtils.getString(R.string.string_comm_error));
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {

        private View defaultVideoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        /**
         * Does nothing when no full-screen view is shown; otherwise it forces portrait, removes
         * and drops the view, hides the container, notifies the WebView and shows the WebView
         * again.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null)
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused on later calls, with no parent, so only one
            // instance exists per client.
            if (defaultVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(CommonWebViewActivity.this);
                defaultVideoProgressView =
                        inflater.inflate(R.layout.video_loading_progress, null);
            }
            return defaultVideoProgressView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the WebView outlives the base class teardown.
        releaseWebView();
    }

    /**
     * 清空webview状态及资源
     */
    public void releaseWebView() {
        if (webView != null) {
            customViewContainer.removeAllViews();
            // Blank page before stopLoading, so the old page's content and scripts stop before the
            // clients are detached.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            // Nulled so a second call skips the WebView block; only webStateLayout is touched
            // again.
            webView = null;
        }
        // Runs even when webView is already null; webStateLayout must have been set by
        // onLoadContent.
        webStateLayout.removeAllViews();


    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
        // Portrait is set again even when onHideCustomView returned early because no custom view
        // was shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // A landscape request is kept; any other requested orientation is reset to portrait on
        // every resume.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers acts on all WebViews in the process, not just this one, and onResume's
        // resumeTimers undoes it.
        webView.pauseTimers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen view and consumes the key; otherwise the page is blanked
        // and the activity is finished through ActivityStack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isCustomViewShowing()) {
                hideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            ActivityStack.getInstance().finishActivity(this);
        }
        return false;
    }


}
