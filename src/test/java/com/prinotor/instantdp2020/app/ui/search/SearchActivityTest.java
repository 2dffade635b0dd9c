/*
 * Drives the search screen under Robolectric by building a fresh activity for each query, typing
 * the text, clicking search and waiting until the activity's user list reaches an exact size. The
 * helper then turns the list into names in order and writes the word ad for entries whose id is 1,
 * so ad rows show where they fall among the users. The second test signs in, sets the ad count to
 * two and searches once on a free plan. It then records an owned plan and searches again,
 * expecting the ad rows to be gone.
 */
package com.prinotor.instantdp2020.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.TestStore;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.AdsConfig;
import app.common.SecurePrefs;
import app.model.UserProfile;
import testsupport.AppTestCase;

/** The search screen that the card home opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestCase {
    /**
     * Set by each searchFor call to the newly built activity, so tests can reach its views after
     * the helper returns.
     */
    private SearchActivity search;

    private List<String> searchFor(String text, int results) {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.button_search).performClick();
        // Waits for an exact count, so ad rows must be included in the expected size: five users
        // with two ads means the caller passes 7.
        waitFor(() -> search.getUsers().size() == results);
        List<String> names = new ArrayList<>();
        // An id of 1 marks an ad entry, and every other entry contributes its username.
        for (UserProfile user : search.getUsers()) names.add(user.getId() == 1 ? "ad" : user.getUsername());
        return names;
    }

    @Test
    public void searchListsTheMatchingUsersAndOpensOne() {
        assertEquals("[anna.smith, andrew_lee, hannah.private, johnny.an, lucy.wang]", searchFor("an", 5).toString());
        assertEquals(View.VISIBLE, search.recyclerView.getVisibility());
        assertEquals(View.GONE, search.recentView.getVisibility());
        // The row at position 1 is the second user, which is why the started intent below carries
        // pk 1002 in its JSON user extra.
        row(search.recyclerView, 1).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", new Gson().fromJson(next.getStringExtra("user"), UserProfile.class).getPk());
    }

    @Test
    public void signedInSearchPutsAdRowsAmongTheUsersOfFreePlansOnly() {
        signInAs("maria.garcia", "secret1");
        // nativeAdCount is a shared static, so the old value is kept here and restored in finally,
        // where the store is cleared as well.
        int count = AdsConfig.nativeAdCount;
        AdsConfig.nativeAdCount = 2;
        try {
            // With two ads, five users become seven entries, with one ad after the third user and
            // one after the fifth.
            assertEquals("[anna.smith, andrew_lee, hannah.private, ad, johnny.an, lucy.wang, ad]", searchFor("an", 7).toString());
            // The plan is both owned in the test store and written as current_plan into the
            // encrypted prefs before the next search, which then yields only the five users.
            TestStore.own("plus_plan", "subs");
            SecurePrefs.instance.getEncryptedPrefs(search).withKey("current_plan", "plus_plan");
            assertEquals("[anna.smith, andrew_lee, hannah.private, johnny.an, lucy.wang]", searchFor("an", 5).toString());
        } finally {
            AdsConfig.nativeAdCount = count;
            TestStore.clear();
        }
    }
}
