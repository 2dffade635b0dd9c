/*
 * Checks that the sign-in button on the login prompt starts InstagramLoginActivity for a result.
 * An OK result from that screen then finishes the prompt, which passes RESULT_OK on to its own
 * caller.
 */
package com.prinotor.instantdp2020.app.ui.login_prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class LoginPromptActivityTest extends AppTestCase {
    @Test
    public void signInOpensTheInstagramSignInAndReturns() {
        LoginPromptActivity activity = Robolectric.buildActivity(LoginPromptActivity.class).setup().get();
        activity.findViewById(R.id.button_sign_in).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InstagramLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Feeds RESULT_OK back for the same intent that was started, so the prompt sees a finished
        // sign-in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
