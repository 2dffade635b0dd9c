/*
 * Checks the media screens of the older generation against the test server: the public and
 * signed-in grids with paging and pull-to-refresh, how a tap routes each kind of post, carousel
 * items, the video player URL and its download, the downloads list, the storage permission refusal
 * and the pro purchase. Helpers build an activity from key/value extras, give the grid a fixed
 * size so it binds rows, and tap rows by adapter position. Paging is driven by scrolling and
 * checked by item counts. Waits on the shared in-flight request counter make sure follow-up
 * requests have settled. Server data edited by a test is restored in finally blocks, and queued
 * store purchases are cleared after each test.
 */
package com.selsaro.velnodor.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.TestStore;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.Activities.logged.PrivatePicsActivity;
import com.selsaro.velnodor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.AppTestCase;

/** The older generation's media screens: grids, carousel, video, downloads, the pro upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest extends AppTestCase {
    /**
     * Clears any purchase queued in TestStore so that one test's purchase can't complete a
     * purchase flow in a later test.
     */
    @After
    public void noPurchases() {
        TestStore.clear();
    }

    /**
     * Extras are given as alternating key and value, e.g. ("code", "AnnaP03", "username",
     * "anna.smith") gives two string extras. An odd count fails at extras[i + 1] with an index
     * error.
     */
    private static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Robolectric does no real layout pass, so the grid is measured and laid out at an exact 480
     * px width and the given height before it creates view holders. A short height of 300 leaves
     * the end within scroll reach. A tall height of 1600 binds the positions these tests tap.
     */
    private static RecyclerView grid(Activity activity, int height) {
        RecyclerView list = activity.findViewById(R.id.pics_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    /** Scrolls to the end of the grid, then on at the end while the next page loads. */
    private static void scrollOnAtTheEnd(Activity activity) {
        // The counter is taken before scrolling so that the final wait also covers the page
        // request these scrolls start.
        AtomicInteger inFlight = requestsInFlight();
        RecyclerView list = grid(activity, 300);
        list.scrollBy(0, 5000);
        // Scrolling back and reaching the end a second time, while the first page request may
        // still be running, checks that the grid loads the next page only once.
        list.scrollBy(0, -50);
        list.scrollBy(0, 5000);
        waitFor(() -> inFlight.get() == 0);
    }

    private static Intent tap(Activity activity, int position) {
        grid(activity, 1600).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * SwipeRefreshLayout has no public call that fires its listener, so the private mListener
     * field is read by reflection and called directly. A library that renames that field makes
     * this throw NoSuchFieldException.
     */
    private static void pullToRefresh(Activity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /**
     * Both storage permissions are granted up front so that downloading and listing files go on
     * without a permission request.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void publicGridPagesAndOpensEachKindOfPost() {
        PicsActivity pics = start(PicsActivity.class, "user", "{\"username\":\"anna.smith\"}");
        // The first page holds 9 posts; scrolling to the end brings the total to 12.
        waitFor(() -> pics.pictures.size() == 9);
        grid(pics, 300).scrollBy(0, 5000);
        waitFor(() -> pics.pictures.size() == 12);

        // Positions 0, 1 and 2 hold an image, a video and a carousel post. Each kind opens a
        // different activity, with its own extras.
        Intent image = tap(pics, 0);
        assertEquals(FullImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/media/orange.png", image.getStringExtra("image"));
        Intent video = tap(pics, 1);
        assertEquals(VideoShowActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.instagram.com/p/AnnaP02/", video.getStringExtra("media_link"));
        Intent carousel = tap(pics, 2);
        assertEquals(MultiplePicsActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals("AnnaP03", carousel.getStringExtra("code"));
        assertEquals("anna.smith", carousel.getStringExtra("username"));
    }

    @Test
    public void emptyGridShowsItsMessageUntilPostsCome() throws Exception {
        PicsActivity pics = start(PicsActivity.class, "user", "{\"username\":\"johnny.an\"}");
        View empty = pics.findViewById(R.id.emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The account starts with no posts, so the added post sits at index 0, which is what the
        // finally block removes.
        server.user("johnny.an").getJSONArray("posts").put(new JSONObject("{\"id\":\"2401\",\"code\":\"JohnP01\",\"type\":\"image\",\"media\":\"navy.png\"}"));
        try {
            pullToRefresh(pics);
            waitFor(() -> pics.pictures.size() == 1);
            assertEquals(View.GONE, empty.getVisibility());
        } finally {
            server.user("johnny.an").getJSONArray("posts").remove(0);
        }
    }

    @Test
    public void signedInGridReadsTheFeedAndHandsOnTheCarousel() {
        signInAs("maria.garcia", "secret1");
        PrivatePicsActivity pics = start(PrivatePicsActivity.class, "user", "{\"pk\":1001,\"username\":\"anna.smith\"}");
        // Here the count is read from the adapter, not from a pictures field.
        waitFor(() -> grid(pics, 1600).getAdapter().getItemCount() == 9);
        scrollOnAtTheEnd(pics);
        assertEquals(12, grid(pics, 1600).getAdapter().getItemCount()); // the next page once
        Intent carousel = tap(pics, 2);
        MultiplePicsActivity items = Robolectric.buildActivity(MultiplePicsActivity.class, carousel).setup().get();
        assertEquals(3, items.pictures.size());
        assertEquals("video", items.pictures.get(1).getMedia_type());
        // A video inside the carousel opens with its direct file URL in "video_url", not with a
        // post link.
        assertEquals(server.baseUrl() + "/media/clip.mp4", tap(items, 1).getStringExtra("video_url"));
    }

    @Test
    public void signedOutFeedSendsToTheSignIn() {
        PrivatePicsActivity pics = start(PrivatePicsActivity.class, "user", "{\"pk\":1001,\"username\":\"anna.smith\"}");
        // Without a signed-in session, the feed starts the sign-in screen instead of showing the
        // grid.
        waitFor(() -> shadowOf(pics).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(pics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carouselCodeAsksTheBackendForItsItems() {
        MultiplePicsActivity items = start(MultiplePicsActivity.class, "code", "AnnaP03", "username", "anna.smith");
        waitFor(() -> items.pictures.size() == 3);
        assertEquals("anna.smith", items.pictures.get(0).getUsername());
        // A code the backend doesn't know ends in the empty view and not an error.
        MultiplePicsActivity none = start(MultiplePicsActivity.class, "code", "Nope", "username", "anna.smith");
        waitFor(() -> none.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void videoFromThePostPagePlaysAndDownloads() throws Exception {
        grantStorage();
        JSONObject post = server.user("anna.smith").getJSONArray("posts").getJSONObject(1);
        post.put("video", "clip.mp4?v=1&t=2"); // the page writes its ampersand as \u0026
        try {
            VideoShowActivity video = start(VideoShowActivity.class, "media_link", "https://www.instagram.com/p/AnnaP02/", "username", "anna.smith");
            VideoView player = video.findViewById(R.id.videoView);
            waitFor(() -> shadowOf(player).getVideoURIString() != null);
            // The player must receive the URL with a literal ampersand, after the page's escaped
            // form has been decoded.
            assertEquals(server.baseUrl() + "/media/clip.mp4?v=1&t=2", shadowOf(player).getVideoURIString());
            video.findViewById(R.id.floatingActionButton).performClick();
            List<File> files = deliverDownloads();
            // The saved file goes into an "Instant DP" folder on external storage, named with the
            // username and _V_ and ending in .mp4.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Instant DP"), files.get(0).getParentFile());
            assertTrue(files.get(0).getName().matches("anna.smith_V_.*\\.mp4"));
        } finally {
            post.put("video", "clip.mp4");
        }
    }

    @Test
    public void missingPostPageEndsInTheErrorView() {
        VideoShowActivity video = start(VideoShowActivity.class, "media_link", "https://www.instagram.com/p/Nope/", "username", "anna.smith");
        waitFor(() -> video.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, video.findViewById(R.id.progressBar).getVisibility());
        // Taken before the retry click, so that exactly one request in flight right after the
        // click shows the retry sends one new page request.
        AtomicInteger inFlight = requestsInFlight();
        video.findViewById(R.id.buttonTryAgain).performClick(); // asks for the page again
        assertEquals(1, inFlight.get());
        waitFor(() -> inFlight.get() == 0);
        // The retry fails again, so the error view comes back.
        assertEquals(View.VISIBLE, video.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void downloadsOpenWithReadAccessAndDelete() throws Exception {
        grantStorage();
        File folder = new File(Environment.getExternalStorageDirectory(), "Instant DP");
        folder.mkdirs();
        // The file is placed in the downloads folder before the activity starts, so the list shows
        // it as its only row.
        File image = new File(folder, "anna.smith_I_2026_Dec_01_10_00_00.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        MyDownloadsActivity downloads = start(MyDownloadsActivity.class);
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        row(list, 0).performClick();
        // The started intent carries the actual view intent under EXTRA_INTENT, and that inner
        // intent is the one checked for its type and read flag.
        Intent open = shadowOf(downloads).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A long click asks for confirmation, and the positive button deletes the file.
        row(list, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !image.exists());
        // Once its only file is gone, the list view is no longer in the view hierarchy.
        assertNull(downloads.findViewById(R.id.recyclerView));
    }

    @Test
    public void refusedStoragePermissionAsksAgain() {
        MyDownloadsActivity downloads = start(MyDownloadsActivity.class);
        // Both permissions are requested together, write first.
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE]",
                java.util.Arrays.toString(shadowOf(downloads).getLastRequestedPermission().requestedPermissions));
        // The permission library's fragment is found by its tag and given the result directly.
        // Each -1 equals PERMISSION_DENIED, so both permissions are refused.
        RuntimePermission.PermissionFragment asking = (RuntimePermission.PermissionFragment) downloads.getSupportFragmentManager().findFragmentByTag("runtime_permission");
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission is needed to save files.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void proUpgradeIsListedAndABoughtOneRestartsTheSplash() {
        UpgradeToProActivity upgrade = start(UpgradeToProActivity.class);
        RecyclerView list = upgrade.findViewById(R.id.recyclerView);
        // The store returns one product, which becomes the only row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("$2.99", ((TextView) row(list, 0).findViewById(R.id.priceTV)).getText().toString());
        row(list, 0).performClick();
        // The condition is already true. With no purchase queued, the click that follows leaves no
        // dialog.
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // Queues a completed in-app purchase of the upgrade product, so the next click ends in a
        // dialog whose positive button restarts SplashActivity.
        TestStore.completeNextPurchase("premium_upgrade", "inapp");
        row(list, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }
}
