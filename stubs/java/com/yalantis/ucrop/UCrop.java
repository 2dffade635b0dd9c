// Stand-in for uCrop (not served here): UCropActivity crops the source image to the asked aspect
// ratio and writes it to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.model.AspectRatio;

public final class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_TITLE = "com.yalantis.ucrop.ToolbarTitle";
    static final String EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_GRID_COLUMNS = "com.yalantis.ucrop.CropGridColumnCount";
    static final String EXTRA_GRID_ROWS = "com.yalantis.ucrop.CropGridRowCount";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.setData(source).putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static final class Options {
        final android.os.Bundle extras = new android.os.Bundle();

        public void setToolbarTitle(String title) {
            extras.putString(EXTRA_TITLE, title);
        }

        public void setCropGridColumnCount(int count) {
            extras.putInt(EXTRA_GRID_COLUMNS, count);
        }

        public void setCropGridRowCount(int count) {
            extras.putInt(EXTRA_GRID_ROWS, count);
        }

        /** The first ratio is the one the crop keeps. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
            // Only the ratio at selectedByDefault is kept and the rest are dropped, whereas uCrop
            // offers every given ratio for the user to choose from.
            extras.putFloat(EXTRA_RATIO_X, ratios[selectedByDefault].x);
            extras.putFloat(EXTRA_RATIO_Y, ratios[selectedByDefault].y);
        }
    }
}
