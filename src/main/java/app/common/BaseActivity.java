/*
 * Base activity that wraps its context in the stored language, then on creation opens shared
 * preferences, fetches Firebase Analytics, themes the status bar and sets window transitions. On
 * each resume it reads the stored plan and sets two pieces of shared state: whether ads are
 * enabled in AdsConfig and which URL ApiConfig uses as its prefix. Changing the language stores
 * the code and recreates the activity, so attachBaseContext reads the new value.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ApiConfig;
import app.instagram.SessionExpiredHandler;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context context) {
        // attachBaseContext runs before onCreate, so preferences must be opened here for getString
        // to find a non-null file; the init call in onCreate is then a no-op.
        PrefsHelper prefsHelper = PrefsHelper.instance;
        Intrinsics.checkNotNull(context);
        prefsHelper.init(context);
        String language = prefsHelper.getString("language", "en");
        Intrinsics.checkNotNull(language);
        super.attachBaseContext(LocaleContextWrapper.Companion.wrapContext(context, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsHelper.instance.init(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(this)");
        setFirebaseAnalytics(firebaseAnalytics);
        StatusBarUtil.instance.applyStatusBarTheme(this);
        AppLogger.instance.logWithTag("BaseActivity", "Initialized SharedPrefs");
        // Transitions are only set on API 21 and up, and both last one second.
        if (Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide();
            slide.setDuration(1000L);
            getWindow().setExitTransition(slide);
            Fade fade = new Fade();
            fade.setDuration(1000L);
            getWindow().setEnterTransition(fade);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The plan is read through the cipher's encrypt call with "free" as default; null or any
        // value other than the four cases below falls through to the free settings.
        String currentPlan = SecurePrefs.instance.getEncryptedPrefs(this).encrypt("current_plan", "free");
        if (currentPlan != null) {
            ApiConfig apiConfig;
            switch (currentPlan) {
                // Every paid case turns ads off and returns early, skipping the reset below; only
                // premium_upgrade keeps the standard API URL, while the other three switch to the
                // premium one.
                case "premium_upgrade":
                    AdsConfig.instance.setAdsEnabled(false);
                    apiConfig = ApiConfig.INSTANCE;
                    apiConfig.setPrefix(apiConfig.getApiUrl());
                    return;
                case "plus_plan":
                    AdsConfig.instance.setAdsEnabled(false);
                    apiConfig = ApiConfig.INSTANCE;
                    apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                    return;
                case "premium_plan":
                    AdsConfig.instance.setAdsEnabled(false);
                    apiConfig = ApiConfig.INSTANCE;
                    apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                    return;
                case "basic_plan":
                    AdsConfig.instance.setAdsEnabled(false);
                    apiConfig = ApiConfig.INSTANCE;
                    apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                    return;
                default:
                    break;
            }
        }
        // Reached for null, "free" or an unknown plan: restores the default prefix and turns ads
        // back on.
        ApiConfig apiConfig = ApiConfig.INSTANCE;
        apiConfig.setPrefix(apiConfig.getApiUrl());
        AdsConfig.instance.setAdsEnabled(true);
    }

    public final void setEnglish() {
        setLanguage("en");
    }

    public final void setNepali() {
        setLanguage("ne");
    }

    public final void setLanguage(String language) {
        System.out.println("------>changed language to " + language);
        PrefsHelper.instance.putString("language", language);
        recreate();
    }

    public final FirebaseAnalytics getFirebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            return firebaseAnalytics;
        }
        // This throws when analytics was never set, so the return null is never reached; callers
        // must wait until onCreate has run.
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        return null;
    }

    public final void restoreSessionOrLogin() {
        SessionExpiredHandler.instance.restoreSessionOrLogin(this);
    }

    public final void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "<set-?>");
        this.firebaseAnalytics = firebaseAnalytics;
    }
}
