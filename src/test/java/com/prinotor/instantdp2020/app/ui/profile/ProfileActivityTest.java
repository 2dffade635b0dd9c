/*
 * Tests the profile screen, opened with user JSON that may lack a pk. It checks the profile
 * fields, highlights, story grid, search history and the links to the posts and stories screens.
 * It also covers the picture options sheet, favourites, private accounts and error toasts.
 * leaveEarly opens a profile and destroys it while the server holds back its answer. The next open
 * of the same user then shows that a late answer to a destroyed screen breaks nothing. Favourites
 * are checked through fresh FavouritesActivity instances, which read what the profile stored.
 */
package com.prinotor.instantdp2020.app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinotor.instantdp2020.app.ui.favourites.FavouritesActivity;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.posts.PostsActivity;
import com.prinotor.instantdp2020.app.ui.stories.StoryActivity;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import app.velnodor.ui.MediaListFragment;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestCase {
    private static ProfileActivity open(String user) {
        // Only the user extra is set. The JSON may carry just a username, in which case the pk
        // comes from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(ProfileActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a profile and leaves it before its first answer arrives, then lets that answer arrive. */
    private static void leaveEarly(String user) {
        // Taken before the hold, so it counts the request the profile is about to make.
        AtomicInteger inFlight = requestsInFlight();
        // Holding the server keeps the answer back until the activity has been destroyed.
        server.hold();
        ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user", user)).setup();
        // Finishing before any request is in flight would not test a late answer, so this wait
        // comes first.
        waitFor(() -> inFlight.get() > 0); // the profile asks once it has read the accounts
        left.get().finish();
        // Runs the rest of the lifecycle, so the activity is fully destroyed, not just finishing,
        // when the answer arrives.
        left.pause().stop().destroy();
        server.release();
        // Waits until the held answer has been delivered, so it cannot land in the middle of the
        // next step.
        waitFor(() -> inFlight.get() == 0);
    }

    @Test
    public void typedNameShowsTheProfileItsMediaAndItGoesIntoTheHistory() {
        // The early visit comes first, so the checks below also show that its late answer does not
        // upset a new screen.
        leaveEarly("{\"username\":\"anna.smith\"}");
        ProfileActivity activity = open("{\"username\":\"anna.smith\"}");
        // The profile fields and the two highlights load separately, so both are waited for.
        waitFor(() -> "Anna Smith".equals(text(activity, R.id.tv_full_name)) && activity.getHighlights().size() == 2);
        assertEquals("Photographer in Lisbon", text(activity, R.id.tv_biography));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_verified).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_private_hidden).getVisibility());
        InstantRoomDatabase db = InstantRoomDatabase.getDatabase(activity);
        // Exactly one history row after both visits, stored with pk 1001 although the name was
        // given without one.
        waitFor(() -> db.getSearchDao().count() == 1);
        assertEquals("1001", db.getSearchDao().getAll().get(0).getPk());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f0") != null);
        // The fragment tagged "f0" is the first media page, here the story grid with 3 items.
        MediaListFragment stories = (MediaListFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals(3, stories.getItems().size()); // the story grid

        activity.findViewById(R.id.button_posts).performClick();
        Intent posts = next(activity);
        assertEquals(PostsActivity.class.getName(), posts.getComponent().getClassName());
        // The posts screen gets the user JSON including the pk.
        assertTrue(posts.getStringExtra("user").contains("\"pk\":\"1001\""));
        activity.findViewById(R.id.button_stories).performClick();
        assertEquals("1001", next(activity).getStringExtra("story_id"));
        // A long press on the first highlight starts nothing, while a tap opens StoryActivity with
        // that highlight's id.
        longPress(row(activity.findViewById(R.id.recyclerView), 0)); // a long press is no tap
        assertEquals(null, next(activity));
        row(activity.findViewById(R.id.recyclerView), 0).performClick();
        Intent highlight = next(activity);
        assertEquals(StoryActivity.class.getName(), highlight.getComponent().getClassName());
        assertEquals("3001", highlight.getStringExtra("highlights_id"));
    }

    @Test
    public void pictureOpensInFullAfterTheOptionsSheet() {
        ProfileActivity activity = open("{\"pk\":\"1001\",\"username\":\"anna.smith\"}");
        waitFor(() -> "Anna Smith".equals(text(activity, R.id.tv_full_name)));
        activity.findViewById(R.id.imageView).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dp_options") != null);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("dp_options").getView();
        // No ad fills, yet the picture still opens after the toast.
        sheet.findViewById(R.id.button_watch_ad).performClick(); // no ad fills: the picture opens anyway
        waitFor(() -> "No ad is available right now.".equals(ShadowToast.getTextOfLatestToast()));
        Intent picture = next(activity);
        assertEquals(FullImageActivity.class.getName(), picture.getComponent().getClassName());
        // The viewer gets the picture URL in its "image" extra.
        assertTrue(picture.getStringExtra("image").endsWith("/media/red_hd.png"));
    }

    @Test
    public void favouritingListsItInFavouritesAndUnfavouritingRemovesIt() {
        ProfileActivity activity = open("{\"pk\":\"1007\",\"username\":\"lucy.wang\"}");
        Button favourite = activity.findViewById(R.id.button_favourite);
        waitFor(() -> "Lucy Wang".equals(text(activity, R.id.tv_full_name)));
        favourite.performClick();
        // The button label flips once the favourite has been stored.
        waitFor(() -> "Remove from favourites".equals(favourite.getText().toString()));
        // A new FavouritesActivity reads the stored favourites, so it lists the one just added.
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        waitFor(() -> favourites.getItems().size() == 1);
        assertEquals("lucy.wang", favourites.getItems().get(0).getUsername());
        row(favourites.findViewById(R.id.recyclerView), 0).performClick();
        assertTrue(shadowOf(favourites).getNextStartedActivity().getStringExtra("user").contains("lucy.wang"));

        // A second click on the same button removes the favourite again.
        favourite.performClick();
        waitFor(() -> "Add to favourites".equals(favourite.getText().toString()));
        FavouritesActivity after = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        // A fresh list with nothing stored shows its empty view.
        waitFor(() -> after.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue(after.getItems().isEmpty());
    }

    @Test
    public void privateAccountsShowTheirMediaOnlyToFollowers() {
        ProfileActivity stranger = open("{\"username\":\"hannah.private\"}");
        waitFor(() -> "Hannah Private".equals(text(stranger, R.id.tv_full_name)));
        // While signed out, the private profile shows its header but hides its media behind the
        // private notice.
        assertEquals(View.GONE, stranger.findViewById(R.id.layout_media).getVisibility());
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.tv_private_hidden).getVisibility());

        signInAs("maria.garcia", "secret1");
        leaveEarly("{\"pk\":\"1003\",\"username\":\"hannah.private\"}");
        // Signed in as maria, the same profile shows its media and story grid.
        ProfileActivity follower = open("{\"pk\":\"1003\",\"username\":\"hannah.private\"}");
        waitFor(() -> follower.findViewById(R.id.layout_media).getVisibility() == View.VISIBLE && "Hannah Private".equals(text(follower, R.id.tv_full_name)));
        waitFor(() -> follower.getSupportFragmentManager().findFragmentByTag("f0") != null); // the story grid
    }

    @Test
    public void unknownUserOrOfflineEndInTheirMessages() {
        open("{\"username\":\"nobody.here\"}");
        // An unknown name ends in the not-found toast.
        waitFor(() -> "User not found.".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline makes the next open end in the connection toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        open("{\"username\":\"anna.smith\"}");
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
