/*
 * A cancelable dialog showing a progress bar that starts at zero, which callers update through
 * getProgressBar once the dialog has been created.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import android.widget.ProgressBar;

import com.selsaro.velnodor.R;

public final class InstantDownloadProgressDialog extends Dialog {

    public ProgressBar progressBar;

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final void setProgressBar(ProgressBar progressBar) {

        this.progressBar = progressBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_instant_download_progress_dialog);
        // progressBar stays null until onCreate runs, which happens when the dialog is first
        // created or shown, so getProgressBar before that returns null.
        this.setProgressBar(this.findViewById(R.id.progressBar));
        this.getProgressBar().setProgress(0);
        this.setCancelable(true);
    }


    public InstantDownloadProgressDialog(Context context) {
        super(context);
    }
}
