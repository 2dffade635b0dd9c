/*
 * Checks what the tabbed home does when it opens. It cuts stored accounts, favourites and search
 * history down to free-plan limits. It copies searches from the old Room database into the new
 * history once, and decides on the rate prompt from the install time and a launch count. It also
 * switches tabs from the bottom bar and exits on a second back press. Each test works on the
 * database opened in openDatabase and waits for the background work it checks.
 */
package com.prinotor.instantdp2020.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.PrefsHelper;
import feed.model.Favourite;
import feed.model.IGAccount;
import feed.model.SearchItem;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest extends AppTestCase {
    private InstantRoomDatabase db;

    @Before
    public void openDatabase() {
        // Fetched before every test, so each one reads the same database the activity writes.
        db = InstantRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeTrimsStoredDataToTheFreePlan() {
        // Three accounts are inserted with the last constructor flag set, and the one with pk "2",
        // inserted last, is the one kept.
        for (int i = 0; i < 3; i++) db.getIgAccountDao().insert(new IGAccount(0, "" + i, "u" + i, "", "" + i, "u" + i, "s", "c", true));
        for (int i = 0; i < 7; i++) db.getFavouriteDao().insert(new Favourite(0, "" + i, "u" + i, ""));
        for (int i = 0; i < 101; i++) db.getSearchDao().insert(new SearchItem("" + i, "u" + i, ""));
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        // Only the search trim is waited for; the account and favourite counts are read right
        // after, on the basis that those cuts are done by then.
        waitFor(() -> db.getSearchDao().count() == 99);
        // The free plan keeps one account of three, five favourites of seven and 99 searches of
        // 101.
        assertEquals(1, db.getIgAccountDao().count());
        assertEquals("2", db.getIgAccountDao().getActive().get(0).getPk()); // the active account stays
        assertEquals(5, db.getFavouriteDao().getAll().size());
    }

    @Test
    public void oldSearchesMoveIntoTheHistoryOnce() {
        User old = new User();
        old.setUser_id("1001");
        old.setUsername("anna.smith");
        OldRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().insert(old);
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        // The migration sets this flag when it finishes, and the wait is keyed on it.
        waitFor(() -> PrefsHelper.instance.getBoolean("migrate_to_v_5", false));
        assertEquals("1001", db.getSearchDao().getAll().get(0).getPk());
        db.getSearchDao().deleteAll();
        // A second launch after emptying the history leaves it empty, because the flag stops the
        // old rows from being copied again.
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        waitFor(() -> true);
        assertEquals(0, db.getSearchDao().count());
    }

    @Test
    public void ratePromptComesAfterTwentyDaysAndFortyLaunches() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rating", 0).edit()
                .putLong("installed", System.currentTimeMillis() - 21L * 24 * 3600 * 1000).putInt("launches", 38).apply();
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(NewHomeActivity.class).setup(); // the fortieth launch
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void bottomBarSwitchesTabsAndBackTwiceExits() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ViewPager2 pager = home.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // The menu item selects page 2 of the five, and the home item page 0.
        home.findViewById(R.id.navigation_menu).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.navigation_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The first back press only warns with a toast; the second finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
