/*
 * Tests the carousel screen, which is opened with a post code plus either a user whose post it
 * fetches or ready carousel JSON in the "carousel" extra. Rows are read back as media types, with
 * non-post rows shown as "ad". They are tapped after a forced layout to check which viewer each
 * one opens. A missing user closes the screen with the generic error.
 */
package com.prinotor.instantdp2020.app.ui.multi_posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.MediaPost;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class MultiPostsActivityTest extends AppTestCase {
    private static MultiPostsActivity open(String user, String carousel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPostsActivity.class)
                .putExtra("code", "AnnaP03").putExtra("carousel", carousel);
        // With a null user the extra is left out entirely, which is the case withoutUserItCloses
        // depends on.
        if (user != null) intent.putExtra("user", user);
        return Robolectric.buildActivity(MultiPostsActivity.class, intent).setup().get();
    }

    private static String types(MultiPostsActivity activity) {
        StringBuilder types = new StringBuilder();
        // Posts carry id 0 and a row with any other id is taken as an ad, so "image ad video
        // image" reads as image, ad row, video, image.
        for (MediaPost post : activity.getPosts()) types.append(post.getId() == 0 ? post.getMediaType() : "ad").append(' ');
        return types.toString().trim();
    }

    private static Intent tap(MultiPostsActivity activity, int position) {
        RecyclerView list = activity.getRecyclerView();
        // Measuring and laying out at 480 by 800 makes the RecyclerView bind holders, so the row
        // at the position exists to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void carouselItemsComeFromThePostAndOpenTheirViewers() {
        MultiPostsActivity activity = open("{\"pk\":\"1001\",\"username\":\"anna.smith\"}", null);
        // Three carousel items from the server post plus one ad row make four entries.
        waitFor(() -> activity.getPosts().size() == 4);
        assertEquals("image ad video image", types(activity));
        assertEquals(FullImageActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        // The video is at position 2 because the ad row sits at position 1.
        Intent video = tap(activity, 2);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").endsWith("/media/clip.mp4"));
    }

    @Test
    public void carouselExtraIsShownWithoutARequest() {
        // Item 1 has media_type 2 with a video URL and item 2 has media_type 1 with only an image;
        // the screen lists them as "video image" in that order.
        String carousel = "[{\"id\":\"1\",\"media_type\":2,\"image_versions2\":{\"candidates\":[{\"url\":\"http://x/a.png\"}]},"
                + "\"video_versions\":[{\"url\":\"http://x/a.mp4\"}]},{\"id\":\"2\",\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"url\":\"http://x/b.png\"}]}}]";
        MultiPostsActivity activity = open("{\"username\":\"anna.smith\"}", carousel);
        // No wait is needed, because the rows exist right after setup. No ad row is inserted, so
        // position 1 is the second item, with b.png.
        assertEquals("video image", types(activity));
        assertEquals("http://x/b.png", tap(activity, 1).getStringExtra("image"));
    }

    @Test
    public void withoutUserItCloses() {
        MultiPostsActivity activity = open(null, null);
        // The screen closes during setup, so these checks need no wait.
        assertTrue(activity.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
