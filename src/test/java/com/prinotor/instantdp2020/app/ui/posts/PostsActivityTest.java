/*
 * Covers a user's posts grid, where new pages load once the grid is scrolled to its end, both
 * signed out and signed in. Helpers lay the grid out at a fixed size so rows can be clicked,
 * scroll it to its end, and count only real posts, since ad rows are mixed into the list. The
 * error test points the app at a port with nothing listening, through the "instantdp.server"
 * system property. It restores the shared server's address afterwards.
 */
package com.prinotor.instantdp2020.app.ui.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.multi_posts.MultiPostsActivity;
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.MediaPost;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest extends AppTestCase {
    static final String ANNA = "{\"pk\":\"1001\",\"username\":\"anna.smith\",\"isPrivate\":false}";

    private static PostsActivity open(String user, boolean auth) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class);
        // "auth" is only added when a user is given, so the no-user case carries no extras at all.
        if (user != null) intent.putExtra("user", user).putExtra("auth", auth);
        return Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
    }

    private static int postCount(PostsActivity activity) {
        int count = 0;
        // Counts entries with id 0. The rest are ad rows, so 11 entries holding 10 posts means one
        // ad row.
        for (MediaPost post : activity.getPosts()) if (post.getId() == 0) count++;
        return count;
    }

    private static RecyclerView laidOut(PostsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.pics_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        return list;
    }

    /** Scrolls to the end of the grid, which asks for the next page. */
    private static void scrollDown(PostsActivity activity) {
        // 100000 pixels is far past any content, so the list reaches its last row however much has
        // loaded.
        laidOut(activity).scrollBy(0, 100000);
    }

    private static View row(PostsActivity activity, int position) {
        RecyclerView list = laidOut(activity);
        // scrollToPosition takes effect only on the next layout, so the grid is laid out again
        // before the holder at that position is looked up.
        list.scrollToPosition(position);
        return laidOut(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void publicPostsPageByCursorAndOpenTheirViewers() {
        PostsActivity activity = open(ANNA, false);
        waitFor(() -> postCount(activity) == 10);
        assertEquals(11, activity.getPosts().size()); // and a native-ad row, ads being on
        // Taken before scrolling, so the wait below can tell when every page request started by
        // the scrolls has finished.
        AtomicInteger inFlight = requestsInFlight();
        scrollDown(activity);
        laidOut(activity).scrollBy(0, -50);
        // Reaching the end again while the first page request is still open must not ask again: 12
        // posts, just 2 more than the first 10, shows one page was added.
        scrollDown(activity); // on at the end while the next page loads
        waitFor(() -> inFlight.get() == 0);
        assertEquals(12, postCount(activity)); // the next page once

        // Rows 0, 1 and 2 are a photo, a video and a carousel, and each opens its own viewer; the
        // carousel viewer gets the post code.
        row(activity, 0).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("anna.smith", image.getStringExtra("username"));
        row(activity, 1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("/media/clip.mp4"));
        row(activity, 2).performClick();
        Intent carousel = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPostsActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals("AnnaP03", carousel.getStringExtra("code"));

        longPress(row(activity, 0)); // the caption, and no viewer
        // A long press shows the caption dialog and starts no viewer.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button copies the caption, and the clipboard is waited on rather than
        // checked at once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        assertEquals("Morning light", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signedInFeedPagesByMaxId() {
        signInAs("maria.garcia", "secret1");
        PostsActivity activity = open(ANNA, true);
        // Signed in, the first page holds 9 posts and scrolling to the end adds 3 more.
        waitFor(() -> postCount(activity) == 9);
        scrollDown(activity);
        waitFor(() -> postCount(activity) == 12);
    }

    @Test
    public void tooManyRequestsNoConnectionAndNoUserEndInTheirMessages() throws Exception {
        PostsActivity limited = open("{\"pk\":\"1008\",\"username\":\"mike.ross\"}", false);
        // This account's request ends in the rate-limit toast, with the error view shown.
        waitFor(() -> "Too many requests. Please try again in a few minutes.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, limited.findViewById(R.id.errorView).getVisibility());
        int closed;
        // Binding port 0 takes a free loopback port, and closing the socket frees it again,
        // leaving a port with nothing listening, so the request fails with no response at all.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("instantdp.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed);
        try {
            PostsActivity unreachable = open(ANNA, false); // no connection: an error without a response
            waitFor(() -> unreachable.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
            // The refresh spinner must also stop after a failure with no response.
            assertFalse(((SwipeRefreshLayout) unreachable.findViewById(R.id.swipeRefresh)).isRefreshing());
        } finally {
            // Restored in finally, so a failing check above does not leave later requests pointed
            // at the dead port.
            System.setProperty("instantdp.server", server.baseUrl());
        }
        // With no user extra the screen closes during setup and shows the generic error.
        PostsActivity none = open(null, false);
        assertTrue(none.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
