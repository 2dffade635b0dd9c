/*
 * Plays a video and lets the user save it to the download folder; the video is given either
 * directly as a URL or through a media link whose response text is scanned for one. onCreate binds
 * the views and then reads the extras, which pick one path: fetch the link (requestVideoInfo, then
 * onVideoInfoResponse, then startVideoPlayback) or play at once. If both extras are missing or
 * blank, the activity finishes. Player and network callbacks go through companion functions that
 * switch the same three views: download button, progress bar and error view. A download first
 * passes a storage permission check below Android 10, then shows the interstitial loaded in
 * onCreate if it is ready.
 */
package com.prinotor.instantdp2020.app.ui.video

import android.Manifest
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.IntentUtils
import app.common.AppLogger as Logger
import com.selsaro.velnodor.Downloader
import media.MediaUrls
import app.common.StatusBarUtil
import app.common.ToastUtil
import network.NetworkManager

class VideoPlayerActivity : BaseActivity() {

    /**
     * Set from the extras or replaced by the URL parsed from the lookup response.
     * startVideoPlayback and startDownload both read it, and startDownload asserts it is non-null.
     */
    private var videoUrl: String? = null
    lateinit var mediaController: MediaController
    lateinit var videoView: VideoView
    lateinit var errorView: View
    lateinit var progressBar: ProgressBar
    lateinit var downloadButton: ImageView
    /**
     * When non-blank, this takes priority over a supplied video_url and is fetched with GET to
     * find the real video URL.
     */
    private var mediaLink: String? = null
    /**
     * Assigned only when extras exist, with "instantdp" when the key is absent. It is used only to
     * build the download file name.
     */
    lateinit var username: String
    /**
     * Null until the load callback succeeds, and reset to null on failure. It is passed to
     * showInterstitial as it is, so a download before loading finishes passes null.
     */
    var interstitialAd: InterstitialAd? = null

    fun onClick(clickedView: View) {
        when (clickedView.id) {
            // Try again replays the current videoUrl. It does not repeat the media-link lookup.
            R.id.button_try_again -> startVideoPlayback()
            R.id.button_back -> super.onBackPressed()
            R.id.button_download -> requestStoragePermissions()
        }
    }

    /**
     * bindViews must run first, because the direct-URL branch touches downloadButton and
     * videoView. If both extras are given, the media link wins, and the supplied video_url is
     * overwritten only if the lookup is parsed successfully.
     */
    private fun readIntentExtras() {

        if (null != intent.extras) {
            username = intent.extras!!.getString("username", "instantdp")
            mediaLink = intent.extras!!.getString("media_link", null)
            videoUrl = intent.extras!!.getString("video_url", null)

            when {
                !mediaLink.isNullOrBlank() -> {
                    // resolve the video url from the media link first
                    requestVideoInfo()
                }

                !videoUrl.isNullOrBlank() -> {
                    // looks like we have a video URL. Lets display
                    downloadButton.visibility = View.VISIBLE
                    startVideoPlayback()
                }

                else -> {
                    ToastUtil.instance.showGenericError(this)
                    finish()
                }
            }
        } else {
            ToastUtil.instance.showGenericError(this)
            finish()
        }
    }

    private fun requestStoragePermissions() {
        // From Android 10 the download folder needs no storage permission, and these are never
        // granted from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return startDownload()
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(object : MultiplePermissionsListener {

                    // No rationale is shown to the user; the request simply continues.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }

                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // A single denied permission out of the two is enough to show the retry
                        // dialog.
                        if (report!!.areAllPermissionsGranted()) {
                            startDownload()
                        }
                        else
                        {
                            showPermissionDialog()
                        }

                    }
                }).withErrorListener { error -> logDexterError(error) }.check()
    }

    /**
     * OK closes the dialog and runs the permission request again. Cancel closes it and finishes
     * the whole activity, not just the download.
     */
    private fun showPermissionDialog() {
        AlertDialog.Builder(this).setTitle(R.string.dialog_title_permission)
                .setMessage(R.string.dialog_message_permission_required)
                .setPositiveButton(R.string.dialog_action_ok) { dialog, which ->
                    onPermissionDialogRetry(this, dialog, which)
                }
                .setNegativeButton(R.string.dialog_action_cancel) { dialog, which ->
                    onPermissionDialogCancel(this, dialog, which)
                }.show()

    }


    private fun loadInterstitialAd() {

        // The ad loads asynchronously, and the callbacks only set or clear interstitialAd. Nothing
        // waits for it.
        InterstitialAd.load(this,
                getString(R.string.ad_interstitial_media_view),
                AdsConfig.instance.buildAdRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(iAd: InterstitialAd) {
                        interstitialAd = iAd
                    }
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the VideoView's player resources once the activity is gone.
        videoView.suspend()
    }


    private fun setUpNoop() {
    }

    /**
     * These views are lateinit, so any method that touches them before this runs throws.
     */
    private fun bindViews() {
        videoView = findViewById(R.id.videoView)
        errorView = findViewById(R.id.errorView)
        progressBar = findViewById(R.id.progressBar)
        downloadButton = findViewById(R.id.button_download)
    }

    /**
     * A new MediaController is created on each call, so Try again rebinds everything. Any
     * exception during setup shows the error view instead of crashing, while errors arriving later
     * during playback come through the listeners.
     */
    private fun startVideoPlayback() {
        try {
            val uri = Uri.parse(videoUrl)
            mediaController = MediaController(this)
            findViewById<View>(R.id.layout_bottom)
            videoView.setMediaController(mediaController)
            videoView.setVideoURI(uri)
            videoView.setOnPreparedListener { player -> onVideoPrepared(this, player) }
            videoView.setOnErrorListener { player, what, extra -> onVideoError(this, player, what, extra) }
            videoView.setOnCompletionListener { player ->
                onVideoCompletion(this, player)
            }
            // Keeps the controller bar from showing as playback starts.
            mediaController.hide()
            videoView.start()
        } catch (e: Exception) {
            showErrorState()
            e.printStackTrace()
        }
    }

    private fun requestVideoInfo() {
        // mediaLink is used as the request URL unchanged.
        val request = StringRequest(Request.Method.GET, mediaLink,
                Response.Listener { response -> onVideoInfoResponse(this, response) },
                Response.ErrorListener { error -> onVideoInfoError(this, error) }
        )
        // The lookup runs asynchronously, and playback starts only from its response. A failed
        // lookup (onVideoInfoError) shows the error view with Try again.
        NetworkManager.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Called after preparation and on completion. It hides the spinner and shows the download
     * button.
     */
    private fun showControls() {
        downloadButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorView.visibility = View.INVISIBLE
    }

    private fun showErrorState() {
        // Hiding the download button keeps a URL that failed to play from being downloaded.
        downloadButton.visibility = View.GONE
        progressBar.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    /**
     * The interstitial and the toast come before the try block. Inside it, a null videoUrl makes
     * the !! throw, which is caught and shown as a generic error toast.
     */
    private fun startDownload() {

        AdsConfig.instance.showInterstitial(interstitialAd, this)
        ToastUtil.instance.showText(this, getString(R.string.toast_starting_download))
        val fileName = IntentUtils.instance.getVideoFileName(username)
        try {
            val params = Bundle()
            params.putString("video_player", "download")
            firebaseAnalytics.logEvent("media", params)
            Downloader(this).download(videoUrl!!, IntentUtils.getDownloadPath(this), fileName)
        } catch (e: Exception) {
            ToastUtil.instance.showGenericError(this)
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)
        StatusBarUtil.instance.enableTranslucentStatus(this)

        bindViews()
        // readIntentExtras may call finish(), but the rest of onCreate still runs, including the
        // ad load and the analytics event.
        readIntentExtras()

        println("MEDIA LINK:$mediaLink")
        println("VIDEO LINK:$videoUrl")

        loadInterstitialAd()
        setUpNoop()

        val params = Bundle()
        params.putString("video_player", "open")
        firebaseAnalytics.logEvent("media", params)
    }

    /**
     * These callbacks receive the activity as a parameter and reach its private members through
     * it.
     */
    companion object {

        private fun onPermissionDialogCancel(activity: VideoPlayerActivity, dialog : DialogInterface, which : Int) = run { dialog.cancel(); activity.finish(); }

        private fun onPermissionDialogRetry(activity: VideoPlayerActivity, dialog : DialogInterface, which : Int) = run { dialog.cancel(); activity.requestStoragePermissions(); }

        private fun logDexterError(error : DexterError) = Log.e("Dexter", "There was an error: $error")

        /**
         * The VolleyError is ignored. Any network failure shows the error view with Try again.
         */
        private fun onVideoInfoError(activity: VideoPlayerActivity, error : VolleyError?) = activity.showErrorState()

        private fun onVideoCompletion(activity: VideoPlayerActivity, player: MediaPlayer) = activity.showControls()

        /**
         * Returning true marks the error as handled, so MediaPlayer does not go on to call its
         * completion listener.
         */
        private fun onMediaPlayerError(activity: VideoPlayerActivity, player: MediaPlayer?, what: Int, extra: Int): Boolean { println("boombastic error!!!"); activity.showErrorState(); return true}

        /**
         * Returning true keeps VideoView from showing its own error dialog, so only the error view
         * appears.
         */
        private fun onVideoError(activity: VideoPlayerActivity, player : MediaPlayer, what : Int, extra : Int): Boolean  = run{ activity.showErrorState(); true}

        /**
         * After preparation, player errors go to onMediaPlayerError, which stands in for the
         * VideoView listener it replaces and shows the error state. The download button first
         * appears here through showControls.
         */
        private fun onVideoPrepared(activity: VideoPlayerActivity, player: MediaPlayer) = run { player.isLooping = true; activity.showControls(); player.setOnErrorListener { player: MediaPlayer?, what: Int, extra: Int -> onMediaPlayerError(activity,player,what,extra) } ; val params = Bundle(); params.putString("video_player", "play"); activity.firebaseAnalytics.logEvent("media", params) }

        /**
         * The response is not parsed as JSON; it is split on literal text. For example,
         * {"a":1,"video_url":"V","w":2} splits after "video_url":" into V","w":2}, then before ","
         * into V. The key must be followed directly by colon and quote with no space. If it is
         * absent, afterKey has one element, and index 1 throws.
         */
        private fun onVideoInfoResponse(activity: VideoPlayerActivity, response: String) = run {
            try {
                // extract the video_url value from the raw response
                val afterKey = response.split("\"video_url\":\"").toTypedArray()
                val valueAndRest = afterKey[1].split("\",\"").toTypedArray()
                activity.videoUrl = valueAndRest[0]
                activity.videoUrl = MediaUrls.resolve(valueAndRest[0])
                Logger.instance.logWithTag("Video player: url", activity.videoUrl.toString())
                activity.startVideoPlayback()
            } catch (e: Exception) {
                ToastUtil.instance.showGenericError(activity)
                activity.finish()
            }
        }
    }
}
