/*
 * Launch screen that sets up remote configuration, billing and entrance animations, shows the
 * stored plan name, and then decides where the user goes. checkAppStatus reads two remote values.
 * A maintenance flag leads to an Exit dialog, a minimum version above the built-in one leads to an
 * Update dialog that opens the Play Store, and otherwise the next screen opens after 1.5 seconds.
 * openNextScreen picks home or onboarding from a saved flag, and when the launching intent carries
 * a username it stacks a profile screen on top. initRemoteConfig must set the config field before
 * any call to getRemoteConfig.
 */
package com.prinotor.instantdp2020;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity;
import com.prinotor.instantdp2020.app.ui.onboarding.OnboardingActivity;
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity;

import app.common.BaseActivity;
import app.common.BillingPlans;
import app.common.JsonHelper;
import app.common.PrefsHelper;
import app.common.RemoteConfigKeys;
import app.common.SecurePrefs;
import app.common.StatusBarUtil;

import app.config.ApiConfig;
import app.model.UserProfile;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

public final class SplashActivity extends BaseActivity {

    /**
     * Set in initRemoteConfig and read through getRemoteConfig, which throws while this is still
     * null.
     */
    public FirebaseRemoteConfig remoteConfig;
    public TextView planView;
    /**
     * Tag for the log message written when the remote config fetch fails.
     */
    public String logTag = "SplashActivity";

    /**
     * Throws an uninitialized-property exception when the field is null, so the trailing return
     * null is never reached and callers never receive null.
     */
    public final FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig != null) {
            return remoteConfig;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mFirebaseRemoteConfig");
        return null;
    }

    /**
     * The parameter check rejects null, which keeps the getter's non-null rule intact.
     */
    public final void setRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        Intrinsics.checkNotNullParameter(firebaseRemoteConfig, "<set-?>");
        remoteConfig = firebaseRemoteConfig;
    }

    public final TextView getPlanView() {
        if (planView != null) {
            return planView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("planTv");
        return null;
    }

    public final void setPlanView(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        planView = textView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setPlanView(findViewById(R.id.tv_plan));
        // initRemoteConfig has to run before fetchRemoteConfig and checkAppStatus, because both go
        // through getRemoteConfig.
        prepareLayout();
        initRemoteConfig();

        fetchRemoteConfig();
        // The user agent is only printed to standard output and is not used anywhere else.
        String userAgent = System.getProperty("http.agent");
        System.out.println("uerAgent-->" + userAgent);
        ApiConfig.INSTANCE.setPrefix(ApiConfig.INSTANCE.getApiUrl());
        BillingPlans.instance.connectBilling(this);
        StatusBarUtil.instance.enableTranslucentStatus(this);
        startEntranceAnimations();
        // Any delayed navigation posted by checkAppStatus runs after onCreate returns, so the plan
        // label below is set first.
        checkAppStatus();
        // Reads the plan from encrypted preferences and defaults to "free". Each known plan id
        // sets a label and returns early. "free", any unknown id or a null value falls through to
        // hide the label.
        String string = SecurePrefs.instance.getEncryptedPrefs(this).getString("current_plan", "free");
        if (string != null) {
            switch (string) {
                case "premium_upgrade":
                    getPlanView().setText("Ad free");
                    return;
                case "plus_plan":
                    getPlanView().setText("Plus");
                    return;
                case "premium_plan":
                    getPlanView().setText("Premium");
                    return;
                case "basic_plan":
                    getPlanView().setText("Basic");
                    return;
                default:
                    break;
            }
        }
        // 4 is View.INVISIBLE: the label is hidden but keeps its layout space.
        getPlanView().setVisibility(4);
    }

    public final void prepareLayout() {
    }

    /**
     * Accepts cached values up to one hour (3600 seconds) old. The completion listener is
     * registered with this activity, so it is tied to the activity's lifecycle.
     */
    public final void fetchRemoteConfig() {
        long fetchInterval = TimeUnit.HOURS.toSeconds(1);
        getRemoteConfig().fetch(fetchInterval).addOnCompleteListener(this, task -> onFetchComplete(this, task));
    }

    /**
     * On success, activates the fetched values so later reads see them. On failure it only logs,
     * and the values active before stay in use.
     */
    public static final void onFetchComplete(SplashActivity activity, Task task) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            activity.getRemoteConfig().activate();
        } else {
            Log.e(activity.logTag, "remote conifg fetch onComplete: failed");
        }
    }

    /**
     * Uses the shared instance and sets the minimum fetch interval to zero. The settings call is
     * asynchronous and its task is not awaited.
     */
    public final void initRemoteConfig() {
        setRemoteConfig(FirebaseRemoteConfig.getInstance());
        getRemoteConfig().setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build());
    }

    /**
     * The fetch started in onCreate finishes asynchronously, so these reads see whatever values
     * are active at this moment.
     */
    public final void checkAppStatus() {
        AlertDialog.Builder builder;
        String buttonText;
        DialogInterface.OnClickListener onClickListener;
        if (!getRemoteConfig().getBoolean(RemoteConfigKeys.instance.getMaintenance())) {
            // Built-in version compared with the remote minimum. The update dialog appears only
            // when the remote value is strictly greater: a minimum of 6000012 triggers it, while
            // 6000011 does not.
            long currentVersion = 6000011;
            if (currentVersion < getRemoteConfig().getLong(RemoteConfigKeys.instance.getMinimumAppVersion())) {
                builder = new AlertDialog.Builder(this).setTitle("Newer version available").setMessage("There is a new version available for download. Please update the app by visiting Play Store");
                buttonText = "Update";
                onClickListener = (dialog, which) -> onUpdateDialogClick(this, dialog, which);
            } else {
                // This is the only branch without a dialog. The Handler is created on the main
                // thread, so the next screen opens there after 1500 ms.
                new Handler().postDelayed(() -> openNextScreen(this), 1500L);
                return;
            }
        } else {
            builder = new AlertDialog.Builder(this).setTitle("Sorry").setMessage("We are undergoing server maintenance. Sorry for the inconvenience. We'll be back as soon as possible.");
            buttonText = "Exit";
            onClickListener = (dialog, which) -> onMaintenanceDialogClick(this, dialog, which);
        }
        // Both dialog branches end here with a single positive button. The splash screen stays
        // open until that button is pressed.
        builder.setPositiveButton(buttonText, onClickListener).create().show();
    }

    /**
     * Exit path: closes the dialog and finishes the splash screen without opening any other
     * screen.
     */
    public static final void onMaintenanceDialogClick(SplashActivity activity, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        dialog.dismiss();
        activity.finish();
    }

    /**
     * Finishes the splash screen before openPlayStore runs. The store launch still uses this
     * activity as its context.
     */
    public static final void onUpdateDialogClick(SplashActivity activity, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        dialog.dismiss();
        activity.finish();
        activity.openPlayStore();
    }

    /**
     * A true onboarding flag leads to the home screen. False or an unset flag leads to onboarding.
     */
    public static final void openNextScreen(SplashActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent;
        if (PrefsHelper.instance.getBoolean("onboarding", false)) {
            intent = new Intent(activity, NewHomeActivity.class);
        } else {
            intent = new Intent(activity, OnboardingActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When a username extra is present, the pk and profile_pic_url extras fill the profile,
        // and a missing value is stored as an empty string. startActivities then launches both
        // intents, with the profile last, so it is on top.
        String username = activity.getIntent().getStringExtra("username");
        if (username != null) {
            // A "dp" notification names a profile: it opens over the next screen.
            UserProfile user = new UserProfile(username);
            String pk = activity.getIntent().getStringExtra("pk");
            String picture = activity.getIntent().getStringExtra("profile_pic_url");
            user.setPk(pk == null ? "" : pk);
            user.setProfilePicUrl(picture == null ? "" : picture);
            // The profile is passed to the profile screen as a JSON string under the "user" extra.
            Intent profile = new Intent(activity, ProfileActivity.class).putExtra("user", JsonHelper.instance.toJson(user));
            activity.startActivities(new Intent[]{intent, profile});
        } else {
            activity.startActivity(intent);
        }
        // In both branches the splash screen finishes, so it is not left behind the screen it
        // opened.
        activity.finish();
    }

    /**
     * Opens this package's page through the market scheme. If no activity handles that scheme, it
     * opens the web store page instead.
     */
    public final void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the history once the user leaves it.
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback start is not inside a try block, so an ActivityNotFoundException from
            // it reaches the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The icon and the app name pulse, with the name starting 100 ms later. The tagline and the
     * bottom icon rise, starting at 500 ms and 600 ms.
     */
    public final void startEntranceAnimations() {
        View appIcon = findViewById(R.id.imageView);
        appIcon.setAnimation(AnimationUtils.loadAnimation(this, R.anim.item_animation_pulse));

        View appName = findViewById(R.id.textView4);
        Animation nameAnimation = AnimationUtils.loadAnimation(this, R.anim.item_animation_pulse);
        nameAnimation.setStartOffset(100);
        appName.setAnimation(nameAnimation);

        View bottomIcon = findViewById(R.id.imageView5);

        Animation bottomIconAnimation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise);
        bottomIconAnimation.setStartOffset(600);
        bottomIcon.setAnimation(bottomIconAnimation);

        View tagline = findViewById(R.id.textView5);

        Animation taglineAnimation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise);
        taglineAnimation.setStartOffset(500);
        tagline.setAnimation(taglineAnimation);
    }
}
