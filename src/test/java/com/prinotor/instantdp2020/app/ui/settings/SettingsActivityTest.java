/*
 * Exercises the settings screen: switching accounts, adding one past the plan limit and signing
 * out, the sign_in action extra, theme and language choices that must come back after a restart,
 * and the about and purchase cards. Small helpers open the activity, read the shown account name,
 * click a card and return the dialog it raised, and pick a dialog list item by position. The tests
 * change process-wide state such as night mode, the default locale and prefs. The theme test puts
 * night mode and the locale back at its end, so those last lines matter to later tests.
 */
package com.prinotor.instantdp2020.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.prinotor.instantdp2020.app.ui.browser.BrowserActivity;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.common.PrefsHelper;
import app.common.SecurePrefs;
import appcontext.AppContextHolder;
import feed.model.InsightUser;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestCase {
    private static SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static String shownAccount(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_username)).getText().toString();
    }

    /**
     * Returns the latest dialog overall, so if the clicked card raised none, an earlier dialog
     * would come back instead.
     */
    private static AlertDialog dialogAfter(SettingsActivity activity, int card) {
        activity.findViewById(card).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The row view handed to performItemClick is built by the adapter rather than read from
        // the list, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void switchingAddingPastTheLimitAndSigningOutChangeTheAccount() {
        signInAs("tom.brown", "secret2");
        // Signing in a second account makes it the active one, as the header check below confirms.
        signInAs("maria.garcia", "secret1");
        InstantRoomDatabase db = InstantRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
        int maria = db.getIgAccountDao().getActive().get(0).getId();
        // One fan row is stored under the active account's id, so the sign-out steps can check
        // whether that account's data is kept or deleted.
        db.getFanDao().replaceAll(Arrays.asList(new InsightUser(0, maria, "1001", "anna.smith", "", true, true, "new")), maria);
        SettingsActivity activity = open(new Intent());
        assertEquals("@maria.garcia", shownAccount(activity));

        // Position 0 of the switch dialog is the other account, and choosing it changes the header
        // and the stored DS_USER_ID to 1006.
        choose(dialogAfter(activity, R.id.card_switch_accounts), 0);
        waitFor(() -> "@tom.brown".equals(shownAccount(activity)));
        assertEquals("1006", PrefsHelper.instance.getString("DS_USER_ID", ""));

        // The positive button of the switch dialog adds an account; with two already stored, it is
        // refused with the plan-limit toast.
        dialogAfter(activity, R.id.card_switch_accounts).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your plan allows 1 accounts. Upgrade to add more.".equals(ShadowToast.getTextOfLatestToast()));

        // Signing out the active account falls back to the remaining one, leaving one account row
        // while the earlier fan row survives.
        dialogAfter(activity, R.id.card_signout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "@maria.garcia".equals(shownAccount(activity)));
        assertEquals(1, db.getIgAccountDao().count());
        assertEquals(1, db.getFanDao().getMutuals(maria).size());
        // Emptying the activity's own account list makes the next sign-out leave no account: the
        // sign-in panel shows, the fan rows are deleted and SESSION_ID ends as a single space.
        activity.getAccounts().clear();
        dialogAfter(activity, R.id.card_signout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.layout_sign_in_info).getVisibility() == View.VISIBLE);
        assertTrue(db.getFanDao().getMutuals(maria).isEmpty());
        assertEquals(" ", PrefsHelper.instance.getString("SESSION_ID", ""));
    }

    @Test
    public void signInActionStartsSigningInAtOnce() {
        // The sign_in action extra makes the screen start the login activity right away while its
        // sign-in panel is still visible.
        SettingsActivity activity = open(new Intent().putExtra("action", "sign_in"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstagramLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sign_in_info).getVisibility());
    }

    @Test
    public void themeAndLanguageShowAndHoldAfterARestart() {
        SettingsActivity activity = open(new Intent());
        // Item 2 of the theme dialog selects night mode, and item 2 of the language dialog stores
        // the code ne.
        choose(dialogAfter(activity, R.id.card_theme), 2);
        waitFor(() -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        choose(dialogAfter(activity, R.id.card_language), 2);
        waitFor(() -> "ne".equals(PrefsHelper.instance.getString("language", "")));

        // After night mode is reset, the application's onCreate is rerun, and the assert after it
        // shows that onCreate restores night mode from the saved choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // a new process
        ((AppContextHolder) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Resetting the default locale before reopening proves that the screen itself reapplies
        // the saved language code.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        SettingsActivity restarted = open(new Intent());
        assertEquals("ne", java.util.Locale.getDefault().getLanguage());
        assertEquals("भाषा", restarted.getString(R.string.text_language));
        android.util.TypedValue background = new android.util.TypedValue();
        restarted.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The restarted activity's theme must resolve its window background to exactly this colour
        // value, which shows the night choice reached the new theme.
        assertEquals(0xFF121212, background.data);

        // Item 0 of the language dialog puts the language back, so a newly opened screen shows the
        // default string.
        choose(dialogAfter(restarted, R.id.card_language), 0);
        assertEquals("Language", open(new Intent()).getString(R.string.text_language));
        // Locale and night mode are global, so both are reset here to keep later tests unaffected.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void aboutPagesAndPurchaseCard() {
        SettingsActivity free = open(new Intent());
        // With no plan stored, the purchase section stays hidden.
        assertEquals(View.GONE, free.findViewById(R.id.layout_purchase).getVisibility());
        free.findViewById(R.id.card_privacy).performClick();
        Intent privacy = shadowOf(free).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://studio.example/public/privacy", privacy.getStringExtra("url"));
        free.findViewById(R.id.card_open_source_libraries).performClick();
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // Writing plan, order id and token into the encrypted prefs is enough for a newly opened
        // screen to show the purchase section and version text.
        SecurePrefs.instance.getEncryptedPrefs(free).withKey("current_plan", "plus_plan").withKey("order_id", "GPA.1").withKey("purchase_token", "tok");
        SettingsActivity paid = open(new Intent());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.layout_purchase).getVisibility());
        assertTrue(((TextView) paid.findViewById(R.id.tv_app_version)).getText().toString().contains("6.0.11 (6000011)"));
        // The purchase-details positive button copies plan, order id and token in that order,
        // joined by newlines.
        dialogAfter(paid, R.id.card_purchase_details).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) paid.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        assertEquals("plus_plan\nGPA.1\ntok", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
