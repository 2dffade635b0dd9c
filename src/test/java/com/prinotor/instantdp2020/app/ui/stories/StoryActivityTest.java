/*
 * Checks the story viewer, which opens from a story id or a highlight id and fills a list whose
 * rows start the image or the video viewer. It also covers saving every item through the
 * download-all menu and reporting missing extras or an empty story. open adds the username extra
 * only when a key is given, so open(null, null) sends an intent with no extras. tap gives the list
 * an exact size and a layout pass before clicking, because RecyclerView creates view holders only
 * for rows it has laid out.
 */
package com.prinotor.instantdp2020.app.ui.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest extends AppTestCase {
    private static StoryActivity open(String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class);
        if (key != null) intent.putExtra(key, id).putExtra("username", "anna.smith");
        return Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
    }

    private static int shown(StoryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    private static Intent tap(StoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The fixed 480 by 1200 size gives the list room for the tapped rows; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Consumes the next started intent, so consecutive taps each read their own.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storyAndHighlightFromTheBackendOpenTheirItems() {
        // Story id 1001 yields three items, and the second one is a video whose row shows the
        // video mark icon.
        StoryActivity activity = open("story_id", "1001");
        waitFor(() -> shown(activity) == 3);
        ImageView videoMark = row(activity.findViewById(R.id.recyclerView), 1).findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, videoMark.getVisibility());
        assertNotNull(videoMark.getDrawable());
        assertEquals(FullImageActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        Intent video = tap(activity, 1);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("anna.smith", video.getStringExtra("username"));
        // The same activity opened with highlight id 3001 lists two items.
        StoryActivity highlight = open("highlights_id", "3001"); // signed out
        waitFor(() -> shown(highlight) == 2);
    }

    @Test
    public void signedInHighlightIsReadFromTheReelsQueryAndDownloadAllSavesEveryItem() throws Exception {
        signInAs("maria.garcia", "secret1");
        StoryActivity activity = open("highlights_id", "3001");
        // Signed in, the same highlight still lists two items before the download-all menu is
        // used.
        waitFor(() -> shown(activity) == 2);
        shadowOf(activity).clickMenuItem(R.id.menu_download_all);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the prompt starts one download per item, which yields two files.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        List<File> files = deliverDownloads();
        assertEquals(2, files.size());
        assertTrue(files.get(0).getName().matches("anna\\.smith_I_.*\\.jpg"));
        assertTrue(files.get(1).getName().matches("anna\\.smith_V_.*\\.mp4"));
    }

    @Test
    public void noExtrasOrNoStoryEndInTheirMessages() {
        StoryActivity none = open(null, null);
        // Without any id extra, the activity finishes during setup and shows the generic error
        // toast.
        assertTrue(none.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // Story id 1002 has no items, so the screen raises a dialog whose text is read from the
        // standard message view.
        StoryActivity empty = open("story_id", "1002");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are no stories to show.", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
