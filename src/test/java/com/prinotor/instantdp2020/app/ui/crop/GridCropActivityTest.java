/*
 * Exercises the grid splitter and the swipe tool built on it, end to end. A split button asks for
 * a picture with a GET_CONTENT request, and the test answers with a generated picture. It then
 * runs the uCrop screen from the crop request, confirms it and feeds the result back. Once the
 * result view is visible, it reads the tiles from the activity's adapter. pickAndCrop takes a
 * GridCropActivity yet receives a SwipePhotoActivity, so the swipe screen is a subclass sharing
 * this path. Native graphics mode gives the bitmaps real pixels whose colours can be checked.
 */
package com.prinotor.instantdp2020.app.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinotor.instantdp2020.app.ui.swipe_photo.SwipePhotoActivity;
import com.selsaro.velnodor.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.AppTestCase;

/** The grid and swipe tools, from the menu card's intent to the tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCropActivityTest extends AppTestCase {
    /**
     * One colour per 200 px square of the generated picture, in row-major order, so tile i should
     * come out as COLORS[i].
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    /** A 600 x 400 picture of six 200 px squares, one colour each, row by row. */
    private static Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 6; i++) {
            paint.setColor(COLORS[i]);
            // Square i sits at column i % 3 and row i / 3. For i = 4 that is column 1, row 1, the
            // rectangle from (200, 200) to (400, 400), filled CYAN.
            canvas.drawRect(i % 3 * 200, i / 3 * 200, i % 3 * 200 + 200, i / 3 * 200 + 200, paint);
        }
        // Every call writes the same cache file, replacing the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture in the gallery and confirms the crop, as the user would. */
    private static List<Bitmap> pickAndCrop(GridCropActivity activity) throws Exception {
        // The split must already have asked for a picture; getNextStartedActivityForResult takes
        // that request off the queue.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the crop screen's root layout to confirm the crop; the index
        // depends on the crop library's own layout.
        screen.getChildAt(1).performClick();
        // Hands the cropper's own result code and data to the splitter, as the system would.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The tiles are read only after the result view is visible, so the counts and pixels below
        // are checked on a finished split.
        waitFor(() -> activity.resultView.getVisibility() == View.VISIBLE);
        return activity.adapter.images;
    }

    @Test
    public void gridCutsThePictureIntoNumberedTilesInOrder() throws Exception {
        GridCropActivity activity = Robolectric.buildActivity(GridCropActivity.class).setup().get();
        activity.findViewById(R.id.button_3x2).performClick();
        List<Bitmap> tiles = pickAndCrop(activity);
        // A 3x2 split of a 600 x 400 picture gives six 200 px tiles, so the crop was confirmed
        // with the picture unchanged.
        assertEquals(6, tiles.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(200, tiles.get(i).getWidth());
            assertEquals(200, tiles.get(i).getHeight());
            // (100, 100) is the centre of each tile. Tile 3 covers x 0 to 200 and y 200 to 400 of
            // the picture, so its centre comes from picture point (100, 300), the YELLOW square,
            // matching COLORS[3].
            assertEquals(COLORS[i], tiles.get(i).getPixel(100, 100));
        }
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lays the list out at 600 by 800 px so holders exist for the first positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without the target app's package, the tap only shows a toast and starts nothing.
        assertEquals("Sorry! Instagram was not installed on your device.", ShadowToast.getTextOfLatestToast());

        installInstagram();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        // The share goes out wrapped in a chooser, and the real share intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        TextView number = first.findViewById(R.id.textView);
        waitFor(() -> number.getText().length() == 0); // marked as shared

        refuseMediaInserts();
        // Clears leftover launches so the null check below proves the failed share started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Starts a second split on the same activity; pickAndCrop needs this call to issue a new
        // GET_CONTENT request.
        activity.onClick(activity.findViewById(R.id.button_1x3));
        assertEquals(3, pickAndCrop(activity).size()); // the first split's tiles are gone
    }

    @Test
    public void swipePhotoCutsOnePictureIntoOneRow() throws Exception {
        SwipePhotoActivity activity = Robolectric.buildActivity(SwipePhotoActivity.class).setup().get();
        List<Bitmap> slices = pickAndCrop(activity);
        assertEquals(3, slices.size());
        // Three square slices in one row mean the swipe tool's crop came out three times as wide
        // as it is high.
        assertEquals(slices.get(0).getHeight(), slices.get(0).getWidth());
        assertEquals(3, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void cancelledPickAndCropErrorEndTheTool() {
        GridCropActivity cancelled = Robolectric.buildActivity(GridCropActivity.class).setup().get();
        cancelled.findViewById(R.id.button_3x3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled pick comes back with no data intent, and the tool ends instead of waiting.
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        GridCropActivity failed = Robolectric.buildActivity(GridCropActivity.class).setup().get();
        failed.findViewById(R.id.button_3x3).performClick();
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nonexistent.png"))));
        ShadowActivity.IntentForResult crop = shadowOf(failed).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(UCrop.RESULT_ERROR, shadowOf(cropper).getResultCode());
        // The error result is forwarded just as a success would be. The splitter then finishes and
        // shows the generic error toast.
        shadowOf(failed).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(failed.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
