/*
 * Drives the password, two-factor and web-token sign-in of LoginActivity under Robolectric by
 * filling its fields, clicking its buttons and feeding it activity results. Success is judged in
 * one place: the activity finishes, PrivateHomeActivity is the next started activity, and the
 * SharedPref session keys are written. The refusal paths are judged by the toast or dialog text
 * instead. A test that edits a server account record puts the old value back in a finally block,
 * so the other tests still see the stock password.
 */
package com.selsaro.velnodor.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestCase;

/** The older sign-in: password, two-factor code, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {
    private LoginActivity login;

    /**
     * Builds a fresh activity on every call and replaces `login`, so later checks always look at
     * the latest attempt. The terms box starts unchecked, so this single click checks it; without
     * it the sign-in stops with the toast checked in the last test.
     */
    private void logIn(String username, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameET)).setText(username);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.agreeCheckbox).performClick();
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * The user id is compared as a string because USER_ID is read with a string default. For
     * example, ("maria.garcia", "1005") needs USERNAME to be that name, USER_ID to be "1005" and
     * SESSION_ID to be non-empty.
     */
    private void signedInAs(String username, String pk) {
        waitFor(login::isFinishing);
        // getNextStartedActivity consumes the intent, so each call to signedInAs checks the
        // activity started by the latest sign-in only.
        assertEquals(PrivateHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPref.read("IS_LOGGED_IN", false));
        assertEquals(username, SharedPref.read("USERNAME", ""));
        assertEquals(pk, SharedPref.read("USER_ID", ""));
        assertTrue(SharedPref.read("SESSION_ID", "").length() > 0);
    }

    /**
     * Waits for a showing dialog, not just any dialog, and returns the latest one. Callers reset
     * ShadowDialog first so that an earlier dialog can't satisfy the wait.
     */
    private static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void passwordSignsInAndOpensTheSignedInHome() throws Exception {
        logIn("maria.garcia", "secret1");
        signedInAs("maria.garcia", "1005");
        // The quote and backslash make the password break any request body that is built by
        // pasting the text in without escaping.
        server.user("maria.garcia").put("password", "se\"cr\\et1");
        try {
            logIn("maria.garcia", "se\"cr\\et1"); // a quote and a backslash go as typed
            signedInAs("maria.garcia", "1005");
        } finally {
            server.user("maria.garcia").put("password", "secret1");
        }
    }

    @Test
    public void twoFactorAccountAsksForTheCodeSentToItsPhone() {
        logIn("tom.brown", "secret2");
        AlertDialog prompt = dialog();
        // The prompt shows only the end of the phone number, with the rest masked.
        assertEquals("Enter the code sent to *** 42.", ((TextView) prompt.findViewById(R.id.messsageTV)).getText().toString());
        ((EditText) prompt.findViewById(R.id.codeET)).setText("111111");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clears the prompt as the latest dialog, so dialog() waits for the error dialog and does
        // not return the prompt again.
        ShadowDialog.reset();
        assertEquals("Please check the security code and try again.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        // Cleared again so the second prompt is not mistaken for the error dialog that is still
        // recorded.
        ShadowDialog.reset();
        logIn("tom.brown", "secret2");
        prompt = dialog();
        ((EditText) prompt.findViewById(R.id.codeET)).setText("424242");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        signedInAs("tom.brown", "1006");
    }

    @Test
    public void facebookTokenFromTheWebSignInSignsIn() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebookButton).performClick();
        // The intent started for a result is kept, because it is passed back as the request in
        // both receiveResult calls below.
        Intent web = shadowOf(login).getNextStartedActivityForResult().intent;
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, web).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://m.facebook.com/v2.8/dialog/oauth"));
        // Plays the redirect that carries the token in the URL fragment, which makes the web
        // activity set RESULT_OK with the token in its result intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=fb-maria&expires_in=5000");
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        shadowOf(login).receiveResult(web, Activity.RESULT_OK, shadowOf(facebook).getResultIntent());
        signedInAs("maria.garcia", "1005");

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A cancelled result with no data has to end in a toast, without a crash and without a
        // sign-in.
        shadowOf(login).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertEquals("Could not sign in. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordAndUnreadTermsStopTheSignIn() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking on a fresh activity, where the terms box is unchecked and both fields are
        // empty, is refused before any request is sent.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Please agree to the terms first.", ShadowToast.getTextOfLatestToast());
        logIn("maria.garcia", "wrong");
        assertEquals("The user name or password is incorrect.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // A rejected password must leave the logged-in flag at its false default.
        assertEquals(false, SharedPref.read("IS_LOGGED_IN", false));
    }
}
