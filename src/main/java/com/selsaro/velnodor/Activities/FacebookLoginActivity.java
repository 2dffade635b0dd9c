package com.selsaro.velnodor.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.selsaro.velnodor.network.InstantApi;

/**
 * Facebook's sign-in page in a web view. It ends at fbconnect://success with the access token in
 * the fragment, which goes back to the caller as "access_token"; leaving it any other way cancels.
 */
public class FacebookLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("fbconnect://success")) return false;
                String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
                if (token == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("access_token", token));
                }
                finish();
                return true;
            }
        });
        webView.loadUrl(InstantApi.FACEBOOK_SITE_LOGIN);
    }
}
