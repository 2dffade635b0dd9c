/*
 * Asks the user to sign in. The sign-in button opens InstagramLoginActivity for a result, and when
 * that screen comes back this prompt reports RESULT_OK to its own caller and closes. Any menu
 * item, the up arrow included, also closes the prompt.
 */
package com.prinotor.instantdp2020.app.ui.login_prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;

import app.common.BaseActivity;
import app.common.StatusBarUtil;

import kotlin.jvm.internal.Intrinsics;

public final class LoginPromptActivity extends BaseActivity {

    /**
     * Tags the login request so that onActivityResult can tell its reply from others.
     */
    public int requestCode = 13251;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Close the prompt once the login screen returns, whatever its result.
        if (requestCode == this.requestCode) {
            // The caller sees success even when the login was cancelled or failed.
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        if (view.getId() == R.id.button_sign_in) {
            Intent intent = new Intent(this, InstagramLoginActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_prompt);
        ActionBar supportActionBar = getSupportActionBar();
        // Throws if the theme gives this activity no action bar.
        Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.instance.applyStatusBarTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        finish();
        return super.onOptionsItemSelected(item);
    }
}
