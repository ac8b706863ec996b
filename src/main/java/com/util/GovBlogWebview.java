/*
 * Compound view that inflates a layout holding a colour progress bar and a WebView. It sets the
 * WebView up for zoomable, screen-fitted pages with JavaScript and DOM storage, and feeds load
 * progress into the bar. Both constructors run initWebView, which must finish before setIsNew,
 * because setIsNew looks up the bottom-bar buttons inside the inflated layout. When isNew is "1",
 * back, forward and reload/stop buttons are shown, and the isLoading flag is shared between the
 * reload handler and onPageFinished so that one button switches between stop and refresh. Callers
 * load pages with startLoadUrl or reach the WebView through getWebView.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priledor.ColorProgressBar;
import com.lorrazo.NZHGD.GZ.R;

@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
public class GovBlogWebview extends LinearLayout {

    /** 加载进度条 */
    private ColorProgressBar mColorProgressBar;

    /** 显示网页的载体 */
    private WebView mWebView;

    /** 为"1"时显示后退、前进和刷新按钮 */
    private String isNew = null;

    // Root of the inflated webview_layout; the progress bar, WebView and bottom-bar buttons are
    // all found through it.
    private RelativeLayout layout;

    Context mContext;

    // Starts true because the first page is taken to be loading; the reload button reads it to
    // choose between stop and reload, and onPageFinished clears it in bottom-bar mode.
    private boolean isLoading = true;

    public GovBlogWebview(Context context) {
        super(context);
        mContext = context;
        initWebView();
    }

    public GovBlogWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();

    }

    // Any value other than "1", compared case-insensitively, hides the bottom bar, and so does
    // null. Calling it again with "1" replaces the three click listeners rather than stacking new
    // ones.
    public void setIsNew(String isNew) {
        this.isNew = isNew;
        if (this.isNew != null && this.isNew.equalsIgnoreCase("1")) {
            // 刷新箭头显示
            this.layout.findViewById(R.id.webview_bottom).setVisibility(
                    View.VISIBLE);
            // 加载网页
            this.layout.findViewById(R.id.webview_reload).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While loading, a tap stops the page and shows the refresh icon;
                            // otherwise it reloads and shows the stop icon, so the icon shows what
                            // the next tap will do.
                            if (isLoading) {
                                isLoading = false;
                                findViewById(R.id.webview_reload)
                                        .setBackgroundResource(
                                                R.drawable.btn_refurbish);
                                mWebView.stopLoading();
                            } else {
                                isLoading = true;
                                findViewById(R.id.webview_reload)
                                        .setBackgroundResource(
                                                R.drawable.btn_stop);
                                mWebView.reload();
                            }
                        }
                    });
            // 返回上一页
            this.layout.findViewById(R.id.webview_pre).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Acts only when history allows it, then marks the page as loading so
                            // the reload button shows stop until onPageFinished resets it.
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                                isLoading = true;
                                layout.findViewById(R.id.webview_reload)
                                        .setBackgroundResource(
                                                R.drawable.btn_stop);
                            }

                        }
                    });
            // 前进下一页
            this.layout.findViewById(R.id.webview_next).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same pattern as back: with no forward history the tap does nothing
                            // and the icon stays as it is.
                            if (mWebView.canGoForward()) {
                                mWebView.goForward();
                                isLoading = true;
                                layout.findViewById(R.id.webview_reload)
                                        .setBackgroundResource(
                                                R.drawable.btn_stop);
                            }
                        }
                    });
        } else {
            this.layout.findViewById(R.id.webview_bottom).setVisibility(
                    View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.webview_layout, null);
        this.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mColorProgressBar = (ColorProgressBar) layout
                .findViewById(R.id.progress_bar_appsinfo);
        mWebView = (WebView) layout.findViewById(R.id.webview_appsinfo);
        // Starts at 25 percent scale; with a wide viewport and overview mode, pages open fitted to
        // the screen width and can be zoomed in with the built-in controls.
        mWebView.setInitialScale(25);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDomStorageEnabled(true);

        try {
            // On API 11 and above the WebView is switched to software rendering; any exception
            // from the version check or the call is printed and ignored, which leaves the default
            // layer type.
            if (Utils.getAndroidSDKVersion() >= 11) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            // newProgress runs from 0 to 100 and is passed straight to the bar without scaling.
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载进度只显示颜色，无数字
                mColorProgressBar.setProgress(newProgress);

            }
        });

        // 如果不设置WebViewClient，请求会跳转系统浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            // 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载,如果应用程序接管,则返回true,不接管则返回false
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    final String url) {
                // The superclass returns false, so the WebView loads the redirected URL itself
                // instead of handing it off.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 当一页载入结束后会被调用,
            public void onPageFinished(WebView view, String url) {

                // Only in bottom-bar mode: back and forward are enabled and given icons that match
                // the history. After the first page, for example, canGoBack is false, so back is
                // greyed out and disabled. Then isLoading is cleared and the reload button shows
                // the refresh icon.
                if (isNew != null && isNew.equalsIgnoreCase("1")) {
                    // 如果当前界面不支持back功能，将button设置为灰色不可操作
                    if (mWebView.canGoBack()) {
                        findViewById(R.id.webview_pre).setEnabled(true);
                        findViewById(R.id.webview_pre).setBackgroundResource(
                                R.drawable.the_last);
                    } else {
                        findViewById(R.id.webview_pre).setEnabled(false);
                        findViewById(R.id.webview_pre).setBackgroundResource(
                                R.drawable.the_last_no);
                    }

                    if (mWebView.canGoForward()) {
                        findViewById(R.id.webview_next).setEnabled(true);
                        findViewById(R.id.webview_next).setBackgroundResource(
                                R.drawable.the_next);
                    } else {
                        findViewById(R.id.webview_next).setEnabled(false);
                        findViewById(R.id.webview_next).setBackgroundResource(
                                R.drawable.the_next_no);
                    }
                    isLoading = false;
                    findViewById(R.id.webview_reload).setBackgroundResource(
                            R.drawable.btn_refurbish);
                }
                super.onPageFinished(view, url);
            }
        });

    }

    public void startLoadUrl(String url) {
        // mWebView is null only if the inflated layout has no webview_appsinfo view; in that case
        // the call is ignored.
        if(mWebView != null){
            mWebView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        // The conditional gives the same result as returning the field directly, so a null is
        // passed on to the caller unchanged.
        return mWebView != null ? mWebView : null;
    }
}
