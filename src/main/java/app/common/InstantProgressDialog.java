/*
 * A dialog showing the layout_instant_progress_dialog layout that the back key and outside touches
 * cannot dismiss, so whoever shows it must call dismiss.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.selsaro.velnodor.R;

public final class InstantProgressDialog extends Dialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_instant_progress_dialog);
        this.setCancelable(false);
    }

    public InstantProgressDialog(Context context) {
        super(context);
    }
}
