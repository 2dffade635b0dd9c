/*
 * Drives the home screen's history, menu, stories and more tabs, and checks which screen each card
 * or row starts. tab() builds the home once per test and finds the tab fragments by the tag f
 * followed by their position. opens() clicks a card and returns the class of the next started
 * activity. Tests change the plan through the encrypted prefs and the account through signInAs
 * partway through, then click again or reselect a tab to see the change.
 */
package app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinotor.instantdp2020.app.ui.awesome_fonts.AwesomeFontsActivity;
import com.prinotor.instantdp2020.app.ui.crop.GridCropActivity;
import com.prinotor.instantdp2020.app.ui.downloads.DownloadsActivity;
import com.prinotor.instantdp2020.app.ui.favourites.FavouritesActivity;
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity;
import com.prinotor.instantdp2020.app.ui.insights.InsightsActivity;
import com.prinotor.instantdp2020.app.ui.login_prompt.LoginPromptActivity;
import com.prinotor.instantdp2020.app.ui.postsdownloader.PostsDownloaderActivity;
import com.prinotor.instantdp2020.app.ui.premium.PremiumActivity;
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity;
import com.prinotor.instantdp2020.app.ui.settings.SettingsActivity;
import com.prinotor.instantdp2020.app.ui.stories.StoryActivity;
import com.prinotor.instantdp2020.app.ui.swipe_photo.SwipePhotoActivity;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.SecurePrefs;
import feed.model.SearchItem;
import recent.RecentSearchesFragment;
import testsupport.AppTestCase;

/** The history, menu, stories and more tabs, as the home hosts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppTestCase {
    private NewHomeActivity home;

    /**
     * The home is built on the first call only, so every tab in a test shares one activity;
     * findFragmentByTag returns null for a tag that has not been added yet.
     */
    private Fragment tab(int position) {
        if (home == null) {
            home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
            waitFor(() -> true);
        }
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the screen
     * started by the latest click.
     */
    private String opens(Fragment tab, int card) {
        tab.getView().findViewById(card).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void historyOpensDeletesOneAndClearsAll() {
        InstantRoomDatabase db = InstantRoomDatabase.getDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        // History lists the newest search first, so the user inserted second ends up in row 0.
        db.getSearchDao().insert(new SearchItem("1001", "anna.smith", ""));
        db.getSearchDao().insert(new SearchItem("1002", "andrew_lee", ""));
        RecentSearchesFragment history = (RecentSearchesFragment) tab(1);
        waitFor(() -> history.getItems().size() == 2);
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        // Row 0 is the newest search, so the profile it opens carries the second inserted name in
        // its user JSON.
        row(list, 0).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("user").contains("andrew_lee"));

        // A long click asks for confirmation, and pressing the positive button deletes only that
        // row.
        row(list, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getItems().size() == 1);
        assertEquals("anna.smith", history.getItems().get(0).getUsername());
        // Clearing history also asks first; once the list is empty, the empty view is shown.
        history.getView().findViewById(R.id.clearHistoryButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getItems().isEmpty());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void menuCardsOpenTheirScreens() {
        Fragment menu = tab(2);
        // Each card is checked through opens(), which consumes the started intent, so each assert
        // sees only its own card's screen.
        assertEquals(PremiumActivity.class.getName(), opens(menu, R.id.card_premium));
        assertEquals(AwesomeFontsActivity.class.getName(), opens(menu, R.id.card_fonts));
        assertEquals(SwipePhotoActivity.class.getName(), opens(menu, R.id.card_swipe));
        assertEquals(GridCropActivity.class.getName(), opens(menu, R.id.card_grid));
        assertEquals(FavouritesActivity.class.getName(), opens(menu, R.id.card_favourites));
        assertEquals(PostsDownloaderActivity.class.getName(), opens(menu, R.id.card_posts_download));
    }

    @Test
    public void insightsCardFollowsThePlanAndTheAccount() {
        Fragment menu = tab(2);
        // With no paid plan the insights card sends the user to the premium screen with a toast.
        assertEquals(PremiumActivity.class.getName(), opens(menu, R.id.card_insights));
        assertEquals("Insights come with the Plus and Premium plans.", ShadowToast.getTextOfLatestToast());
        // The plan is changed straight in the encrypted prefs, and the next click picks it up
        // without rebuilding the home.
        SecurePrefs.instance.getEncryptedPrefs(home).withKey("current_plan", "plus_plan");
        // With the plus plan but no signed-in account, the card asks the user to sign in; only
        // once an account is signed in does it reach insights.
        assertEquals(LoginPromptActivity.class.getName(), opens(menu, R.id.card_insights));
        signInAs("maria.garcia", "secret1");
        assertEquals(InsightsActivity.class.getName(), opens(menu, R.id.card_insights));
    }

    @Test
    public void storiesTabListsTheTrayOrOffersToSignIn() {
        FourthTabFragment stories = (FourthTabFragment) tab(3);
        // Selecting the stories item in the bottom navigation loads the tab; while signed out it
        // shows the sign-in layout.
        home.findViewById(R.id.navigation_stories).performClick();
        waitFor(() -> stories.getView().findViewById(R.id.layout_sign_in).getVisibility() == View.VISIBLE);
        assertEquals(LoginPromptActivity.class.getName(), opens(stories, R.id.button_sign_in));

        signInAs("maria.garcia", "secret1");
        // Switching to another tab and back makes the stories tab load again with the new session.
        home.findViewById(R.id.navigation_more).performClick();
        home.findViewById(R.id.navigation_stories).performClick();
        // The signed-in account's tray has three stories; the sign-in layout is hidden, and
        // tapping the first story passes its id in story_id.
        waitFor(() -> stories.getStories().size() == 3);
        assertEquals(View.GONE, stories.getView().findViewById(R.id.layout_sign_in).getVisibility());
        row(stories.getView().findViewById(R.id.recyclerView), 0).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("1001", story.getStringExtra("story_id"));
    }

    @Test
    public void moreTabShowsVersionAccountAndItsLinks() {
        Robolectric.buildActivity(com.prinotor.instantdp2020.SplashActivity.class).setup(); // fetches the remote values
        Fragment more = tab(4);
        // The version line holds both the version name and the version code in one string.
        assertEquals("Version 6.0.11 (6000011)", ((TextView) more.getView().findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(View.VISIBLE, more.getView().findViewById(R.id.layout_sign_in_info).getVisibility());
        // While signed out, the sign-in button opens settings with action sign_in rather than the
        // login screen itself.
        more.getView().findViewById(R.id.button_sign_in).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("sign_in", signIn.getStringExtra("action"));
        assertEquals(DownloadsActivity.class.getName(), opens(more, R.id.card_downloads));
        // This card opens a web address as intent data rather than a component, so the data string
        // is checked.
        more.getView().findViewById(R.id.card_instagram).performClick();
        assertEquals("http://instagram.com/instantdp.studio", shadowOf(home).getNextStartedActivity().getDataString());

        signInAs("tom.brown", "secret2");
        // Reselecting the more tab refreshes it, and the username is shown with an @ prefix once
        // the new account has been read.
        home.findViewById(R.id.navigation_more).performClick();
        TextView username = more.getView().findViewById(R.id.tv_username);
        waitFor(() -> "@tom.brown".equals(username.getText().toString()));
    }
}
