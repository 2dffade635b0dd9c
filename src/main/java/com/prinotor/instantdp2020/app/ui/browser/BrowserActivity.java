/*
 * Shows a web page in a WebView, taking the page title and URL from intent extras that must be
 * present. A chrome client drives the progress bar. A view client turns load errors into a dialog
 * whose Retry button reloads the same URL. The page loads only when a network is available;
 * otherwise a toast appears and the screen closes. The up button, the back key and onDestroy
 * handle navigation and WebView cleanup.
 */
package com.prinotor.instantdp2020.app.ui.browser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import com.selsaro.velnodor.R;

import kotlin.jvm.internal.Intrinsics;

import network.NetworkUtils;

import android.widget.Toast;

public final class BrowserActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read through getWebView, which throws while this is still null.
     */
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Throws an uninitialized-property exception when unset, so the return null is never reached.
     */
    public final ProgressBar getProgressBar() {
        if (progressBar != null) {
            return progressBar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
        return null;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(progressBar, "<set-?>");
        this.progressBar = progressBar;
    }

    public final WebView getWebView() {
        if (webView != null) {
            return webView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        return null;
    }

    public final void setWebView(WebView webView) {
        Intrinsics.checkNotNullParameter(webView, "<set-?>");
        this.webView = webView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setProgressBar(findViewById(R.id.progressBar));
        setWebView(findViewById(R.id.webView));
        Bundle extras = getIntent().getExtras();
        // A launch without extras fails this null check with an exception.
        Intrinsics.checkNotNull(extras);
        String title = extras.getString("title");
        // url is final so the retry listener can capture it. A missing url extra fails the null
        // check when the page is loaded or retried.
        final String url = extras.getString("url");
        // A missing action bar makes the null check throw, and the exception is only printed, so
        // the page still loads, just without an up button or title.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            Intrinsics.checkNotNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // JavaScript is enabled. Overview mode combined with a wide viewport zooms wide pages out
        // to fit the screen width.
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().getSettings().setLoadWithOverviewMode(true);
        getWebView().getSettings().setUseWideViewPort(true);
        getWebView().setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int mProgress) {
                Intrinsics.checkNotNullParameter(view, "view");
                // The animated setProgress overload exists only from API 24 (N) onward. Older
                // versions use the plain setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getProgressBar().setProgress(mProgress, true);
                } else {
                    getProgressBar().setProgress(mProgress);
                }
                // The bar hides at 100 and shows again for any lower value, so it reappears when a
                // new load starts.
                if (mProgress == 100) {
                    getProgressBar().setVisibility(View.INVISIBLE);
                } else {
                    getProgressBar().setVisibility(View.VISIBLE);
                }
            }
        });
        getWebView().setWebViewClient(new WebViewClient() {
            // This is the older callback that takes an int error code. Every failing load opens a
            // new dialog, and Retry reloads the original url rather than failingUrl.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(description, "description");
                Intrinsics.checkNotNullParameter(failingUrl, "failingUrl");
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                builder.setTitle("Error");
                builder.setMessage(description);
                builder.setCancelable(true).setPositiveButton("Retry", (dialog, which) -> {
                    WebView retryView = getWebView();
                    Intrinsics.checkNotNull(url);
                    retryView.loadUrl(url);
                    dialog.dismiss();
                });
                Dialog dialog = builder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
                dialog.show();
            }
        });
        if (NetworkUtils.isNetworkAvailable(this)) {
            WebView view = getWebView();
            Intrinsics.checkNotNull(url);
            view.loadUrl(url);
            return;
        }
        // Without a network nothing is loaded: the toast is shown and the activity finishes at
        // once.
        Toast.makeText(this, R.string.toast_message_no_internet, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The up button closes the screen with RESULT_CANCELED and an empty intent. Every other item
     * goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass call, which releases its resources.
        getWebView().destroy();
    }

    /**
     * Back first steps through the WebView's history. Only when there is no earlier page does the
     * default back handling close the activity.
     */
    public void onBackPressed() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
