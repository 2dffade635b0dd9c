/*
 * Checks the downloads list, which shows the files in the app's download folder. saved() writes
 * small files there with chosen modification times, and the test waits for the activity to load
 * them into getItems(). list() lays out the RecyclerView so rows can be found by position. Tapping
 * a row sends a view intent through a chooser, and a long press asks before deleting. An empty
 * folder replaces the list with a message.
 */
package com.prinotor.instantdp2020.app.ui.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.common.IntentUtils;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest extends AppTestCase {
    private static File saved(String name, long modified) throws Exception {
        // Writes three bytes under the given name and sets the modification time in milliseconds,
        // which is what orders the list.
        File file = new File(IntentUtils.INSTANCE.getDownloadPath(RuntimeEnvironment.getApplication()), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    private static RecyclerView list(DownloadsActivity activity) {
        // Measured and laid out again on every call, so holders for the visible rows exist before
        // findViewHolderForAdapterPosition looks them up.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void listsTheDownloadsNewestFirstOpensAndDeletesThem() throws Exception {
        File image = saved("john.doe_I_2026_Dec_01_10_00_00.jpg", 1_000_000L);
        File video = saved("anna_V_2026_Dec_02_10_00_00.mp4", 2_000_000L);
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // The newer file comes first: the video at 2,000,000 ms is item 0 and the image at
        // 1,000,000 ms is item 1.
        waitFor(() -> activity.getItems().size() == 2);
        assertEquals(video.getAbsolutePath(), activity.getItems().get(0).getPath());
        // The iv_multiple marker shows on the .mp4 row and stays hidden on the .jpg row.
        assertEquals(View.VISIBLE, list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_multiple).getVisibility());
        assertEquals(View.GONE, list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_multiple).getVisibility());

        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The image opens with its JPEG type and a content URI rather than a file URI.
        assertEquals("image/jpeg", view.getType());
        assertEquals("content", view.getData().getScheme());

        list(activity).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog removes the file from disk and drops it from the list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getItems().size() == 1);
        assertFalse(image.exists());
    }

    @Test
    public void emptyFolderShowsTheNoFilesScreen() {
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // The list view leaves the layout when there are no files, so the wait ends once
        // findViewById no longer finds it.
        waitFor(() -> activity.findViewById(R.id.recyclerView) == null);
        // The content root's first child is then the TextView carrying the message.
        TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("No downloads yet.", text.getText().toString());
    }
}
