package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
        reset("app.common.PrefsHelper", "prefs", null);
        reset("app.common.SecurePrefs", "encryptedPrefs", null);
        reset("com.prinotor.instantdp2020.database.InstantRoomDatabase", "instance", null);
        reset("com.prinotor.instantdp2020.database.old.OldRoomDatabase", "instance", null);
        reset("network.NetworkManager", "instance", null);
        reset("app.common.AdsConfig", "adsEnabled", true);
        reset("app.config.ApiConfig", "prefix", "");
    }

    @After
    public void closeDatabase() {
        if (InstantRoomDatabase.instance != null) InstantRoomDatabase.instance.close();
    }

    protected static void reset(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
