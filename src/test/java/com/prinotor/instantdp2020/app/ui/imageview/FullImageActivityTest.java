/*
 * Checks the full-size image screen, started with an image URL and a username. It loads the image
 * from the test server and enables downloading and sharing once the picture is shown. Downloads
 * are saved under a name built from the username, and an empty image closes the screen with a
 * message. deliverDownloads hands back the files the download step wrote.
 */
package com.prinotor.instantdp2020.app.ui.imageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest extends AppTestCase {
    private FullImageActivity open(String image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class)
                .putExtra("image", image).putExtra("username", "anna.smith");
        return Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageAndDownloadsItIntoTheDownloadFolder() throws Exception {
        // The image is served by the server field inherited from AppTestCase.
        String url = server.baseUrl() + "/media/orange.png";
        FullImageActivity activity = open(url);
        View share = activity.findViewById(R.id.button_share);
        assertFalse(share.isEnabled()); // nothing to share before the image is there
        // The download button is enabled once the image has loaded, so waiting on it also waits
        // for the photo view's drawable.
        waitFor(() -> activity.getDownloadButton().isEnabled());
        assertNotNull(activity.getPhotoView().getDrawable());
        assertTrue(share.isEnabled());

        activity.getDownloadButton().performClick();
        assertEquals("Starting download…", ShadowToast.getTextOfLatestToast());
        List<File> files = deliverDownloads();
        assertEquals(1, files.size());
        File file = files.get(0);
        // The saved name is the username, then _I_, a six-part time stamp and a .jpg ending.
        assertTrue(file.getName().matches("anna\\.smith_I_\\d{4}_\\w{3}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.jpg"));
        assertTrue(file.getParent().endsWith("DCIM/Instant DP"));
        try (InputStream in = new URL(url).openStream()) {
            // The saved file holds exactly the bytes the server sent, with nothing re-encoded.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        share.performClick();
        assertEquals("Sorry! Instagram was not installed on your device.", ShadowToast.getTextOfLatestToast());
        installInstagram();
        // With the target package present but media inserts refused, sharing fails with the
        // generic error toast.
        refuseMediaInserts();
        share.performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyImageClosesWithAMessage() {
        FullImageActivity activity = open("");
        // An empty image value ends the screen, and the wait covers the activity finishing after
        // setup.
        waitFor(() -> activity.isFinishing());
        assertEquals("An error occurred in the app.", ShadowToast.getTextOfLatestToast());
    }
}
