/*
 * Runs as a sticky background service that watches the system clipboard and, when copied text
 * matches a profile URL pattern, hands it to ClipBoardNotification. onCreate fetches the clipboard
 * manager, onStartCommand registers a single listener, and onDestroy unregisters it, so the
 * listener lives as long as the service.
 */
package com.selsaro.velnodor;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipBoardListenService extends Service {

    private android.content.ClipboardManager mCM;
    private android.content.ClipboardManager.OnPrimaryClipChangedListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        mCM = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * The first start command adds the listener; later ones find it there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (listener == null) mCM.addPrimaryClipChangedListener(listener = new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                try {
                    if (mCM.getPrimaryClip() != null) {
                        String text = mCM.getPrimaryClip().getItemAt(0).getText().toString();
                        // matches() needs the whole text to fit, so it must start with the https
                        // www prefix and end in a slash with at least one character between;
                        // trailing spaces or text after the last slash fail.
                        Pattern pattern = Pattern.compile("https://www\\.instagram\\.com/..*/");
                        Matcher matcher = pattern.matcher(text);
                        if (matcher.matches()) {
                            Log.i("LOG", "" + text);
                            ClipBoardNotification.notify(getApplicationContext(), text);

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, and the fresh
        // start command registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (listener != null) mCM.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
