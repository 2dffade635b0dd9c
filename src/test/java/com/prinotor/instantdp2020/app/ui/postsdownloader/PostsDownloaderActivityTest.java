/*
 * Tests the link downloader screen, where a typed or shared post link is fetched and shown with
 * its caption, a video marker, and copy and view actions. A shared ACTION_SEND intent fills the
 * text box and starts the fetch without a tap. Text that is not a post link is rejected before any
 * request. A well-formed link to a post the server lacks ends in the public-account message.
 */
package com.prinotor.instantdp2020.app.ui.postsdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class PostsDownloaderActivityTest extends AppTestCase {
    private static final String LINK = "https://www.instagram.com/p/AnnaP02/";

    @Test
    public void typedLinkShowsThePostAndItsVideoOpensInThePlayer() {
        PostsDownloaderActivity activity = Robolectric.buildActivity(PostsDownloaderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText(LINK);
        activity.findViewById(R.id.button_search).performClick();
        View result = activity.findViewById(R.id.layout_result);
        // The result layout appears only once the fetch has answered, so it is waited for.
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Waves", ((TextView) activity.findViewById(R.id.tv_caption)).getText().toString());
        // The video marker is visible because this post is a video, and the view button later
        // opens the player for it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_video).getVisibility());

        activity.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checked without a wait, so the caption reaches the clipboard within the click itself.
        assertEquals("Waves", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.button_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("video_url").endsWith("/media/clip.mp4"));
        // Besides the video URL, the player also gets the post owner's username.
        assertEquals("anna.smith", next.getStringExtra("username"));
    }

    @Test
    public void sharedLinkAppearsInTheBoxAndLoads() {
        // The tracking query is part of the shared text. The box keeps it as given and the post
        // still loads, so the query does not stop the link from being read.
        String shared = LINK + "?utm_source=ig_web_copy_link";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared)
                .setClassName(RuntimeEnvironment.getApplication(), PostsDownloaderActivity.class.getName());
        // The link is sent both as EXTRA_TEXT and as clip data on the intent.
        send.setClipData(ClipData.newPlainText("link", shared));
        PostsDownloaderActivity activity = Robolectric.buildActivity(PostsDownloaderActivity.class, send).setup().get();
        assertEquals(shared, ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        waitFor(() -> activity.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invalidOrUnknownLinksEndInTheirMessages() {
        PostsDownloaderActivity activity = Robolectric.buildActivity(PostsDownloaderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("hello");
        activity.findViewById(R.id.button_search).performClick();
        // "hello" fails at once with no request, so the toast is checked without waiting.
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editText)).setText("https://www.instagram.com/p/Nothing/");
        activity.findViewById(R.id.button_search).performClick();
        // This link is well formed, so a request goes out and the toast only comes after the
        // answer.
        waitFor(() -> "Could not get the post. The account needs to be public.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
