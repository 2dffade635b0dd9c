package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.instagram.SessionCookieStore;
import com.selsaro.velnodor.utils.SharedPref;
import feed.model.IGAccount;
import network.NetworkManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import standin.StandInServer;

/**
 * Starts the stand-in server, points the app at it (the instantdp.server setting) and clears the
 * app's process-wide singletons before each test, as a fresh process would have them.
 */
public abstract class AppTestCase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        System.setProperty("instantdp.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("instantdp.server");
    }

    @Before
    public void freshProcess() throws Exception {
        ShadowLog.stream = System.out;
        // a device has an id; the emulated one has none until given one
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        reset("app.common.PrefsHelper", "prefs", null);
        reset("app.common.SecurePrefs", "encryptedPrefs", null);
        reset("com.prinotor.instantdp2020.database.InstantRoomDatabase", "instance", null);
        reset("com.prinotor.instantdp2020.database.old.OldRoomDatabase", "instance", null);
        reset("network.NetworkManager", "instance", null);
        reset("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance", null);
        reset("app.common.AdsConfig", "adsEnabled", true);
        reset("com.selsaro.velnodor.AppUtils", "proVersion", false);
        reset("com.selsaro.velnodor.AppUtils", "ADS_PER_POST", 10);
        // the splash sets the API prefix at every start
        reset("app.config.ApiConfig", "prefix", "https://www.app.backend.example/api/v1/");
        // FileProvider keeps each authority's roots, which lie in the storage of the process that first asked
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // AppCompat keeps every activity's delegate for night-mode changes; a new process has none
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @After
    public void closeDatabase() {
        if (InstantRoomDatabase.instance != null) InstantRoomDatabase.instance.close();
    }

    /** An account signed in as InstagramLoginActivity leaves it: stored, active, its cookies kept. */
    protected static IGAccount signInAs(String username, String password) {
        Map<String, String> cookies = server.signIn(username, password);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) text.append(cookie.getKey()).append('=').append(cookie.getValue()).append("; ");
        SessionCookieStore.getInstance(RuntimeEnvironment.getApplication()).saveCookieString(text.toString());
        IGAccount account = new IGAccount(0, cookies.get("ds_user_id"), username, "", cookies.get("ds_user_id"), username,
                cookies.get("sessionid"), cookies.get("csrftoken"), true);
        InstantRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getIgAccountDao().insert(account);
        return account;
    }

    /** An account signed in as the older LoginActivity leaves it. */
    protected static void signInOld(String username, String password) throws Exception {
        signInAs(username, password);
        SharedPref.init(RuntimeEnvironment.getApplication());
        SharedPref.write("IS_LOGGED_IN", true);
        SharedPref.write("USERNAME", username);
        SharedPref.write("USER_ID", server.user(username).getString("pk"));
    }

    /** Plays the device's download service: fetches every queued download into its destination. */
    protected static List<File> deliverDownloads() throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        List<File> files = new ArrayList<>();
        for (int id = 0; id < shadowOf(manager).getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath());
            }
            files.add(file);
        }
        return files;
    }

    /** The row at a position of a list, laid out as on a phone screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void installInstagram() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "com.instagram.mainactivity.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    /** The device's picture store takes nothing, as without the storage permission. */
    protected static void refuseMediaInserts() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stream of a video that has started playing drops: its player reports an error. */
    public static void dropStream(VideoView video) {
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
    }

    /** Counts the app's requests that are asked and not yet answered, from now on. */
    protected static AtomicInteger requestsInFlight() {
        AtomicInteger inFlight = new AtomicInteger();
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        return inFlight;
    }

    protected static void reset(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds
     * (network answers and delayed work arrive on it).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
