/*
 * Drives the search tab hosted by the home screen: typed searches, opening a profile from a
 * result, a typed name or a pasted link, and the messages shown for bad input. openHome builds the
 * home and finds the tab by its f0 tag; searchFor fills the field and presses search; opened takes
 * the next started activity, checks that it is the profile screen and decodes the user JSON it
 * carries. One test also fills the older database and checks that its leftover searches can be
 * cleared.
 */
package app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity;
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.model.UserProfile;
import testsupport.AppTestCase;

/** The search tab, as the home hosts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTestCase {
    private NewHomeActivity home;
    private SearchFragment search;

    /**
     * Must run before the other helpers, since they all use home and search.
     */
    private void openHome() {
        home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        waitFor(() -> true);
        search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private void searchFor(String text) {
        ((EditText) search.rootView.findViewById(R.id.et_search)).setText(text);
        search.rootView.findViewById(R.id.button_search).performClick();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // A row whose id is 1 is listed as "ad" instead of a username, so its position in the list
        // can be asserted too.
        for (UserProfile user : search.getUsers()) names.add(user.getId() == 1 ? "ad" : user.getUsername());
        return names;
    }

    private UserProfile opened() {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra("user"), UserProfile.class);
    }

    @Test
    public void searchListsTheMatchingUsersAndOpensOne() {
        openHome();
        searchFor("an");
        waitFor(() -> names().size() == 5);
        // Five users match "an", in the server's order, with no ad row among them.
        assertEquals("[anna.smith, andrew_lee, hannah.private, johnny.an, lucy.wang]", names().toString());
        assertEquals(View.VISIBLE, search.recyclerView.getVisibility());
        // Row 1 is the second user; its pk and full name reach the profile screen through the user
        // JSON.
        row(search.recyclerView, 1).performClick();
        UserProfile andrew = opened();
        assertEquals("1002", andrew.getPk());
        assertEquals("Andrew Lee", andrew.getFullName());
    }

    @Test
    public void signedInSearchUsesTheAccountAndKnowsWhomItFollows() {
        // Signing in before the home is built makes the search run with the account, so results
        // carry the friendship status.
        signInAs("maria.garcia", "secret1");
        openHome();
        searchFor("hannah");
        waitFor(() -> names().size() == 1);
        assertTrue(search.getUsers().get(0).getFriendship().isFollowing());
    }

    @Test
    public void typedNameAndPastedLinkOpenTheProfile() {
        openHome();
        ((EditText) search.rootView.findViewById(R.id.et_search)).setText("lucy.wang");
        // The profile button opens the typed name directly, without a search.
        search.rootView.findViewById(R.id.button_profile).performClick();
        assertEquals("lucy.wang", opened().getUsername());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The username is taken from the link's path, and the query string is dropped.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/anna.smith/?igshid=abc"));
        search.rootView.findViewById(R.id.button_paste_profile).performClick();
        assertEquals("anna.smith", opened().getUsername());
    }

    @Test
    public void badInputsEndInTheirMessages() {
        openHome();
        // A blank entry counts as empty and is rejected before any request.
        searchFor(" ");
        assertEquals("Type a user name.", ShadowToast.getTextOfLatestToast());
        searchFor("zzz");
        // The no-results toast comes only after the request returns, so the test waits for it; the
        // empty layout is shown along with it.
        waitFor(() -> "No users found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, search.rootView.findViewById(R.id.layout_empty).getVisibility());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text that is not a profile link gets its own message.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello there"));
        search.rootView.findViewById(R.id.button_paste_profile).performClick();
        assertEquals("Copy an Instagram profile link first.", ShadowToast.getTextOfLatestToast());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a search stops at once with a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        searchFor("anna");
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earlierSearchesOfTheOldVersionCanBeDismissed() {
        // A user row in the older database is what makes the old recents button appear.
        User old = new User();
        old.setUsername("old.friend");
        OldRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().insert(old);
        openHome();
        View button = search.rootView.findViewById(R.id.button_old_recents);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes every old row and hides the button again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> button.getVisibility() == View.GONE);
        assertTrue(OldRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAll().isEmpty());
    }
}
