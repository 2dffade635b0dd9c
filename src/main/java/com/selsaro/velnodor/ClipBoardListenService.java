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

    @Override
    public void onCreate() {
        super.onCreate();
        mCM = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Every start command adds another listener, so after n starts one copy raises n
     * notifications.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mCM.addPrimaryClipChangedListener(new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                try {
                    if (mCM.getPrimaryClip() != null) {
                        // Only the first clip item is read. Null text throws and is caught below.
                        String text = mCM.getPrimaryClip().getItemAt(0).getText().toString();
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
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
