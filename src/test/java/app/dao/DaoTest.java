/*
 * Exercises the Room DAOs of the app database the way screens call them: accounts, follower
 * insights, search history and favourites. Each test gets the database through the app's shared
 * getter, inserts rows through a DAO and checks the resulting order and counts, turning rows into
 * their pk lists with pks(). The asserts show the rules the queries keep: one active account at a
 * time, one history row per user, and insight rows from the previous fetch kept under the "old"
 * state.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feed.model.Favourite;
import feed.model.IGAccount;
import feed.model.InsightUser;
import feed.model.SearchItem;
import testsupport.AppTestCase;

/** The queries of instant_db as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest extends AppTestCase {
    private InstantRoomDatabase db;

    @Before
    public void openDatabase() {
        db = InstantRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Every field is derived from pk so rows stay distinct; the id is 0 and the last argument true
     * marks the account active.
     */
    private static IGAccount account(String pk) {
        return new IGAccount(0, pk, "user" + pk, "", pk, "user" + pk, "s" + pk, "c" + pk, true);
    }

    /**
     * Accepts any of the four row types; any other object is cast to Favourite and throws
     * ClassCastException.
     */
    private static List<String> pks(List<?> rows) {
        List<String> pks = new ArrayList<>();
        for (Object row : rows) {
            pks.add(row instanceof IGAccount ? ((IGAccount) row).getPk() : row instanceof InsightUser ? ((InsightUser) row).getPk()
                    : row instanceof SearchItem ? ((SearchItem) row).getPk() : ((Favourite) row).getPk());
        }
        return pks;
    }

    @Test
    public void accountsActivateOneAtATimeAndTrimKeepsTheActive() {
        IgAccountDao dao = db.getIgAccountDao();
        dao.insert(account("1"));
        dao.insert(account("2"));
        dao.insert(account("3"));
        // Each insert leaves only the latest account active, so only 3, the last inserted, is
        // active.
        assertEquals("3", dao.getActive().get(0).getPk());
        assertEquals(1, dao.getActiveAccounts().size());
        // getAll lists account 1 first, and activating it by id moves the single active flag to
        // it.
        dao.activateOnly(dao.getAll().get(0).getId());
        assertEquals("1", dao.getActive().get(0).getPk());
        // After trimTo(2) only account 1 is left: the active account stays, while 2 and 3 are
        // removed.
        dao.trimTo(2);
        assertEquals(Arrays.asList("1"), pks(dao.getAll()));
        assertEquals(1, dao.count());
    }

    /**
     * account is the owner id that the DAO filters on; the two flags give this user's relation to
     * the owner, and each row starts in the "new" state.
     */
    private static InsightUser user(int account, String pk, boolean following, boolean follower) {
        return new InsightUser(0, account, pk, "u" + pk, "", following, follower, "new");
    }

    @Test
    public void insightsOfTwoFetchesGiveFansMutualsNonFollowersAndUnfollowers() {
        FanDao dao = db.getFanDao();
        // Owner 1 has one mutual (a), two users who follow without being followed back (b, d) and
        // one user who is followed but does not follow back (c); x belongs to owner 2 and must
        // never appear in owner 1's results.
        dao.replaceAll(Arrays.asList(user(1, "a", true, true), user(1, "b", false, true), user(1, "c", true, false),
                user(1, "d", false, true), user(2, "x", true, true)), 1);
        assertEquals(Arrays.asList("a"), pks(dao.getMutuals(1)));
        assertEquals(Arrays.asList("b", "d"), pks(dao.getFans(1)));
        assertEquals(Arrays.asList("c"), pks(dao.getNonFollowers(1)));
        // second fetch: b stopped following, a stays
        dao.replaceAll(Arrays.asList(user(1, "a", true, true), user(1, "c", true, false), user(1, "d", false, true)), 1);
        // The first fetch's rows are now old, so old followers still include b while current
        // followers are only a and d; comparing the two lists is how an unfollower shows up.
        assertEquals(Arrays.asList("a", "b", "d"), pks(dao.getFollowers(1, "old")));
        assertEquals(Arrays.asList("a", "d"), pks(dao.getFollowers(1)));
        // b is missing from the latest fetch but is still found by id through the old rows.
        assertEquals(Arrays.asList("b"), pks(dao.getUsersByIds(1, Arrays.asList("b"))));
        // a third fetch drops the first
        dao.replaceAll(Arrays.asList(user(1, "a", true, true)), 1);
        // The third fetch makes the second one old and drops the first, so b is no longer in any
        // query.
        assertEquals(Arrays.asList("a", "d"), pks(dao.getFollowers(1, "old")));
        assertTrue(dao.getUsersByIds(1, Arrays.asList("b")).isEmpty());
        // clearOwner removes every row of owner 1, whatever its state.
        dao.clearOwner(1);
        assertTrue(dao.getFollowers(1).isEmpty());
    }

    @Test
    public void historyKeepsOneRowPerUserNewestFirstAndTrimsTheOldest() {
        SearchDao dao = db.getSearchDao();
        dao.insert(new SearchItem("1", "one", ""));
        dao.insert(new SearchItem("2", "two", ""));
        dao.insert(new SearchItem("1", "one", ""));
        // Inserting pk 1 again updates its row instead of adding one, which moves it to the front
        // and raises its count to 2.
        assertEquals(Arrays.asList("1", "2"), pks(dao.getAll()));
        assertEquals(2, dao.getAll().get(0).getCount());
        dao.insert(new SearchItem("3", "three", ""));
        // After 3 is added, trimTo(1) still leaves two rows, 3 then 1, so it removes 2, the
        // oldest.
        dao.trimTo(1);
        assertEquals(Arrays.asList("3", "1"), pks(dao.getAll()));
        // deleteUsername takes a row id, not a name; here it removes the newest row, 3.
        dao.deleteUsername(dao.getAll().get(0).getId());
        assertEquals(Arrays.asList("1"), pks(dao.getAll()));
        dao.deleteAll();
        assertEquals(0, dao.count());
    }

    @Test
    public void favouritesInsertDeleteAndTrim() {
        FavouriteDao dao = db.getFavouriteDao();
        dao.insert(new Favourite(0, "1", "one", ""));
        dao.insert(new Favourite(0, "2", "two", ""));
        dao.insert(new Favourite(0, "3", "three", ""));
        // countByPk returns the number of rows with that pk, so 1 means present and 0 means
        // absent.
        assertEquals(1, dao.countByPk("2"));
        dao.deleteByPk("2");
        assertEquals(0, dao.countByPk("2"));
        // With 2 already deleted, trimTo(1) keeps only the newest favourite, 3.
        dao.trimTo(1);
        assertEquals(Arrays.asList("3"), pks(dao.getAll()));
    }
}
