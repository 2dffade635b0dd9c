/*
 * Checks the in-app browser, which is started with url and title extras. The page loads into its
 * WebView, and a load error brings up a retry dialog. The WebView survives stop and restart and is
 * destroyed with the activity. With no network the screen closes at once.
 */
package com.prinotor.instantdp2020.app.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends AppTestCase {
    private static final String PAGE = "http://studio.example/public/terms";

    /**
     * Builds and sets up the browser for PAGE, so the first load has already been requested when
     * this returns.
     */
    private static ActivityController<BrowserActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", PAGE).putExtra("title", "Terms of service");
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    @Test
    public void showsThePageRetriesAfterAnErrorAndStaysAliveAfterLeaving() {
        ActivityController<BrowserActivity> controller = open();
        BrowserActivity activity = controller.get();
        WebView web = activity.getWebView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms of service", activity.getSupportActionBar().getTitle());

        // Calls the WebView client's error callback by hand, as the WebView would on a failed
        // load, which brings up the retry dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Loading another URL first makes the last loaded URL differ from PAGE, so the wait below
        // passes only if the retry button really loads PAGE again.
        web.loadUrl("about:blank");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));

        // A full stop and restart must leave the WebView alive; only destroy may end it.
        controller.pause().stop().restart().start().resume();
        assertFalse(shadowOf(web).wasDestroyCalled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void offlineItSaysSoAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen sees being offline. It then finishes during
        // setup and leaves a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(open().get().isFinishing());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
