/*
 * Shows an app's privacy policy in a WebView inside the compliance flow. start() passes the info
 * id. onCreate calls loadPrivacyInfo to resolve the app id and a policy URL, falling back to a
 * configured backup URL, and only then builds the WebView; it finishes at once when no entry
 * exists. The WebView client lets only http and https navigations load inside the page. The close
 * button and the back key report the same close event.
 */
package com.ss.android.downloadlib.addownload.compliance;

import app.download.controller.support.config.AppInfoData.AppInfoEntry;
import app.download.controller.ExceptionReporter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fdsed.tizdzz.R;
import com.ss.android.socialbase.appdownloader.AppInstallUtils;

/**
 * 合规弹窗中，应用隐私政策页
 */
public class AppPrivacyPolicyActivity extends Activity {
    private long infoId;
    private long appId;
    /**
     * Holds either the entry's policyUrl or, when that is empty, the backup URL from settings.
     */
    private String privacyUrl;

    private ImageView backButton;
    private WebView privacyWebView;

    public static void start(Activity activity, long infoId) {
        Intent intent = new Intent(activity, AppPrivacyPolicyActivity.class);
        intent.putExtra("app_info_id", infoId);
        activity.startActivity(intent);
    }

    /**
     * Removes these three named JavaScript interfaces from the WebView. Any throwable is swallowed
     * so the page still loads.
     */
    private void disableJsInterfaces(WebView webView) {
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {}
    }

    /**
     * 读取app信息及隐私政策地址
     */
    private boolean loadPrivacyInfo() {
        infoId = getIntent().getLongExtra("app_info_id", 0);
        AppInfoEntry info = AppInfoManager.getInstance().findAppInfo(infoId);
        if (info == null) {
            return false;
        }
        appId = info.appId;
        privacyUrl = info.policyUrl;
        // TextUtils.isEmpty covers both null and "", so either case uses the
        // "ad_privacy_backup_url" setting, with the built-in address used when the setting is
        // absent.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = ExceptionReporter.getSettings().optString("ad_privacy_backup_url",
                    "https://cdn.example/obj/privacy-site/personal-privacy-page.html");
        }
        return true;
    }

    private void initWebView() {
        backButton = findViewById(R.id.iv_privacy_back);
        privacyWebView = findViewById(R.id.privacy_webview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventTracker.sendEvent("lp_app_privacy_click_close", appId);
                finish();
            }
        });

        WebSettings webSettings = privacyWebView.getSettings();
        webSettings.setDefaultFontSize(16);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from Lollipop onward, so older devices keep the platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);

        privacyWebView.setWebViewClient(new WebViewClient() {
            // A URI without a scheme gives null, which matches neither string and so counts as not
            // http.
            private boolean isNotHttp(Uri uri) {
                String scheme = uri.getScheme();
                return !"http".equals(scheme) && !"https".equals(scheme);
            }

            // Returning true stops the WebView from loading the URL, so non-web schemes are not
            // opened in the page while http and https load normally. Both overloads apply the same
            // check, so either platform callback behaves alike.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return isNotHttp(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return isNotHttp(Uri.parse(url));
            }
        });

        // Runs before loadUrl, so the interfaces are already removed when the page's scripts run.
        disableJsInterfaces(privacyWebView);
        privacyWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        privacyWebView.loadUrl(privacyUrl);
    }

    /**
     * 返回时上报埋点
     */
    @Override
    public void onBackPressed() {
        AppEventTracker.sendEvent("lp_app_privacy_click_close", appId);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_privacy_policy);
        // loadPrivacyInfo must run first, because initWebView loads privacyUrl and its listener
        // reports appId.
        if (loadPrivacyInfo()) {
            initWebView();
        } else {
            AppInstallUtils.finishActivity(this);
        }
    }
}
