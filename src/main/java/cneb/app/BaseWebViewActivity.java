/*
 * Configures a WebView for H5 pages and loads URLs into it. A subclass calls initWebViewSetting
 * first, because it stores the view that loadH5 later loads into. Each map entry is exposed to
 * page scripts under its key. Clicked links are loaded back into the same WebView instead of being
 * handed to another app.
 */
package cneb.app;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cneb.app.utils.LogTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载 h5 页面的基类activity
 */
public class BaseWebViewActivity extends BaseActivity
{
    private static final String TAG = BaseWebViewActivity.class.getSimpleName();
    private WebView mWebView;


    /**
     * 配置WebView，并把 jsObjects 中的对象以各自的 key 暴露给页面的 js
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebViewSetting(WebView webView, HashMap<String, Object> jsObjects)
    {
        // Kept for loadH5, which has no view to load into until this has run.
        mWebView = webView;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 离线页面从 file:///android_asset 加载
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Each key becomes a global object name in page JavaScript. On API 17 and later, only
        // methods annotated with @JavascriptInterface are callable from the page.
        for (Map.Entry<String, Object> entry : jsObjects.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        webView.setWebViewClient(new WebViewClient() {
            // 点入的链接仍在本WebView内显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogTools.d(TAG, "加载Url...", url);
                // Loading the URL here and returning true keeps navigation inside this view.
                // Returning false would let the WebView load it by default instead.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }


    protected void loadH5(String url)
    {
        LogTools.d(TAG, "loadH5", url);
        mWebView.loadUrl(url);
    }
}
