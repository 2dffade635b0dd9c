/*
 * Checks the session cookie store, a request sent through the app's Volley queue with those
 * cookies, and what happens when a request gets a login_required answer. The store accepts a
 * cookie string only when it holds a session, copies the session values into PrefsHelper, takes
 * new values from Set-Cookie headers and writes them back as one Cookie header. The
 * expired-session tests put accounts in the database, send a request that comes back as expired,
 * and check that the active account is removed and that either the next account takes over or the
 * sign-in screen opens.
 */
package app.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.volley.Header;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.common.PrefsHelper;
import feed.model.IGAccount;
import network.NetworkManager;
import testsupport.AppTestCase;

/** The session cookies, a request through the app's queue, and what an expired session does. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private SessionCookieStore store() {
        return SessionCookieStore.getInstance(app);
    }

    @Test
    public void cookieStoreKeepsTheSessionAndSendsItBack() {
        // A string without the session cookies is refused, and saveCookieString returns false.
        assertFalse(store().saveCookieString("mid=x; csrftoken=t0"));
        assertTrue(store().saveCookieString("mid=x; ds_user_id=1005; sessionid=abc; csrftoken=t1; ds_user=maria.garcia"));
        PrefsHelper prefs = PrefsHelper.instance;
        // The session values are copied into PrefsHelper under upper-case keys.
        assertEquals("1005", prefs.getString("DS_USER_ID", ""));
        assertEquals("maria.garcia", prefs.getString("DS_USER", ""));
        assertEquals("abc", prefs.getString("SESSION_ID", ""));
        // Only the Set-Cookie header is read: its csrftoken replaces t1, and the attributes after
        // the first semicolon are dropped.
        store().saveResponseCookies(Arrays.asList(new Header("Set-Cookie", "csrftoken=t2; Path=/; Secure"), new Header("Content-Type", "x")));
        Map<String, String> headers = new HashMap<>();
        store().addCookies(headers);
        // mid is not sent back, and the header lists ds_user_id, ds_user, sessionid and csrftoken
        // in that order.
        assertEquals("ds_user_id=1005; ds_user=maria.garcia; sessionid=abc; csrftoken=t2", headers.get("Cookie"));
    }


    @Test
    public void requestWithTheSessionReachesTheServer() throws Exception {
        // signIn returns the cookies as a map, and cookieString joins them into the form
        // saveCookieString accepts.
        store().saveCookieString(cookieString(server.signIn("maria.garcia", "secret1")));
        String[] answer = new String[1];
        // The {id} placeholder in the user info URL is filled with 1001, and the listener stores
        // the body so the wait below can end.
        NetworkManager.getInstance(app).addToRequestQueue(new DeviceHeaderRequest(app,
                InstagramUrls.instance.getUserInfoUrl().replace("{id}", "1001"), response -> answer[0] = response, new LoginErrorHandler(app, null)));
        waitFor(() -> answer[0] != null);
        JSONObject user = new JSONObject(answer[0]).getJSONObject("user");
        assertEquals("anna.smith", user.getString("username"));
        // The answer is seen from the signed-in account, so it includes friendship_status.
        assertTrue(user.getJSONObject("friendship_status").getBoolean("following"));
    }

    /**
     * Every cookie, including the last, is followed by a semicolon and a space, in the map's
     * iteration order.
     */
    static String cookieString(Map<String, String> cookies) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) text.append(cookie.getKey()).append('=').append(cookie.getValue()).append("; ");
        return text.toString();
    }

    /** A screen's request, answered login_required. */
    private Activity requestWithExpiredSession() {
        // A plain Activity gives the error handler a screen that it can finish or start another
        // screen from.
        Activity screen = Robolectric.setupActivity(Activity.class);
        NetworkManager.getInstance(app).addToRequestQueue(new DeviceHeaderRequest(screen,
                InstagramUrls.instance.getReelsTrayUrl(), response -> { }, new LoginErrorHandler(screen, null)));
        return screen;
    }

    @Test
    public void expiredSessionRemovesTheActiveAccountAndSwitchesToTheNext() {
        InstantRoomDatabase db = InstantRoomDatabase.getDatabase(app);
        db.getIgAccountDao().insert(new IGAccount(0, "1006", "tom.brown", "", "1006", "tom.brown", "s-tom", "c-tom", true));
        // Inserted last, this account is the active one, and its session id is the one the request
        // will send and have rejected.
        db.getIgAccountDao().insert(new IGAccount(0, "1005", "maria.garcia", "", "1005", "maria.garcia", "expired", "c", true));
        store().saveCookieString("ds_user_id=1005; sessionid=expired; csrftoken=c");
        Activity screen = requestWithExpiredSession();
        // The handler finishes the screen once it has dealt with the expired session, so the test
        // waits for that before checking the results.
        waitFor(screen::isFinishing);
        // The expired account is deleted, the remaining account becomes active and its session id
        // is copied into PrefsHelper.
        assertEquals(1, db.getIgAccountDao().count());
        assertEquals("tom.brown", db.getIgAccountDao().getActive().get(0).getUsername());
        assertEquals("s-tom", PrefsHelper.instance.getString("SESSION_ID", ""));
        assertEquals("Session Expired !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionOfTheLastAccountOpensSignIn() {
        InstantRoomDatabase db = InstantRoomDatabase.getDatabase(app);
        db.getIgAccountDao().insert(new IGAccount(0, "1005", "maria.garcia", "", "1005", "maria.garcia", "expired", "c", true));
        store().saveCookieString("ds_user_id=1005; sessionid=expired; csrftoken=c");
        Activity screen = requestWithExpiredSession();
        // With no account left, the handler starts the sign-in screen from the request's screen
        // instead of switching accounts.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstagramLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, db.getIgAccountDao().count());
        assertTrue(db.getIgAccountDao().getActive().isEmpty());
    }
}
