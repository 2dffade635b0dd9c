// Stand-in for uCrop (not served here): shows the largest centred part of the image that has the
// asked aspect ratio, with the crop grid's lines, and Crop writes that part to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public final class UCropActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        setTitle(in.getStringExtra(UCrop.EXTRA_TITLE));
        try (InputStream source = getContentResolver().openInputStream(in.getData())) {
            Bitmap image = BitmapFactory.decodeStream(source);
            float ratio = in.getFloatExtra(UCrop.EXTRA_RATIO_X, 1f) / in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 1f);
            // Unlike in uCrop, the user cannot move or zoom the crop: it is always the largest
            // centred area with the asked ratio. For example, a 4000×3000 image at 1:1 gives
            // 3000×3000 starting at x 500.
            int width = Math.min(image.getWidth(), Math.round(image.getHeight() * ratio));
            int height = Math.min(image.getHeight(), Math.round(width / ratio));
            cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        } catch (Exception e) {
            fail(e);
            return;
        }
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(withGrid(in.getIntExtra(UCrop.EXTRA_GRID_COLUMNS, 0), in.getIntExtra(UCrop.EXTRA_GRID_ROWS, 0)));
        preview.setAdjustViewBounds(true);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> save(in.getParcelableExtra(UCrop.EXTRA_OUTPUT)));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1f));
        screen.addView(crop);
        setContentView(screen);
    }

    /** The crop with the grid lines drawn over it (the saved picture has none). */
    private Bitmap withGrid(int lines, int rows) {
        Bitmap grid = cropped.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(grid);
        Paint paint = new Paint();
        paint.setColor(0xCCFFFFFF);
        for (int i = 1; i <= lines; i++) canvas.drawLine(grid.getWidth() * i / (lines + 1f), 0, grid.getWidth() * i / (lines + 1f), grid.getHeight(), paint);
        for (int i = 1; i <= rows; i++) canvas.drawLine(0, grid.getHeight() * i / (rows + 1f), grid.getWidth(), grid.getHeight() * i / (rows + 1f), paint);
        return grid;
    }

    private void save(Uri destination) {
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            // This always writes lossless PNG, whereas uCrop by default writes JPEG at quality 90.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        finish();
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
