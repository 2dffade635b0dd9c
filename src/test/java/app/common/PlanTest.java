/*
 * Checks how the current_plan value in the encrypted preferences sets ads and the API prefix, and
 * how a billing restore rewrites it. Each plan is written, checked not to appear in plain text in
 * the backing shared preferences, and read again after the cached prefs object is dropped. A
 * screen is then started, which applies the plan to ads and the API. Restore tests add owned
 * purchases with TestStore, connect billing and read the plan back, and the After hook empties the
 * store so purchases do not carry into the next test.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.TestStore;
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiConfig;
import crypt.vault.KeyedCipher;
import testsupport.AppTestCase;

/** The plan kept in the encrypted prefs, its effect on every screen, and its restore from billing. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void emptyStore() {
        TestStore.clear();
    }

    private KeyedCipher prefs() {
        return SecurePrefs.instance.getEncryptedPrefs(context);
    }

    /**
     * The assertions after each call rely on this setup having applied the stored plan to
     * AdsConfig and ApiConfig.
     */
    private void resumeScreen() {
        Robolectric.buildActivity(InstagramLoginActivity.class).setup();
    }

    @Test
    public void storedPlanIsEncryptedReadsBackAfterRestartAndSetsAdsAndApi() throws Exception {
        // Each row gives the plan, whether ads stay on, and the expected API prefix: free keeps
        // ads and the normal API, premium_upgrade drops ads but keeps the normal API, and the
        // three subscription plans use the premium API.
        String[][] plans = {
                {"free", "true", ApiConfig.apiUrl}, {"premium_upgrade", "false", ApiConfig.apiUrl},
                {"basic_plan", "false", ApiConfig.premiumApiUrl}, {"plus_plan", "false", ApiConfig.premiumApiUrl},
                {"premium_plan", "false", ApiConfig.premiumApiUrl}};
        for (String[] plan : plans) {
            prefs().withKey("current_plan", plan[0]);
            String raw = context.getSharedPreferences("secured_prefs", 0).getString("current_plan", "");
            // The raw stored string must not contain the plan name, which shows the value is not
            // stored as plain text.
            assertFalse(raw.contains(plan[0]));
            // Clearing the cached field makes the next prefs() call build a new instance and read
            // the plan back from storage.
            reset("app.common.SecurePrefs", "encryptedPrefs", null); // a new process
            assertEquals(plan[0], prefs().getString("current_plan", "free"));
            resumeScreen();
            // The plan name is the assertion message, so a failure shows which row broke.
            assertEquals(plan[0], Boolean.parseBoolean(plan[1]), AdsConfig.instance.isAdsEnabled());
            assertEquals(plan[0], plan[2], ApiConfig.INSTANCE.getPrefix());
        }
    }

    /**
     * The plan is read after the billing connection and one waitFor pass; free is the default when
     * nothing is stored.
     */
    private String restore() {
        BillingPlans.instance.connectBilling(context);
        waitFor(() -> true);
        return prefs().getString("current_plan", "free");
    }

    @Test
    public void restoreWithoutPurchaseClearsThePlan() {
        prefs().withKey("current_plan", "plus_plan");
        prefs().withKey("order_id", "GPA.old");
        // With no owned purchase the restore falls back to free and removes order_id, so the
        // default none comes back and ads are turned on again.
        assertEquals("free", restore());
        assertEquals("none", prefs().getString("order_id", "none"));
        assertTrue(AdsConfig.instance.isAdsEnabled());
    }

    @Test
    public void restoreTakesTheSubscription() {
        TestStore.own("plus_plan", "subs");
        assertEquals("plus_plan", restore());
        assertFalse(AdsConfig.instance.isAdsEnabled());
        assertEquals(ApiConfig.premiumApiUrl, ApiConfig.INSTANCE.getPrefix());
    }

    @Test
    public void restoreTakesTheInAppUpgrade() {
        TestStore.own("premium_upgrade", "inapp");
        assertEquals("premium_upgrade", restore());
        assertFalse(AdsConfig.instance.isAdsEnabled());
        // and the next start, with the upgrade still owned, keeps it
        assertEquals("premium_upgrade", restore());
    }

    @Test
    public void subscriberWithoutInAppPurchaseKeepsThePlan() {
        TestStore.own("premium_plan", "subs");
        assertEquals("premium_plan", restore());
        // A second restore, as on the next start, keeps a subscription even when no in-app
        // purchase is owned.
        assertEquals("premium_plan", restore());
    }
}
