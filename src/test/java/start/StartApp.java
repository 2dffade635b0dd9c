/*
 * Drives the app screen by screen under Robolectric. Each step builds and sets up the activity its
 * intent names, then runs the main looper until that activity starts another or the wait runs out.
 * It then prints the shown texts, renders the decor view to a PNG, and uses the started intent as
 * the next step's. The -Dstart.extra values go only into the first intent.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

import testsupport.AppTestCase;

/**
 * The start command (README): launches an activity (-Dstart.activity, the launcher by default) with
 * the stand-ins and the stand-in server, prints the texts of its visible views and the activity it
 * opened next, and writes a PNG of the screen (target/start-N.png). -Dstart.steps=N follows N
 * screens; -Dstart.extra.KEY=VALUE adds string extras to the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        // An empty or missing start.activity falls back to the package's launcher activity, so the
        // app must declare one for this path.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            name = launcher.activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Every property prefixed start.extra. becomes a string extra, so -Dstart.extra.user=alice
        // adds extra "user" with value "alice".
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            String key = p.getKey().toString();
            if (key.startsWith("start.extra.")) intent.putExtra(key.substring("start.extra.".length()), p.getValue().toString());
        }
        int steps = Integer.getInteger("start.steps", 1);
        // The loop ends early once a screen opens nothing, because intent is then null.
        for (int step = 1; step <= steps && intent != null; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // start.wait (milliseconds, default 3000) bounds how long each screen may run before
            // it is captured.
            long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
            // waitFor(() -> true) only idles the looper once. idleFor then moves its clock 100 ms,
            // and the sleep gives background network threads real time to answer. The loop leaves
            // as soon as the activity has started another.
            while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
                waitFor(() -> true);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + type.getName());
            printTexts(root);
            // Math.max(1, ...) keeps a zero-sized, never laid out decor view from reaching
            // createBitmap, which rejects a width or height of 0.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Steps count from 1, so the first screen is target/start-1.png; the target directory
            // must already exist.
            String png = "target/start-" + step + ".png";
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
            // This takes the intent the wait loop only peeked at.
            intent = shadowOf(activity).getNextStartedActivity();
            // "nothing" is printed both when no activity was started and when the started intent
            // names no component.
            System.out.println("opened next: " + (intent == null || intent.getComponent() == null ? "nothing" : intent.getComponent().getClassName()));
        }
    }

    private static void printTexts(View view) {
        // A view that is hidden, or has no part on screen (getGlobalVisibleRect false), is skipped
        // together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
