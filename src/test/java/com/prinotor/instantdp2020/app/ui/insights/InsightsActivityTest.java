/*
 * Drives the insights screen under Robolectric against the shared test server from AppTestCase. It
 * reads the screen's four count views into one space-separated string, so each state is checked in
 * a single comparison. The first test signs in two accounts and edits one follow list on the
 * server. It then refreshes and follows the unfollowers card into the user list and on to a
 * profile link. The second test covers no account, a stored account id the server rejects, and no
 * network.
 */
package com.prinotor.instantdp2020.app.ui.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsaro.velnodor.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.PrefsHelper;
import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class InsightsActivityTest extends AppTestCase {
    /**
     * Reads the mutual, fans, non-followers and unfollowers views in that fixed order, so "3 2 2
     * 0" means 3 mutual, 2 fans, 2 non-followers and 0 unfollowers; trim drops the space appended
     * after the last count.
     */
    private static String counts(InsightsActivity activity) {
        int[] ids = {R.id.mutual_tv, R.id.fans_tv, R.id.non_followers_tv, R.id.unfollowers_tv};
        StringBuilder counts = new StringBuilder();
        for (int id : ids) counts.append(((TextView) activity.findViewById(id)).getText()).append(' ');
        return counts.toString().trim();
    }

    @Test
    public void countsFollowersOfTheActiveAccountAndAnUnfollowerAfterARefresh() throws Exception {
        signInAs("tom.brown", "secret2");
        // The counts expected below belong to the account signed in last, which the follow change
        // to tom shows: it moves maria's fans and unfollowers.
        signInAs("maria.garcia", "secret1");
        InsightsActivity activity = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        waitFor(() -> "3 2 2 0".equals(counts(activity)));
        JSONArray tomFollows = server.user("tom.brown").getJSONArray("following");
        try {
            tomFollows.remove(1); // tom stops following maria
            activity.findViewById(R.id.button_refresh).performClick();
            // After the change, fans falls from 2 to 1 and unfollowers rises from 0 to 1, while
            // mutual and non-followers stay as they were.
            waitFor(() -> "3 1 2 1".equals(counts(activity)));
        } finally {
            // The follow is put back in finally, so a failed wait does not leave the shared server
            // user changed for the steps and tests that follow.
            tomFollows.put("1005");
        }

        activity.findViewById(R.id.unfollowersCardView).performClick();
        // The card starts the list screen with "type" set to "unfollowers", and that same intent
        // is then used to build the list screen.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("unfollowers", list.getStringExtra("type"));
        InsightUsersActivity users = Robolectric.buildActivity(InsightUsersActivity.class, list).setup().get();
        waitFor(() -> users.getUsers().size() == 1);
        assertEquals("tom.brown", users.getUsers().get(0).getUsername());
        RecyclerView rows = users.findViewById(R.id.recyclerView);
        // RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://instagram.com/tom.brown", shadowOf(users).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAccountItClosesAndAFailedOrOfflineFetchStops() {
        InsightsActivity none = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        // With no account signed in, the screen finishes by itself.
        waitFor(none::isFinishing);

        signInAs("maria.garcia", "secret1");
        // PrefsHelper is initialised with the application before the write, so the id is stored
        // where the activity then reads its account.
        PrefsHelper.instance.init(RuntimeEnvironment.getApplication());
        PrefsHelper.instance.putString("DS_USER_ID", "9999"); // an account the host no longer knows
        InsightsActivity failed = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        // An id the server does not know ends in the generic error toast, with the spinner hidden
        // and the refresh button shown for a retry.
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.progressBar).getVisibility());
        assertTrue(failed.findViewById(R.id.button_refresh).isShown());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline for the rest of this
        // test.
        shadowOf(manager).setActiveNetworkInfo(null);
        InsightsActivity offline = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.progressBar).getVisibility());
        assertTrue(offline.findViewById(R.id.button_refresh).isShown());
    }
}
