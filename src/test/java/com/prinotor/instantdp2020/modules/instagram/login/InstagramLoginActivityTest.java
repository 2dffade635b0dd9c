/*
 * Tests sign-in through the login WebView without loading real pages. The cookies returned by
 * server.signIn are written into CookieManager for the home URL, and the registered WebView client
 * is told that a page finished loading. A finished home page carrying a session cookie must store
 * the account, set the sign-in prefs and close the screen with RESULT_OK. A missing session cookie
 * or a different finished URL must leave the screen open and the account table empty.
 */
package com.prinotor.instantdp2020.modules.instagram.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.selsaro.velnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.common.PrefsHelper;
import feed.model.IGAccount;
import testsupport.AppTestCase;

/** Signing in through the WebView: the host's sign-in page is played by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InstagramLoginActivityTest extends AppTestCase {
    /**
     * Serves both as the cookie URL and as the finished page that counts as a completed sign-in.
     */
    private static final String HOME = "https://www.instagram.com/";

    /** The page finishes loading with the cookies the sign-in left in the WebView. */
    private static InstagramLoginActivity finishPage(Map<String, String> cookies, String url) {
        InstagramLoginActivity activity = Robolectric.buildActivity(InstagramLoginActivity.class).setup().get();
        WebView browser = activity.findViewById(R.id.browser);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // Cookies are set for HOME, so the activity must read them for that URL to find
            // sessionid and csrftoken.
            CookieManager.getInstance().setCookie(HOME, cookie.getKey() + "=" + cookie.getValue());
        }
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // Calling onPageFinished directly replays the callback the activity registered, which
        // starts its sign-in check.
        client.onPageFinished(browser, url);
        return activity;
    }

    @Test
    public void signingInStoresTheAccountAndItsSession() {
        Map<String, String> cookies = server.signIn("maria.garcia", "secret1");
        InstagramLoginActivity activity = finishPage(cookies, HOME);
        // The screen finishes only after the account is handled, so results are read after this
        // wait.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Account added.", ShadowToast.getTextOfLatestToast());
        IGAccount account = InstantRoomDatabase.getDatabase(activity).getIgAccountDao().getActive().get(0);
        assertEquals("1005", account.getPk());
        assertEquals("maria.garcia", account.getUsername());
        // The stored ds user is expected to equal the username for this account.
        assertEquals("maria.garcia", account.getDsUser());
        assertEquals(cookies.get("sessionid"), account.getSessionid());
        assertEquals(cookies.get("csrftoken"), account.getCsrftoken());
        assertTrue(account.getProfilePicUrl().endsWith("/media/purple.png"));
        assertEquals("maria.garcia", PrefsHelper.instance.getString("USERNAME", ""));
        assertTrue(PrefsHelper.instance.getBoolean("IS_LOGGED_IN", false));
    }

    @Test
    public void pageWithoutSessionOrOtherPageStaysOpen() {
        Map<String, String> cookies = server.signIn("tom.brown", "secret2");
        // Without sessionid the finished home page must not be taken as a sign-in.
        cookies.remove("sessionid");
        InstagramLoginActivity activity = finishPage(cookies, HOME);
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        // A full cookie set on the login page URL rather than HOME must also be ignored.
        InstagramLoginActivity other = finishPage(server.signIn("tom.brown", "secret2"), HOME + "accounts/login/");
        waitFor(() -> true);
        assertFalse(other.isFinishing());
        // Zero rows confirms that neither finished page stored an account.
        assertEquals(0, InstantRoomDatabase.getDatabase(activity).getIgAccountDao().count());
    }
}
