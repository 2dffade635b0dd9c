/*
 * Shows one remote image full screen and lets the user download it or share it to Instagram.
 * onCreate binds the views with download and share disabled, starts the interstitial and banner
 * ads, and posts loadImage to run one second later. loadImage reads the image address and user
 * name from the launching intent, resolves the address and has Glide draw it into the zoomable
 * PhotoView, and both buttons are enabled only once that image is ready. A download tap goes
 * through a storage permission check before Android 10, with a retry-or-leave dialog on denial,
 * then shows the interstitial and hands the address to Downloader. Analytics events under "media"
 * mark opening, viewing and downloading.
 */
package com.prinotor.instantdp2020.app.ui.imageview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableKt;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.selsaro.velnodor.Downloader;
import com.selsaro.velnodor.R;

import app.common.AdsConfig;
import app.common.BaseActivity;
import app.common.GlideHelper;
import app.common.IntentUtils;
import app.common.AppLogger;
import app.common.ServerLogger;
import app.common.StatusBarUtil;
import app.common.ToastUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import media.MediaUrls;

import org.json.JSONException;
import org.json.JSONObject;


public final class FullImageActivity extends BaseActivity {
    
    /**
     * Both are set by loadImage from the intent extras and read by startDownload, which falls back
     * to "user" while username is still null.
     */
    public String imageUrl, username;

    /**
     * This field and the next two are filled by bindViews and read through getters that throw
     * while they are unset, so bindViews must run before any getter.
     */
    public PhotoView photoView;
    public ProgressBar progressBar;
    public AdView adView;
    public ImageView downloadButton;
    /**
     * Holds the last loaded interstitial, or null before loading finishes and after a failed load;
     * startDownload passes it on as it stands.
     */
    public InterstitialAd interstitialAd;

    /**
     * Returns the bound button, or throws UninitializedPropertyAccessException when bindViews has
     * not run; the Intrinsics call always throws, so the trailing return null is never reached.
     */
    public final ImageView getDownloadButton() {
        ImageView imageView = this.downloadButton;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("downloadButton");
        return null;
    }

    /**
     * Same pattern as getDownloadButton: it throws rather than return a null view.
     */
    public final PhotoView getPhotoView() {
        PhotoView view = this.photoView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("photoView");
        return null;
    }

    /**
     * Same pattern as getDownloadButton, for the loading spinner.
     */
    public final ProgressBar getProgressBar() {
        ProgressBar bar = this.progressBar;
        if (bar != null) {
            return bar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
        return null;
    }

    /**
     * Does nothing when the intent has no extras or no "image" string. Otherwise the address
     * passes through MediaUrls.resolve and is loaded with disk caching of both source and decoded
     * data, no memory cache and no animation, and the listener either reports the failure or
     * enables the buttons.
     */
    public final void loadImage() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("image") != null) {
                imageUrl = extras.getString("image");
                // getString with a default also gives "instantdp" when the key is present but
                // holds null.
                username = extras.getString("username", "instantdp");
                if (imageUrl == null || imageUrl.isEmpty()) {
                    ToastUtil.instance.showDeveloperError(this);
                    finish();
                }
                imageUrl = MediaUrls.resolve(imageUrl);
                AppLogger.instance.logWithTag("MEDIA_VIEW", "IMAGE:" + imageUrl);
                // The load runs a second after onCreate, so the screen may already be closing;
                // Glide is not started then.
                if (!isFinishing()) {
                    GlideHelper.getGlideFromFragment(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).dontAnimate().listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                Intrinsics.checkNotNullParameter(model, "model");
                                Intrinsics.checkNotNullParameter(target, "target");
                                JSONObject log = new JSONObject();
                                if (glideException != null) {
                                    glideException.printStackTrace();
                                }
                                // With no exception message, put gets a null value, which
                                // JSONObject treats as removing the key, so the log then carries
                                // only the image address.
                                log.put("exception", glideException == null ? null : glideException.getMessage());
                                log.put("image", imageUrl);
                                ServerLogger.instance.sendLog(FullImageActivity.this, "image_load_fail", new Gson().toJson(log));
                                FullImageActivity.this.getProgressBar().setVisibility(View.GONE);
                                Toast.makeText(FullImageActivity.this, "Image loading failed", Toast.LENGTH_SHORT).show();
                                return false;
                            } catch (JSONException e) {
                                // JSONObject.put declares the checked JSONException, so it has to
                                // be caught here; it is rethrown unchecked.
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Intrinsics.checkNotNullParameter(model, "model");
                            Intrinsics.checkNotNullParameter(target, "target");
                            Intrinsics.checkNotNullParameter(dataSource, "dataSource");
                            Bundle bundle = new Bundle();
                            bundle.putString("full_image", "view");
                            getFirebaseAnalytics().logEvent("media", bundle);
                            getProgressBar().setVisibility(View.GONE);
                            getDownloadButton().setEnabled(true);
                            findViewById(R.id.button_share).setEnabled(true);
                            getPhotoView().setImageDrawable(drawable);
                            return false;
                        }
                    }).into(getPhotoView());
                }
            }
        }
    }

    /**
     * Reads adView, so bindViews must have run first, as onCreate ensures.
     */
    public final void setupAds() {
        loadInterstitialAd();
        AdsConfig.instance.loadBanner(this.adView);
    }

    /**
     * Looks up all views and disables download and share until the image is ready; it must run
     * before the getters or setupAds.
     */
    public final void bindViews() {
        adView = findViewById(R.id.adView);
        setProgressBar(findViewById(R.id.progressBar));
        setPhotoView(findViewById(R.id.photo_view));
        setDownloadButton(findViewById(R.id.button_download));
        getDownloadButton().setEnabled(false);
        findViewById(R.id.button_share).setEnabled(false);
    }

    public final void setupOptionalViews() {
    }

    /**
     * Loads asynchronously; the callback replaces interstitialAd with the new ad, or with null on
     * failure, so a failed load also clears any earlier ad.
     */
    public final void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.ad_interstitial_media_view), AdsConfig.instance.buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                setInterstitialAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                setInterstitialAd(null);
            }
        });
    }

    /**
     * Needs a loaded image: the drawable check throws if the PhotoView has none, which the share
     * button's disabled state prevents until the load succeeds. The image is drawn to a bitmap at
     * its intrinsic size, stored in the shared MediaStore images collection, and its content
     * address is sent to Instagram alone.
     */
    public final void shareToInstagram() {
        // Instagram counts as installed only when the package has a launcher entry.
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Drawable drawable = getPhotoView().getDrawable();
            Intrinsics.checkNotNullExpressionValue(drawable, "item");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Lets Instagram read the shared content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null), "Grid Photo", "Grid Photo");
            // A failed insert gives no address, and nothing is shared.
            if (inserted == null) {
                ToastUtil.instance.showGenericError(this);
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(inserted));
            // With the package set, the chooser can offer only Instagram.
            intent.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(intent, "Share using"));
            return;
        }
        Toast.makeText(this, "Sorry! Instagram was not installed on your device.", Toast.LENGTH_SHORT).show();
    }

    /**
     * On Android 10 and later the download starts at once. Below that, Dexter asks for read and
     * write storage together, and only a full grant starts the download.
     */
    public final void requestPermissions() {
        // From Android 10 the download folder needs no storage permission, and these are never
        // granted from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startDownload();
            return;
        }
        Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multipleReport) {
                Intrinsics.checkNotNull(multipleReport);
                if (multipleReport.areAllPermissionsGranted()) {
                    startDownload();
                } else {
                    showPermissionRationale();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {

            @Override
            public final void onError(DexterError dexterError) {
                logPermissionError(dexterError);
            }
        }).check();
    }

    public final void setDownloadButton(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.downloadButton = imageView;
    }

    public final void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public final void setPhotoView(PhotoView view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.photoView = view;
    }

    public final void setProgressBar(ProgressBar bar) {
        Intrinsics.checkNotNullParameter(bar, "<set-?>");
        this.progressBar = bar;
    }

    /**
     * OK repeats the whole request through requestPermissions, and Cancel closes the entire
     * screen.
     */
    public final void showPermissionRationale() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_permission).setMessage(R.string.dialog_message_permission_required).setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FullImageActivity.onRationaleConfirmed(FullImageActivity.this, dialogInterface, which);
            }
        }).setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FullImageActivity.onRationaleCancelled(FullImageActivity.this, dialogInterface, which);
            }
        }).show();
    }

    /**
     * Shows the interstitial first, then a toast, logs the event and asks Downloader to save the
     * image under the download path, with a file name built from the user name. An exception from
     * the logging or download steps ends in a generic error toast instead of a crash.
     */
    public final void startDownload() {
        AdsConfig.instance.showInterstitial(interstitialAd, this);
        ToastUtil.instance.showText(this, getString(R.string.toast_starting_download));
        try {
            Bundle bundle = new Bundle();
            bundle.putString("full_image", "download");
            getFirebaseAnalytics().logEvent("media", bundle);
            String url = imageUrl;
            // imageUrl is null only if loadImage has not set it, and nothing is downloaded then.
            if (url != null) {
                new Downloader(this).download(url, IntentUtils.INSTANCE.getDownloadPath(this), IntentUtils.INSTANCE.getImageFileName(username == null ? "user" : username));
            }
        } catch (Exception e) {
            ToastUtil.instance.showGenericError(this);
            e.printStackTrace();
        }
    }

    /**
     * Routes the two action buttons; views with any other id are ignored.
     */
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        int id = view.getId();
        if (id == R.id.button_download) {
            requestPermissions();
        } else if (id == R.id.button_share) {
            shareToInstagram();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        StatusBarUtil.instance.applyStatusBarTheme(this);
        bindViews();
        setupAds();
        // Start loading the image a second after the screen opens.
        new Handler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                runDelayedLoad(FullImageActivity.this);
            }
        }, 1000L);
        setupOptionalViews();
        Bundle bundle = new Bundle();
        bundle.putString("full_image", "open");
        getFirebaseAnalytics().logEvent("media", bundle);
    }

    /**
     * Static entry point for the delayed runnable, which holds the activity until the delay ends.
     */
    public static final void runDelayedLoad(FullImageActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.loadImage();
    }

    /**
     * Dexter errors are only written to the log; the user sees no message.
     */
    public static final void logPermissionError(DexterError error) {
        Log.e("Dexter", "There was an error: " + error);
    }

    /**
     * Closes the dialog and starts the permission request again from the beginning.
     */
    public static final void onRationaleConfirmed(FullImageActivity fullImageActivity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(fullImageActivity, "this$0");
        dialogInterface.cancel();
        fullImageActivity.requestPermissions();
    }

    /**
     * Cancel finishes the activity, not just the dialog.
     */
    public static final void onRationaleCancelled(FullImageActivity fullImageActivity, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(fullImageActivity, "this$0");
        dialogInterface.cancel();
        fullImageActivity.finish();
    }
}
