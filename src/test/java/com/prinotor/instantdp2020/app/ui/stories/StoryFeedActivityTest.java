/*
 * Tests the signed-in story tray, which loads the followed users that have stories, keeps them in
 * a fixed order, and opens the story viewer with the tapped user's story id. A second case removes
 * the active network before start-up and expects the screen to close with a toast instead of
 * loading.
 */
package com.prinotor.instantdp2020.app.ui.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.UserProfile;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class StoryFeedActivityTest extends AppTestCase {
    @Test
    public void trayListsFollowedUsersWithStoriesAndOpensOne() {
        signInAs("maria.garcia", "secret1");
        StoryFeedActivity activity = Robolectric.buildActivity(StoryFeedActivity.class).setup().get();
        // Exactly three users are expected, in the order asserted below.
        waitFor(() -> activity.getStories().size() == 3);
        assertEquals("anna.smith", activity.getStories().get(0).getUsername());
        assertEquals("hannah.private", activity.getStories().get(1).getUsername());
        assertEquals("lucy.wang", activity.getStories().get(2).getUsername());
        RecyclerView list = activity.getRecyclerView();
        // An exact size and a layout pass make the view holder at position 2 exist so it can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the third row passes 1007 as story_id to the story viewer.
        assertEquals("1007", next.getStringExtra("story_id"));
    }

    @Test
    public void offlineItSaysSoAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the check happens during setup,
        // so the activity is already finishing when setup returns.
        shadowOf(manager).setActiveNetworkInfo(null);
        StoryFeedActivity activity = Robolectric.buildActivity(StoryFeedActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
