/*
 * Drives the app's start screens under Robolectric, with each step started by hand. start()
 * launches an activity, and opened() takes the intent that activity launched. The next screen is
 * then started from that intent, following the chain splash, intro, terms, home. Remote Config
 * values go into the config instance through console() before the splash starts, and plan state is
 * set through TestStore and SecurePrefs. State written earlier in a test, such as accepting the
 * terms, carries into later activity starts in the same test.
 */
package com.prinotor.instantdp2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.TestStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinotor.instantdp2020.app.ui.browser.BrowserActivity;
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity;
import com.prinotor.instantdp2020.app.ui.onboarding.OnboardingActivity;
import com.prinotor.instantdp2020.app.ui.terms.TermsIntroActivity;
import com.selsaro.velnodor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import app.common.AdsConfig;
import app.common.SecurePrefs;
import testsupport.AppTestCase;

/** The start: splash, intro pages, terms, home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestCase {
    /**
     * Runs after every test, even one whose assertion threw, so the TestStore.clear call is never
     * skipped.
     */
    @After
    public void noPurchases() {
        TestStore.clear();
    }

    /** Sets a value in the app's Remote Config console, which the splash fetches. */
    @SuppressWarnings("unchecked")
    private static void console(String key, Object value) throws Exception {
        // Reaches the private field by reflection; if the class has no field of that name,
        // getDeclaredField throws NoSuchFieldException and the calling test fails. Keys stay in
        // the map for the rest of the test, so a later splash still sees every value set earlier.
        Field console = FirebaseRemoteConfig.class.getDeclaredField("console");
        console.setAccessible(true);
        ((Map<String, Object>) console.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** The screen an activity opens next, once it has opened one. */
    private static Intent opened(Activity activity) {
        // peekNextStartedActivity leaves the queue as it is, so the wait only looks.
        // getNextStartedActivity then removes the intent, so two calls on one activity return its
        // first and second launches in order.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible, so
        // whatever the screen does on its way to the foreground has run when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstStartGoesThroughTheIntroAndTermsToTheHomeAndTheNextStartStraightThere() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        // With no plan stored, the plan label is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.tv_plan).getVisibility());
        Intent intro = opened(splash);
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());

        OnboardingActivity onboarding = start(OnboardingActivity.class, intro);
        assertEquals(3, ((ViewPager2) onboarding.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        onboarding.findViewById(R.id.button_next).performClick();
        assertTrue(onboarding.isFinishing());
        Intent terms = opened(onboarding);
        assertEquals(TermsIntroActivity.class.getName(), terms.getComponent().getClassName());

        TermsIntroActivity termsScreen = start(TermsIntroActivity.class, terms);
        // The terms link launches the in-app browser first. opened consumes that intent, so the
        // opened call after the accept click sees the home launch and not the browser.
        termsScreen.findViewById(R.id.tv_terms).performClick();
        Intent page = opened(termsScreen);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://studio.example/public/terms", page.getStringExtra("url"));
        termsScreen.findViewById(R.id.button_accept).performClick();
        assertEquals(NewHomeActivity.class.getName(), opened(termsScreen).getComponent().getClassName());

        // A second splash in the same test goes straight home, which relies on the acceptance
        // stored by the run above.
        SplashActivity again = start(SplashActivity.class, new Intent());
        assertEquals(NewHomeActivity.class.getName(), opened(again).getComponent().getClassName());
    }

    @Test
    public void paidPlanShowsItsLabelAndTurnsAdsOff() {
        TestStore.own("plus_plan", "subs");
        // The plan is both owned in the store and saved in encrypted prefs before the splash
        // starts, so its check finds both.
        SecurePrefs.instance.getEncryptedPrefs(RuntimeEnvironment.getApplication()).withKey("current_plan", "plus_plan");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals("Plus", ((TextView) splash.findViewById(R.id.tv_plan)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_plan).getVisibility());
        waitFor(() -> true);
        assertFalse(AdsConfig.instance.isAdsEnabled());
        // "free" is only the default for a missing key, so reading "plus_plan" shows the splash
        // kept the stored plan.
        assertEquals("plus_plan", SecurePrefs.instance.getEncryptedPrefs(splash).getString("current_plan", "free"));
    }

    @Test
    public void maintenanceAndANewerVersionStopTheStart() throws Exception {
        console("maintenance", true);
        SplashActivity closed = start(SplashActivity.class, new Intent());
        AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry", ((TextView) sorry.findViewById(R.id.alertTitle)).getText().toString());
        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(closed::isFinishing);

        // The console map keeps earlier keys, so maintenance has to be switched off here or the
        // second splash would show the Sorry dialog again.
        console("maintenance", false);
        // This minimum version is one the splash treats as newer than the running app, as the
        // update dialog below shows.
        console("minimum_app_version", 6000012L);
        SplashActivity outdated = start(SplashActivity.class, new Intent());
        // getLatestDialog returns the newest dialog, the update prompt from the second splash, not
        // the earlier Sorry dialog.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Newer version available", ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for this package through a market: URI.
        assertEquals("market://details?id=com.selsaro.velnodor", opened(outdated).getDataString());
    }
}
