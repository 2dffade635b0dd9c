/*
 * Covers the video player, which plays a direct video_url and can download it. A media_link to a
 * post page is first resolved into a video URL, then played. Missing input ends in the error
 * toast, and an unknown post ends in the error view. open adds the username and both link extras
 * only when at least one link is given, so open(null, null) sends an intent with no extras at all.
 */
package com.prinotor.instantdp2020.app.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest extends AppTestCase {
    private static VideoPlayerActivity open(String mediaLink, String videoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        if (mediaLink != null || videoUrl != null) {
            intent.putExtra("username", "andrew_lee").putExtra("media_link", mediaLink).putExtra("video_url", videoUrl);
        }
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static String playing(VideoPlayerActivity activity) {
        // Reads the URI the shadow VideoView was given, which stays null until the activity sets a
        // video.
        return shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void playsTheVideoAndDownloadsIt() throws Exception {
        String clip = server.baseUrl() + "/media/clip.mp4";
        VideoPlayerActivity activity = open(null, clip);
        // A direct URL is set during setup, so no wait is needed before this check.
        assertEquals(clip, playing(activity));
        activity.findViewById(R.id.button_download).performClick();
        List<File> files = deliverDownloads();
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().matches("andrew_lee_V_.*\\.mp4"));
        // The saved file must be exactly 24 bytes long, which checks that the body was written and
        // not just an empty file created.
        assertEquals(24, files.get(0).length());
        // Breaking the playing stream must switch the player to its error view.
        dropStream(activity.findViewById(R.id.videoView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void readsTheVideoFromThePostPage() {
        VideoPlayerActivity activity = open("https://www.instagram.com/p/AnnaP02/", null);
        // A post link needs a page fetch before playback, so the test waits until some URI has
        // been set.
        waitFor(() -> playing(activity) != null);
        assertEquals(server.baseUrl() + "/media/clip.mp4", playing(activity));
    }

    @Test
    public void badInputEndsInTheCodesMessages() {
        VideoPlayerActivity none = open(null, null);
        assertTrue(none.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // An unknown post does not finish the activity; instead its error view becomes visible.
        VideoPlayerActivity missing = open("https://www.instagram.com/p/NoSuchPost/", null);
        View error = missing.findViewById(R.id.errorView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
