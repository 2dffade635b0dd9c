/*
 * Hands a file download to the system DownloadManager, which saves it under the given directory
 * and filename and shows a notification on completion. Build it with the Context constructor,
 * because download reads context to get the system service.
 */
package com.selsaro.velnodor;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.CookieManager;

import java.io.File;

public class Downloader {

    AppCompatActivity activity;
    Context context;

    public Downloader() {

    }

    public Downloader(Context context) {
        this.context = context;
    }

    public void download(String URL, String path, String filename) {

        // Only spaces are percent-encoded; every other character reaches Uri.parse unchanged.
        Uri uri = Uri.parse(URL.replaceAll(" ", "%20"));
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Forwards any WebView cookies stored for this URL.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(URL));
        request.setDescription("Downloading file...");
        request.setTitle(filename);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationUri(Uri.fromFile(new File(path + File.separator + filename)));

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }

        manager.enqueue(request);
    }

}
