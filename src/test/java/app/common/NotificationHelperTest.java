/*
 * Checks that a push message, given to whichever service the app's manifest declares for the
 * messaging event, posts one notification whose tap intent matches the message type. push() clears
 * the notification manager, builds the message intent from key/value pairs, starts the declared
 * service with it and waits for exactly one notification. opens() reads back the intent stored in
 * that notification's content PendingIntent. The tests cover plain messages, store and profile
 * links, web links, and a profile message that goes through the splash screen.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.google.gson.Gson;
import com.prinotor.instantdp2020.SplashActivity;
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.UserProfile;
import testsupport.AppTestCase;

/** Push messages, as the app's declared messaging service receives them, become notifications that open what they say. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest extends AppTestCase {
    /**
     * Pairs are read two at a time as key then value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. Clearing the manager first lets the wait
     * below expect a count of exactly one on every call within the same test.
     */
    private static Notification push(String... pairs) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent message = new Intent();
        for (int i = 0; i < pairs.length; i += 2) message.putExtra(pairs[i], pairs[i + 1]);
        // The service class comes from the manifest by resolving the messaging event intent,
        // limited to this package, so the test uses whatever class is declared there; if
        // resolveService finds nothing it returns null and this line throws a
        // NullPointerException.
        ServiceInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0).serviceInfo;
        // The message intent passed to buildService is the one the service receives, here with
        // flags 0 and start id 1.
        Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class), message).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Robolectric's shadow of the PendingIntent keeps the Intent it was built from, which is what
     * a tap on the notification would launch.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOpensWhatItSays() throws Exception {
        Notification plain = push("title", "Hello", "message", "News");
        assertEquals("Hello", shadowOf(plain).getContentTitle().toString());
        assertEquals("News", shadowOf(plain).getContentText().toString());
        // A message with no type falls back to opening the splash screen.
        assertEquals(SplashActivity.class.getName(), opens(plain).getComponent().getClassName());
        // The rate type needs no link: it always points at the app's own store page.
        assertEquals("http://play.google.com/store/apps/details?id=com.selsaro.velnodor",
                opens(push("type", "rate", "message", "Rate us")).getDataString());
        // For app_promo, link_url is treated as a package id and turned into a store page, not
        // used as a web address.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.other",
                opens(push("type", "app_promo", "link_url", "com.example.other", "message", "Try this")).getDataString());
        // For acc_promo, the profile address is built from username.
        assertEquals("http://instagram.com/anna.smith",
                opens(push("type", "acc_promo", "username", "anna.smith", "message", "Follow")).getDataString());
        assertEquals("http://blog.example/post", opens(push("type", "link", "link_url", "http://blog.example/post", "message", "Read")).getDataString());
        // A link message without link_url falls back to the splash screen, as a plain message
        // does.
        assertEquals(SplashActivity.class.getName(), opens(push("type", "link", "message", "No link")).getComponent().getClassName());
    }

    @Test
    public void profileMessageOpensTheProfileThroughTheSplash() throws Exception {
        // The dp message carries a profile, and its notification opens the splash with it; the
        // splash is then started here to see where it forwards.
        Intent splash = opens(push("type", "dp", "username", "anna.smith", "pk", "1001",
                "image_url", server.baseUrl() + "/media/blue.png", "title", "See anna.smith"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent profile = shadowOf(activity).getNextStartedActivity(); // the last started, on top of the home
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is handed over as JSON in the user extra, so Gson reads it back to check
        // that pk, username and the image address on the local server all survive.
        UserProfile user = new Gson().fromJson(profile.getStringExtra("user"), UserProfile.class);
        assertEquals("anna.smith", user.getUsername());
        assertEquals("1001", user.getPk());
        assertEquals(server.baseUrl() + "/media/blue.png", user.getProfilePicUrl());
    }
}
