/*
 * Onboarding screen that asks the user to accept the terms. Accepting stores the onboarding flag
 * as true in preferences, closes this screen and opens the home screen. Tapping the terms text
 * opens the terms URL in BrowserActivity with a title, leaving this screen open.
 */
package com.prinotor.instantdp2020.app.ui.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.app.ui.browser.BrowserActivity;
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity;

import app.common.BaseActivity;
import app.common.PrefsHelper;
import app.common.StatusBarUtil;

public final class TermsIntroActivity extends BaseActivity {

    public final void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.button_accept:
                PrefsHelper.instance.putBoolean("onboarding", true);
                // finish only marks the activity for closing, so the home intent built after it
                // still starts.
                finish();
                intent = new Intent(this, NewHomeActivity.class);
                break;
            case R.id.tv_terms:
                intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", getString(R.string.url_tos));
                intent.putExtra("title", getString(R.string.text_terms_of_service));
                break;
            // Clicks from any other view start nothing.
            default:
                intent = null;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_intro);

        StatusBarUtil.instance.enableTranslucentStatus(this);
    }
}
