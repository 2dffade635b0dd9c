/*
 * Checks the card-based home screen and a few screens with little in them. Each card is clicked
 * and the launched activity read back. The rate prompt is driven by a launch counter in shared
 * preferences. The account the home uses follows the accounts table across pause and resume.
 * Sign-in comes from signInAs and the Room account DAO, and toasts and dialogs are read through
 * Robolectric's shadows.
 */
package com.prinotor.instantdp2020.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prinotor.instantdp2020.app.ui.awesome_fonts.AwesomeFontsActivity;
import com.prinotor.instantdp2020.app.ui.crop.GridCropActivity;
import com.prinotor.instantdp2020.app.ui.downloads.DownloadsActivity;
import com.prinotor.instantdp2020.app.ui.downloads.ImageViewActivity;
import com.prinotor.instantdp2020.app.ui.favourites.FavouritesActivity;
import com.prinotor.instantdp2020.app.ui.login_prompt.LoginPromptActivity;
import com.prinotor.instantdp2020.app.ui.premium.PremiumActivity;
import com.prinotor.instantdp2020.app.ui.repost.RepostActivity;
import com.prinotor.instantdp2020.app.ui.search.SearchActivity;
import com.prinotor.instantdp2020.app.ui.settings.SettingsActivity;
import com.prinotor.instantdp2020.app.ui.stories.StoryFeedActivity;
import com.prinotor.instantdp2020.app.ui.swipe_photo.SwipePhotoActivity;
import com.prinotor.instantdp2020.app.ui.video.InstantVideoPlayerActivity;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dao.IgAccountDao;
import testsupport.AppTestCase;

/** The card home that the tabbed home replaced, and the screens with little in them. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestCase {
    private static String cardOpens(Activity home, int card) {
        home.findViewById(card).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own click launched; null means the click started nothing.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void cardsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals(SearchActivity.class.getName(), cardOpens(home, R.id.card_search));
        assertEquals(DownloadsActivity.class.getName(), cardOpens(home, R.id.card_downloads));
        // Stories need a signed-in account, so without one the card leads to the login prompt.
        assertEquals(LoginPromptActivity.class.getName(), cardOpens(home, R.id.card_stories));
        // Insights belong to paid plans, so the card opens the premium screen and says why in a
        // toast.
        assertEquals(PremiumActivity.class.getName(), cardOpens(home, R.id.card_insights));
        assertEquals("Insights come with the Plus and Premium plans.", ShadowToast.getTextOfLatestToast());
        assertEquals(FavouritesActivity.class.getName(), cardOpens(home, R.id.card_favourites));
        // The repost card launches nothing and only shows a toast.
        assertNull(cardOpens(home, R.id.card_repost));
        assertEquals("Coming soon.", ShadowToast.getTextOfLatestToast());
        assertEquals(AwesomeFontsActivity.class.getName(), cardOpens(home, R.id.card_fonts));
        assertEquals(SwipePhotoActivity.class.getName(), cardOpens(home, R.id.card_swipe));
        assertEquals(GridCropActivity.class.getName(), cardOpens(home, R.id.card_grid));
        assertEquals(PremiumActivity.class.getName(), cardOpens(home, R.id.card_premium));
        assertEquals(SettingsActivity.class.getName(), cardOpens(home, R.id.button_settings));

        signInAs("maria.garcia", "secret1");
        ActivityController<HomeActivity> signedIn = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity withAccount = signedIn.get();
        // The active account is loaded after setup, so the test waits for it before clicking
        // stories.
        waitFor(() -> withAccount.getActiveAccount() != null);
        assertEquals(StoryFeedActivity.class.getName(), cardOpens(withAccount, R.id.card_stories));
        IgAccountDao accounts = InstantRoomDatabase.getDatabase(withAccount).getIgAccountDao();
        accounts.deleteAccount(accounts.getAll().get(0).getId()); // signed out in the settings
        // Pausing and resuming makes the home read the accounts again; after the wait, the stories
        // card falls back to the login prompt.
        signedIn.pause().resume();
        waitFor(() -> withAccount.getActiveAccount() == null);
        assertEquals(LoginPromptActivity.class.getName(), cardOpens(withAccount, R.id.card_stories));
    }

    @Test
    public void ratePromptComesAtTheTwentiethLaunchThenEveryFortieth() {
        // The counter starts at 18 and each launch adds one. The first launch below makes 19 with
        // no prompt, and the second makes 20, which brings the first prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_session", 0).edit().putInt("count", 18).apply();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        prompt.dismiss();
        // Clears Robolectric's record of dialogs so getLatestDialog cannot return the prompt
        // already shown.
        ShadowDialog.reset();
        // 59 plus one launch is 60, which is 20 plus 40, so the prompt appears again.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_session", 0).edit().putInt("count", 59).apply();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Rate this app", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void screensWithLittleInThemStartWithTheirLayouts() {
        // Only setup runs; these pass as long as the screens are created without throwing.
        Robolectric.buildActivity(RepostActivity.class).setup();
        Robolectric.buildActivity(InstantVideoPlayerActivity.class).setup();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        assertTrue(viewer.findViewById(R.id.image) instanceof ImageView);
    }
}
