/*
 * Checks the older generation's profile screens and picture-change subscriptions by opening
 * activities with a user JSON string in the "user" extra. Results are read from text fields,
 * started intents, the guide overlay on the decor view, dialogs, toasts and posted notifications.
 * The public profile covers page parsing, the HD picture, the post strip, the sponsored card, the
 * one-time guide and unusual server replies, including a stand-up local host that serves a sign-in
 * page in place of the profile. The subscription test runs in order: sign-up first, then
 * subscribing up to the limit, then a picture change found after the old-style sign-in. The
 * signed-in profile tests cover stories and pictures of followed, own and unfollowed private
 * accounts.
 */
package com.selsaro.velnodor.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.Activities.logged.PrivatePicsActivity;
import com.selsaro.velnodor.Activities.logged.StoryActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.dpsubscriptions.DpSubscribeActivity;
import com.selsaro.velnodor.dpsubscriptions.DpUserAuthenticateActivity;
import com.selsaro.velnodor.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import testsupport.AppTestCase;

/** The older generation's profiles and its picture-change subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends AppTestCase {
    /**
     * The user is passed as a raw JSON string, and each activity parses the fields it needs from
     * it.
     */
    private static <T extends Activity> T open(Class<T> type, String user) {
        return Robolectric.buildActivity(type, new Intent().putExtra("user", user)).setup().get();
    }

    /**
     * Peeks while waiting, then consumes the intent, so the next call sees the activity started
     * after this one.
     */
    private static Intent opened(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The guide step on screen: its title and text. */
    private static GuideView guide(Activity activity) {
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        View last = screen.getChildAt(screen.getChildCount() - 1);
        return last instanceof GuideView ? (GuideView) last : null;
    }

    private static String step(GuideView guide) {
        // The first child holds the title and the second the text, joined with ": ", e.g. "Bio:
        // The bio of the account.".
        return ((TextView) guide.getChildAt(0)).getText() + ": " + ((TextView) guide.getChildAt(1)).getText();
    }

    /**
     * Accepts the subscribe confirmation. Which activity starts next depends on whether a
     * subscription token is stored: sign-up without one, the subscribe screen with one.
     */
    private static AlertDialog confirmSubscribe(Activity profile) {
        profile.findViewById(R.id.subscribeFab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void publicProfileReadsThePageTheHdPictureTheStripAndTheSponsoredCard() {
        PublicUserProfileActivity profile = open(PublicUserProfileActivity.class, "{\"username\":\"anna.smith\"}");
        // The HD toast marks the point where the page has been read, so the fields below are
        // filled in by then.
        waitFor(() -> "HD picture loaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anna Smith", text(profile, R.id.fullNameTv));
        assertEquals("Photographer in Lisbon", text(profile, R.id.biographyTv));
        assertEquals(12, ((RecyclerView) profile.findViewById(R.id.picsRecyclerView)).getAdapter().getItemCount());
        waitFor(() -> profile.findViewById(R.id.sponsoredContentView).getVisibility() == View.VISIBLE);
        assertEquals("Instant Caption", text(profile, R.id.titleTV));
        profile.findViewById(R.id.imageView).performClick();
        Intent picture = opened(profile);
        assertEquals(FullImageActivity.class.getName(), picture.getComponent().getClassName());
        // The full-size viewer gets the _hd picture, not the regular one.
        assertEquals(server.baseUrl() + "/media/red_hd.png", picture.getStringExtra("image"));
    }

    @Test
    public void guideWalksThroughItsFourStepsOnce() {
        PublicUserProfileActivity profile = open(PublicUserProfileActivity.class, "{\"username\":\"anna.smith\"}");
        String[] steps = {"Profile picture: Tap the picture to see it in full and save it.", "Bio: The bio of the account.",
                "Photos: See and save the account's pictures and videos.", "Subscribe: Get told when the profile picture changes."};
        // Each click on the overlay moves to the next of the four steps. After the last one the
        // tutorial flag is stored, and a newly opened profile shows no guide.
        for (String expected : steps) {
            assertEquals(expected, step(guide(profile)));
            guide(profile).performClick();
        }
        assertTrue(SharedPref.read("USER_PROFILE_TUTORIAL", false));
        assertEquals(null, guide(open(PublicUserProfileActivity.class, "{\"username\":\"anna.smith\"}")));
    }

    @Test
    public void unknownUserAndUnknownPostKindEndWell() throws Exception {
        PublicUserProfileActivity missing = open(PublicUserProfileActivity.class, "{\"username\":\"nobody.here\"}");
        // An unknown username finishes the activity and shows the not-found toast.
        waitFor(missing::isFinishing);
        assertEquals("Sorry, user not found. Please make sure the username is correct and try again.", ShadowToast.getTextOfLatestToast());

        // An unknown post type, "reel", is appended as the third post. Tapping it opens the grid
        // screen instead of a viewer, and index 2 is removed again in finally.
        server.user("andrew_lee").getJSONArray("posts").put(new JSONObject("{\"id\":\"2299\",\"code\":\"AndyP99\",\"type\":\"reel\",\"media\":\"red.png\"}"));
        try {
            PublicUserProfileActivity profile = open(PublicUserProfileActivity.class, "{\"username\":\"andrew_lee\"}");
            RecyclerView strip = profile.findViewById(R.id.picsRecyclerView);
            waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
            row(strip, 2).performClick();
            assertEquals(PicsActivity.class.getName(), opened(profile).getComponent().getClassName());
        } finally {
            server.user("andrew_lee").getJSONArray("posts").remove(2);
        }

        // Port 0 lets the system pick a free loopback port. Every path returns the same small
        // sign-in form with status 200.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> { // a sign-in page where the profile page should be
            byte[] page = "<html><body><form>Log in</form></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        host.start();
        // The app reads its backend address from this system property. It is set back to the test
        // server and the host is stopped in finally, so later tests reach the normal backend.
        System.setProperty("instantdp.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + host.getAddress().getPort());
        try {
            PublicUserProfileActivity profile = open(PublicUserProfileActivity.class, "{\"username\":\"anna.smith\"}");
            // The profile must still stop its progress bar and keep the username it was given in
            // the extra.
            waitFor(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("anna.smith", text(profile, R.id.usernameTv));
        } finally {
            System.setProperty("instantdp.server", server.baseUrl());
            host.stop(0);
        }
    }

    @Test
    public void subscribingSignsUpFirstThenSubscribesUpToTheLimitAndTellsOfANewPicture() throws Exception {
        PublicUserProfileActivity profile = open(PublicUserProfileActivity.class, "{\"username\":\"anna.smith\"}");
        waitFor(() -> "HD picture loaded.".equals(ShadowToast.getTextOfLatestToast()));
        // With no subscription token stored, confirming opens the sign-up screen. An invalid email
        // is refused with a toast, and a valid one finishes it.
        confirmSubscribe(profile);
        DpUserAuthenticateActivity signUp = Robolectric.buildActivity(DpUserAuthenticateActivity.class, opened(profile)).setup().get();
        ((EditText) signUp.findViewById(R.id.emailET)).setText("not-an-email");
        signUp.findViewById(R.id.registerButton).performClick();
        waitFor(() -> "Enter a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) signUp.findViewById(R.id.emailET)).setText("maria@mail.example");
        signUp.findViewById(R.id.registerButton).performClick();
        waitFor(signUp::isFinishing);

        // After sign-up, confirming again opens the subscribe screen. It receives the regular
        // picture URL, not the HD one.
        confirmSubscribe(profile);
        Intent subscribe = opened(profile);
        assertEquals(server.baseUrl() + "/media/red.png", new Gson().fromJson(subscribe.getStringExtra("user"), InstaUser.class).getProfile_pic_url());
        DpSubscribeActivity anna = Robolectric.buildActivity(DpSubscribeActivity.class, subscribe).setup().get();
        waitFor(() -> text(anna, R.id.messageTV).equals("You will be told when anna.smith changes the profile picture."));
        profile.findViewById(R.id.imageView).performClick();
        // Subscribing must not change the picture the full-size viewer receives.
        assertEquals(server.baseUrl() + "/media/red_hd.png", opened(profile).getStringExtra("image"));

        DpSubscribeActivity andrew = open(DpSubscribeActivity.class, "{\"pk\":1002,\"username\":\"andrew_lee\"}");
        waitFor(() -> text(andrew, R.id.messageTV).startsWith("You will be told"));
        DpSubscribeActivity lucy = open(DpSubscribeActivity.class, "{\"pk\":1007,\"username\":\"lucy.wang\"}");
        // Two subscriptions are already held, so the third is refused with the limit message.
        waitFor(() -> text(lucy, R.id.messageTV).equals("You can subscribe to 2 users."));

        // The stored picture is changed on the server, so that starting the signed-in home after
        // the old-style sign-in posts exactly one notification. That notification opens the public
        // profile. The picture is put back in finally.
        server.user("anna.smith").put("pic", "pink.png");
        try {
            signInOld("maria.garcia", "secret1");
            Robolectric.buildActivity(PrivateHomeActivity.class).setup();
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(notifications).size() == 1);
            Notification changed = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("anna.smith changed the profile picture", shadowOf(changed).getContentTitle().toString());
            assertEquals(PublicUserProfileActivity.class.getName(), shadowOf(changed.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            server.user("anna.smith").put("pic", "red.png");
        }
    }

    @Test
    public void signedInProfileShowsStoriesAndPicturesOfFollowedAccounts() throws Exception {
        signInOld("maria.garcia", "secret1");
        // Marks the tutorial as seen so that no guide overlay sits over the buttons this test
        // clicks.
        SharedPref.write("USER_PROFILE_TUTORIAL", true);
        UserProfileActivity profile = open(UserProfileActivity.class, "{\"pk\":1003,\"username\":\"hannah.private\",\"is_private\":true}");
        waitFor(() -> profile.findViewById(R.id.storiesFab).getVisibility() == View.VISIBLE);
        waitFor(() -> "Friends only".equals(text(profile, R.id.biographyTv)));
        profile.findViewById(R.id.storiesFab).performClick();
        Intent story = opened(profile);
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // The story extra is a JSON string that holds the viewed account's id.
        assertTrue(story.getStringExtra("story").contains("\"id\":1003"));
        profile.findViewById(R.id.picturesFab).performClick();
        assertEquals(PrivatePicsActivity.class.getName(), opened(profile).getComponent().getClassName());
        // With a token stored, confirming skips sign-up and opens the subscribe screen directly.
        SharedPref.write("DP_USER_TOKEN", "token-1");
        confirmSubscribe(profile);
        assertEquals(DpSubscribeActivity.class.getName(), opened(profile).getComponent().getClassName());
        profile.findViewById(R.id.imageView).performClick();
        assertEquals(server.baseUrl() + "/media/green_hd.png", opened(profile).getStringExtra("image")); // still the HD one

        JSONObject maria = server.user("maria.garcia");
        // Makes the signed-in account private with one story, so that its own profile shows the
        // stories button. Both fields are reset in finally.
        maria.put("is_private", true).put("story", new JSONArray().put(new JSONObject().put("media", "teal.png")));
        try {
            UserProfileActivity own = open(UserProfileActivity.class, "{\"pk\":1005,\"username\":\"maria.garcia\",\"is_private\":true}");
            waitFor(() -> own.findViewById(R.id.storiesFab).getVisibility() == View.VISIBLE);
            own.findViewById(R.id.storiesFab).performClick();
            assertEquals(StoryActivity.class.getName(), opened(own).getComponent().getClassName()); // the own private stories
        } finally {
            maria.put("is_private", false).put("story", new JSONArray());
        }
    }

    @Test
    public void privateAccountNotFollowedKeepsItsPictures() throws Exception {
        signInOld("tom.brown", "secret2");
        UserProfileActivity profile = open(UserProfileActivity.class, "{\"pk\":1003,\"username\":\"hannah.private\",\"is_private\":true}");
        waitFor(() -> "Friends only".equals(text(profile, R.id.biographyTv)));
        profile.findViewById(R.id.picturesFab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You don't follow this account.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused pictures request shows the dialog and starts no activity.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }
}
