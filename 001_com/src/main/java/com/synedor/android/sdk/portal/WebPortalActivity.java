/*
 * Full-screen activity showing one WebView that loads the BASE_URL extra, with JavaScript enabled
 * and a SYNEDORWebPortalInterface registered so the page can call into the app. Load errors show a
 * short toast, and page progress drives the window progress bar.
 */
package com.synedor.android.sdk.portal;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

// This class is an Activity that hosts a full WebView for SYNEDOR applications.
public class WebPortalActivity extends Activity {
    private WebView setupWebView(String baseUrl) {
        // Shows a toast when a page fails to load and reports loading progress
        final Activity activity = this;
        WebViewClient client = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        };
        final WebChromeClient chromeClient = new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100 while the window progress bar runs from 0 to
                // 10000, so 50 becomes 5000.
                activity.setProgress(progress * 100);
            }
        };

        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(client);
        // Pages reach the bridge as window.UnityInterface, and the bridge gets this activity as
        // its context, which the close message casts to Activity in order to finish it.
        webView.addJavascriptInterface(new SYNEDORWebPortalInterface(this, webView), "UnityInterface");
        webView.loadUrl(baseUrl);

        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getExtras() expects the launching intent to carry extras, as the launches from
        // SYNEDORPortal do with BASE_URL.
        layout.addView(this.setupWebView(getIntent().getExtras().getString("BASE_URL")));

        // Set layout as main view of Activity
        setContentView(layout);
    }
}
