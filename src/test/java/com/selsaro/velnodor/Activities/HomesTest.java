/*
 * Exercises the older screens: the splash that routes to the public or the signed-in home, both
 * homes' pager pages, search and history, the menu rows, the story tray and viewer, and the
 * clipboard service that offers to open copied profile links. opened waits for an activity start
 * and consumes it. page selects a pager item and finds its fragment by the tag suffix
 * FragmentPagerAdapter gives it. recentNames reads search history from the old Room database as
 * id=name strings. Sign-in here goes through signInOld, and purchases through TestStore, which is
 * cleared in finally.
 */
package com.selsaro.velnodor.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.TestStore;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.Activities.logged.StoryActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.ClipBoardListenService;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;

/** The older generation's start, its two homes and their pages. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest extends AppTestCase {
    private static Intent opened(Activity activity) {
        // Waits until a start is queued before consuming it, so each call returns the next unread
        // start in order.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page of a home's pager, shown. */
    private static View page(FragmentActivity home, int index) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Selecting the item makes the pager create that page's fragment before the fragments are
        // searched.
        pager.setCurrentItem(index);
        waitFor(() -> true);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags end in the position, so :1 matches page 1 and not page 11,
            // and fragments without a view are skipped.
            if (fragment.getView() != null && fragment.getTag().endsWith(":" + index)) return fragment.getView();
        }
        // Fails the test when no shown fragment has that position.
        throw new AssertionError("no page " + index);
    }

    private static List<String> recentNames() {
        List<String> names = new ArrayList<>();
        // The expected lists below put the latest search first, so the order the dao returns is
        // part of what is tested.
        for (User user : OldRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAll()) names.add(user.getUser_id() + "=" + user.getUsername());
        return names;
    }

    private static void search(View page, String text) {
        ((EditText) page.findViewById(R.id.search_et)).setText(text);
        page.findViewById(R.id.search_button).performClick();
    }

    private static String userOf(Intent intent) {
        // Parses the JSON user extra and returns its username.
        return new Gson().fromJson(intent.getStringExtra("user"), InstaUser.class).getUsername();
    }

    @Test
    public void splashOpensThePublicHomeOrTheSignedInOneHandingOnItsExtras() throws Exception {
        // The same intent with username and pk extras is reused for both splash starts, and the pk
        // must reach the profile screen.
        Intent push = new Intent().putExtra("username", "anna.smith").putExtra("pk", "1001");
        Intent home = opened(start(push, SplashActivity.class));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity publicHome = start(home, HomeActivity.class);
        // The public home passes the extras on by opening the public profile for pk 1001.
        Intent profile = opened(publicHome);
        assertEquals(PublicUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1001, new Gson().fromJson(profile.getStringExtra("user"), InstaUser.class).getPk());

        signInOld("maria.garcia", "secret1");
        // After signInOld, the same splash intent routes to the signed-in home, which in turn
        // opens the signed-in profile.
        Intent privateHome = opened(start(push, SplashActivity.class));
        assertEquals(PrivateHomeActivity.class.getName(), privateHome.getComponent().getClassName());
        assertEquals(UserProfileActivity.class.getName(), opened(start(privateHome, PrivateHomeActivity.class)).getComponent().getClassName());
    }

    @Test
    public void boughtUpgradeShowsTheProBadgeAndTurnsAdsOff() {
        // An owned one-time purchase with this sku makes the splash show its badge view and set
        // the global proVersion flag.
        TestStore.own("premium_upgrade", "inapp");
        try {
            SplashActivity splash = start(new Intent(), SplashActivity.class);
            // The badge appears only after the store answers, so the test waits on its visibility.
            waitFor(() -> splash.findViewById(R.id.textView6).getVisibility() == View.VISIBLE);
            assertTrue(AppUtils.proVersion);
            HomeActivity home = start(opened(splash), HomeActivity.class);
            // With the upgrade owned, both the search page's remove-ads block and the home's
            // banner are hidden.
            assertEquals(View.GONE, page(home, 0).findViewById(R.id.removeAdsLayout).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        } finally {
            TestStore.clear();
        }
    }

    @Test
    public void publicSearchKeepsEachNameOnceAndHistoryOpensDeletesAndClears() {
        HomeActivity home = start(new Intent(), HomeActivity.class);
        // Opening the public home also starts the clipboard listener service.
        assertEquals(ClipBoardListenService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        View searchPage = page(home, 0);
        // A full profile link with a query part is reduced to the bare username.
        search(searchPage, "https://www.instagram.com/anna.smith/?igshid=abc");
        assertEquals("anna.smith", userOf(opened(home)));
        search(searchPage, "anna.smith");
        search(searchPage, "lucy.wang");
        // Repeating a search stores no second row, and the public flow stores the name as the id
        // too, so two searches give two name=name entries with the latest first.
        assertEquals("[lucy.wang=lucy.wang, anna.smith=anna.smith]", recentNames().toString());

        View history = page(home, 1);
        RecyclerView list = history.findViewById(R.id.historyList);
        // Earlier starts are cleared so that opened reads the start caused by the row click.
        shadowOf(home).clearNextStartedActivities();
        row(list, 1).performClick();
        assertEquals(PublicUserProfileActivity.class.getName(), opened(home).getComponent().getClassName());
        // A long press raises a confirm dialog instead of opening a profile, and confirming it
        // deletes that single entry.
        longPress(row(list, 0));
        assertNull(shadowOf(home).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> recentNames().size() == 1);
        // Clearing also asks for confirmation; once the table is empty, the empty view shows.
        history.findViewById(R.id.clearHistoryButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> recentNames().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void moreRowsOpenWhatTheySayAndLogOut() throws Exception {
        HomeActivity home = start(new Intent(), HomeActivity.class);
        RecyclerView rows = page(home, 2).findViewById(R.id.recyclerView);
        assertEquals("Login to view friends' pictures", ((TextView) row(rows, 1).findViewById(R.id.title)).getText().toString());
        // The first three rows must start upgrade, login and downloads in this order, which the
        // loop checks row by row.
        String[] opens = {UpgradeToProActivity.class.getName(), LoginActivity.class.getName(), MyDownloadsActivity.class.getName()};
        for (int i = 0; i < opens.length; i++) {
            row(rows, i).performClick();
            assertEquals(opens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        row(rows, 3).performClick();
        // Row 3 opens the terms page as a data URI, and row 11 starts a send intent for sharing.
        assertEquals("http://terms.example/public/terms", shadowOf(home).getNextStartedActivity().getDataString());
        row(rows, 11).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());

        signInOld("maria.garcia", "secret1");
        PrivateHomeActivity signedIn = start(new Intent(), PrivateHomeActivity.class);
        // The signed-in home keeps its menu on page 4, where row 1 opens the signed-in user's
        // profile with pk 1005.
        rows = page(signedIn, 4).findViewById(R.id.recyclerView);
        row(rows, 1).performClick();
        Intent me = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), me.getComponent().getClassName());
        assertEquals(1005, new Gson().fromJson(me.getStringExtra("user"), InstaUser.class).getPk());
        UserProfileActivity myProfile = start(me, UserProfileActivity.class);
        // The full name arrives after the profile loads, so the test waits on the text.
        waitFor(() -> "Maria Garcia".equals(((TextView) myProfile.findViewById(R.id.fullNameTv)).getText().toString()));
        // Row 12 logs out: confirming it clears IS_LOGGED_IN and SESSION_ID, finishes the
        // signed-in home and opens the public one.
        row(rows, 12).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(signedIn::isFinishing);
        assertFalse(SharedPref.read("IS_LOGGED_IN", false));
        assertEquals("", SharedPref.read("SESSION_ID", ""));
        assertEquals(HomeActivity.class.getName(), opened(signedIn).getComponent().getClassName());
    }

    @Test
    public void signedInHomeShowsWhatsNewOnceAndLeavesOnTheSecondBack() throws Exception {
        signInOld("maria.garcia", "secret1");
        PrivateHomeActivity home = start(new Intent(), PrivateHomeActivity.class);
        // The signed-in home has five pages and shows a what's-new dialog on its first start.
        assertEquals(5, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        AlertDialog whatsNew = (AlertDialog) ShadowDialog.getLatestDialog();
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !whatsNew.isShowing());
        // The shadow's dialog record is reset so that the second start can prove no dialog appears
        // again.
        ShadowDialog.reset();
        home = start(new Intent(), PrivateHomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // The subscriptions tab selects pager page 3.
        home.findViewById(R.id.navigation_subscriptions).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        // The first back press only shows a toast, and the second one finishes the home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void signedInSearchOpensAndKeepsTheUserAndEncodesTheName() throws Exception {
        signInOld("maria.garcia", "secret1");
        PrivateHomeActivity home = start(new Intent(), PrivateHomeActivity.class);
        View searchPage = page(home, 0);
        RecyclerView list = searchPage.findViewById(R.id.recyclerView);
        // A partial name returns one match, and opening it stores the user in history under its
        // numeric id, 1003.
        search(searchPage, "hannah");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(home).clearNextStartedActivities();
        row(list, 0).performClick();
        assertEquals("hannah.private", userOf(opened(home)));
        assertEquals("[1003=hannah.private]", recentNames().toString());
        // The history row opens the signed-in profile screen, not the public one, with the same
        // pk.
        row(page(home, 1).findViewById(R.id.historyList), 0).performClick();
        Intent again = opened(home);
        assertEquals(UserProfileActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1003, new Gson().fromJson(again.getStringExtra("user"), InstaUser.class).getPk());

        // A name containing # still completes the search and ends in the empty view with no rows.
        search(searchPage, "anna#1");
        waitFor(() -> searchPage.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // Whitespace-only input is refused with a toast and leaves the progress bar hidden.
        search(searchPage, "   ");
        assertEquals("Type a user name.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, searchPage.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void storiesTrayOpensAStoryWhoseShownItemDownloads() throws Exception {
        signInOld("maria.garcia", "secret1");
        PrivateHomeActivity home = start(new Intent(), PrivateHomeActivity.class);
        // Page 2 of the signed-in home is the story tray, expected to hold three users.
        RecyclerView tray = page(home, 2).findViewById(R.id.recyclerView);
        waitFor(() -> tray.getAdapter().getItemCount() == 3);
        assertEquals("anna.smith", ((TextView) row(tray, 0).findViewById(R.id.usernameTv)).getText().toString());
        shadowOf(home).clearNextStartedActivities();
        row(tray, 0).performClick();
        // Tapping the first tray row opens the story viewer, whose pager must fill with three
        // items.
        StoryActivity story = start(opened(home), StoryActivity.class);
        ViewPager pager = story.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // media_url follows the shown pager item: the first item's image, then the video clip once
        // item 1 is selected.
        assertEquals(server.baseUrl() + "/media/pink.png", story.media_url);
        pager.setCurrentItem(1);
        waitFor(() -> story.media_url.endsWith("clip.mp4"));
        // The floating button downloads the item now shown, so the saved file is a video named
        // after the user.
        story.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(deliverDownloads().get(0).getName().matches("anna.smith_V_.*\\.mp4"));
        // The fragment at index 1 is taken as the one for pager item 1, and breaking its video
        // stream shows its error view.
        View shown = story.getSupportFragmentManager().getFragments().get(1).getView();
        dropStream(shown.findViewById(R.id.videoView));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.errorView).getVisibility()); // with its reload
    }

    @Test
    public void signedOutTraySendsToTheSignIn() {
        HomeActivity host = start(new Intent(), HomeActivity.class);
        // The signed-in stories fragment is added to a public home with no account, so it shows
        // its error view and starts the login screen.
        com.selsaro.velnodor.fragments.logged.StoriesFragment stories = new com.selsaro.velnodor.fragments.logged.StoriesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stories).commitNow();
        waitFor(() -> stories.getView().findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.class.getName(), opened(host).getComponent().getClassName());
    }

    @Test
    public void copiedProfileLinkNotifiesAndOpensTheProfile() {
        Context app = RuntimeEnvironment.getApplication();
        // The service is created and started by hand so that its clipboard listener is active.
        ServiceController<ClipBoardListenService> service = Robolectric.buildService(ClipBoardListenService.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied profile link produces a notification, and the one for the earlier link is
        // found by its content text.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/lucy.wang/"));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/anna.smith/"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification lucy = null;
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (shadowOf(notification).getContentText().toString().contains("lucy.wang")) lucy = notification;
        }
        Intent tap = shadowOf(lucy.contentIntent).getSavedIntent(); // the older one keeps its own link
        // The notification's saved intent opens the public home, which passes the user on to the
        // profile screen.
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("lucy.wang", userOf(opened(start(tap, HomeActivity.class))));
        // Plain text that is not a profile link adds no notification, so the count stays at 2.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello"));
        assertEquals(2, shadowOf(notifications).size());
        // destroy runs before the last copy, so the count after it checks that the clipboard
        // listener was removed with the service.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/tom.brown/"));
        assertEquals(2, shadowOf(notifications).size()); // the stopped service listens no more
    }
}
