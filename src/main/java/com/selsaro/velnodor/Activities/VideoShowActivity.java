/*
 * Plays a video in a VideoView and lets the user download it. The screen is opened with extras
 * holding either media_link, a page fetched with Volley whose text is cut down to its video_url
 * field, or a ready video_url. Once video_url is known, loadMedia starts looping playback, and
 * loaded and loadFailed switch between the progress bar, the error view and the download button.
 * The retry button repeats whichever step is still missing. Downloading first asks for storage
 * permissions, then shows an interstitial and passes the URL to Downloader.
 */
package com.selsaro.velnodor.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.Downloader;
import com.selsaro.velnodor.R;
import network.NetworkManager;
import com.selsaro.velnodor.utils.App;
import com.selsaro.velnodor.utils.SnackBarrghh;

import media.MediaUrls;

public class VideoShowActivity extends AppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    View errorView;
    ProgressBar progressBar;
    FloatingActionButton downloadFab;
    /**
     * video_url is the address that is played and downloaded, media_link is a page to extract it
     * from, and username feeds the saved file name.
     */
    String video_url, media_link, username;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        initVars();
        handleIntent();
        initAdStuff();
        listeners();
    }

    private void getVideoLink() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, media_link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Takes the text after the first literal `,"video_url":"` and then
                            // cuts it at the next `","`. For example,
                            // `...,"video_url":"A\/b.mp4","x":1` yields `A\/b.mp4`, which
                            // MediaUrls.resolve then unescapes. A page without the field makes
                            // index 1 throw, and the catch handles that.
                            String video_link = response.split(",\"video_url\":" +
                                    "\"")[1];
                            // The URL is written as JSON, with its escapes (\/, \u0026).
                            video_url = MediaUrls.resolve(video_link.split("\",\"")[0]);
                            loadMedia();

                        } catch (Exception e) {
                            // A failed parse closes the screen. A failed network request goes to
                            // loadFailed instead and shows the retry view.
                            SnackBarrghh.showAnErrorOccurredMessage(VideoShowActivity.this);
                            finish();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadFailed();

            }
        });
        NetworkManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void handleIntent() {
        // With no extras the screen just finishes. When both keys are present, media_link wins and
        // the given video_url is replaced by the extracted one.
        if (getIntent().getExtras() != null) {
            username = getIntent().getExtras().getString("username");
            media_link = getIntent().getExtras().getString("media_link");
            video_url = getIntent().getExtras().getString("video_url");
            if (media_link != null) {
                getVideoLink();
            } else if (video_url != null) {
                // A direct URL can be downloaded straight away, so the button is shown before
                // playback is ready.
                downloadFab.show();
                loadMedia();
            }
        } else {
            finish();
        }
    }

    private void initAdStuff() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_dp_interstitial));
        // The ad is loaded here so it has time to be ready when the user taps download.
        mInterstitialAd.loadAd(App.adRequest);
    }

    private void loadMedia() {
        try {
            Uri uri = Uri.parse(video_url);
            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is turned on when the player is prepared, and loaded() then hides
                    // the progress bar and error view.
                    mp.setLooping(true);
                    loaded();
                    // Installed only after prepare, so errors during playback also switch to the
                    // error view; returning true marks the error as handled.
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            System.out.println("boombastic error!!!");
                            // This replaces the view's own handler, so it offers the reload.
                            loadFailed();
                            return true;

                        }
                    });
                }
            });
            // Catches errors raised before the player is prepared, such as an unreachable URL.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    loadFailed();
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    loaded();
                }
            });
            // The controller starts hidden, and playback starts without waiting for user input.
            mediaController.hide();
            videoView.start();
        } catch (Exception e) {
            loadFailed();
            e.printStackTrace();
        }
    }

    private void listeners() {
        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the video URL was never extracted, the page is fetched again; otherwise
                // playback is retried with the known URL.
                if (video_url == null && media_link != null) getVideoLink();
                else loadMedia();
            }
        });

        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPremissions();
            }
        });
    }


    private void initVars() {
        videoView = (VideoView) findViewById(R.id.videoView);
        errorView = findViewById(R.id.errorView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadFab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
    }

    private void loaded() {
        downloadFab.show();
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the error view's space in the layout.
        errorView.setVisibility(View.INVISIBLE);

    }

    private void loadFailed() {
        downloadFab.hide();
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Both storage permissions are requested together. Accepting starts the download; denying
     * shows a dialog whose Ok asks again and whose Cancel just closes.
     */
    private void requestPremissions() {
        RuntimePermission
                .askPermission(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onAccepted(new AcceptedCallback() {
                    @Override
                    public void onAccepted(PermissionResult result) {
                        // start download
                        startDownload();
                    }
                })
                .onDenied(new DeniedCallback() {
                    @Override
                    public void onDenied(final PermissionResult result) {
                        new AlertDialog.Builder(VideoShowActivity.this)
                                .setMessage("Please accept our permissions")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //ask again
                                        result.askAgain();
                                        dialogInterface.cancel();

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();

                                    }
                                })
                                .show();
                    }
                })
                .ask();
    }

    private void startDownload() {
        // The interstitial is shown before the download starts, and it is shown on every download
        // tap.
        AppUtils.showInterstitialAds(mInterstitialAd);
        SnackBarrghh.showMessage(this, "Starting download ...");
        String path = AppUtils.getDownloadDirectory(this);

        // The file goes into the app's download directory, named from the username passed in the
        // extras.
        String fileName = AppUtils.getVideoFileName(username);
        try {
            System.out.println("video url---->" + video_url);
            new Downloader(this).download(video_url, path, fileName);
        } catch (Exception e) {
            SnackBarrghh.showAnErrorOccurredMessage(this);
            e.printStackTrace();
        }
    }
}
