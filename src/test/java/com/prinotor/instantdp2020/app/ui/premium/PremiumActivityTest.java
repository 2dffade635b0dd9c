/*
 * Tests the plans screen against TestStore, whose queued purchases the test controls and clears
 * after each test. It reads the tab titles and each plan's price from the continue button, and
 * checks that a cancelled flow leaves the stored plan at "free". It then queues a completed
 * purchase and checks that the plan and order id are written to the encrypted prefs. Last, it
 * checks that the confirm dialog restarts the app at the splash screen.
 */
package com.prinotor.instantdp2020.app.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.TestStore;
import com.google.android.material.tabs.TabLayout;
import com.prinotor.instantdp2020.SplashActivity;
import com.selsaro.velnodor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.SecurePrefs;
import crypt.vault.KeyedCipher;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest extends AppTestCase {
    @After
    public void emptyStore() {
        // Clearing after each test keeps a queued purchase from being used by a later test.
        TestStore.clear();
    }

    @Test
    public void plansShowTheirPricesAndACompletedPurchaseIsStoredAndRestartsTheApp() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Button price = premium.findViewById(R.id.button_continue);
        TabLayout tabs = premium.findViewById(R.id.tabLayout);
        assertEquals("Plus", tabs.getTabAt(0).getText().toString());
        assertEquals("Premium", tabs.getTabAt(1).getText().toString());
        waitFor(() -> "Continue for $1.99 / month".equals(price.getText().toString()));
        // Moving the pager to the second tab changes the price shown on the button.
        premium.getViewPager().setCurrentItem(1);
        waitFor(() -> "Continue for $4.99 / month".equals(price.getText().toString()));

        price.performClick(); // the store ends the flow cancelled: nothing is bought
        waitFor(() -> true);
        KeyedCipher prefs = SecurePrefs.instance.getEncryptedPrefs(premium);
        // With nothing queued the flow ends cancelled, so the stored plan stays at its "free"
        // default.
        assertEquals("free", prefs.getString("current_plan", "free"));

        // Queues a completed purchase of the premium subscription, which the next click receives.
        TestStore.completeNextPurchase("premium_plan", "subs");
        price.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("premium_plan", prefs.getString("current_plan", "free"));
        assertEquals("GPA.test-premium_plan", prefs.getString("order_id", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(premium).peekNextStartedActivity() != null);
        Intent restart = shadowOf(premium).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so the restart intent must carry CLEAR_TOP and NEW_TASK
        // and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }
}
