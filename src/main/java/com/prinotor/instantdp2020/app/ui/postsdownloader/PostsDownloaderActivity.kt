/*
 * Lets the user share, paste or type a post URL, fetches that post's JSON through the shared
 * Volley queue, and shows its image, caption and a video marker. onCreate sets things up in a
 * fixed order, and the last step, handleSharedIntent, may start a load at once. loadPostFromUrl
 * queues an ApiJsonRequest whose callbacks parse the response into the post and owner fields.
 * openMedia later reads those fields to choose the carousel, image or video screen. An
 * interstitial ad loaded at startup is shown after each successful load.
 */
package com.prinotor.instantdp2020.app.ui.postsdownloader

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity
import com.prinotor.instantdp2020.app.ui.multi_posts.MultiPostsActivity
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.InstantDownloadProgressDialog
import app.common.JsonHelper
import app.common.ToastUtil
import app.model.MediaPost
import app.model.UserProfile
import network.ApiJsonRequest
import network.NetworkManager
import network.NetworkUtils
import org.json.JSONException
import org.json.JSONObject
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity

class PostsDownloaderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built in initViews, and only its cancel listener is set in this class.
     */
    lateinit var downloadingDialog: InstantDownloadProgressDialog
    lateinit var adView: AdView
    /**
     * Stays null until the load callback succeeds and is set back to null on failure. It is passed
     * as it stands to showInterstitial.
     */
    var interstitialAd: InterstitialAd? = null
    lateinit var progressBar: ProgressBar
    lateinit var resultLayout: View
    lateinit var tutorialLayout: View
    lateinit var textView: TextView
    lateinit var editText: EditText
    lateinit var imageView: ImageView

    /**
     * Set by onPostLoaded. If parsing fails, each field keeps its value from the previous load
     * rather than being cleared.
     */
    var post: MediaPost? = null
    var owner: UserProfile? = null
    private var sharedUrl: String? = null
    private var pendingRequestId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_posts_downloader)
        // initViews must run before setupListeners and handleSharedIntent, because those methods
        // use the lateinit views and the dialog that it assigns.
        initViews()
        initAnalytics()
        setupListeners()
        initAds()
        setupPlaceholder()
        handleSharedIntent()

        // Relies on initAnalytics having assigned firebaseAnalytics earlier in this method.
        firebaseAnalytics.logEvent("tools", Bundle().apply {
            putString("loaded", "posts_downloader")
        })
    }

    fun initViews() {
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        adView = findViewById<AdView>(R.id.adView)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        resultLayout = findViewById<View>(R.id.layout_result)
        tutorialLayout = findViewById<View>(R.id.layout_tutorial)

        textView = findViewById<TextView>(R.id.tv_caption)
        editText = findViewById<EditText>(R.id.editText)
        // handleSharedIntent has not run yet at this point, so sharedUrl is still null and the
        // field starts empty.
        editText.setText(if (this.sharedUrl != null) sharedUrl else "")
        imageView = findViewById<ImageView>(R.id.imageView)

        resultLayout.visibility = View.GONE
        progressBar.visibility = View.GONE

        findViewById<View>(R.id.button_clear).setOnClickListener(this)
        findViewById<View>(R.id.button_search).setOnClickListener(this)
        findViewById<View>(R.id.button_paste).setOnClickListener(this)
        findViewById<View>(R.id.button_copy).setOnClickListener(this)
        findViewById<View>(R.id.button_view).setOnClickListener(this)

        downloadingDialog = InstantDownloadProgressDialog(this)
    }

    fun setupListeners() {
        downloadingDialog.setOnCancelListener { di: DialogInterface -> onDownloadDialogCancel(this, di) }
        imageView.setOnClickListener { view: View -> onImageViewClick(this, view) }
    }

    fun setupPlaceholder() {
    }

    fun handleSharedIntent() {
        // The shared text is read from the first ClipData item of the intent. Any failure while
        // reading it, such as missing ClipData, is caught and only logged.
        if (intent?.getType() == "text/plain") {
            try {
                val clipboard = getIntent().clipData!!
                sharedUrl = clipboard.getItemAt(0).getText().toString()
                editText.setText(sharedUrl)

                if (sharedUrl!!.isNotBlank()) {
                    // This is the same rule the search button uses: the text must be non-blank and
                    // contain "instagram.com/".
                    if (sharedUrl!!.contains("instagram.com/")) {
                        loadPostFromUrl(sharedUrl!!)
                    } else {
                        Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    private fun onDownloadDialogCancel(activity: PostsDownloaderActivity, di: DialogInterface) {
        // Nothing is downloaded from this screen, so there is no request to cancel.
    }

    private fun onImageViewClick(activity: PostsDownloaderActivity, view: View) {
        openMedia()
    }

    fun loadPostFromUrl(query: String) {
        tutorialLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Adds the query parameters with the right separator. For example, "…/p/X/" becomes
        // "…/p/X/?__a=1&__d=dis", while "…/p/X/?s=1" becomes "…/p/X/?s=1&__a=1&__d=dis".
        val parseUrl = query + (if (query.contains("?")) "&" else "?") + "__a=1&__d=dis"

        val activity = this
        val request = ApiJsonRequest(
            Request.Method.GET,
            parseUrl,
            null,
            { response: JSONObject -> onPostLoaded(activity, response) },
            { error: VolleyError -> onPostLoadError(activity, error) },
        )

        // When offline, the request is dropped and only the spinner is hidden. No message is
        // shown, and the tutorial stays hidden.
        if (NetworkUtils.isNetworkAvailable(this)) {
            NetworkManager
                .getInstance(this)
                .addToRequestQueue(request)
        } else {
            progressBar.setVisibility(View.GONE)
        }
    }

    fun onPostLoaded(activity: PostsDownloaderActivity, response: JSONObject) {
        progressBar.setVisibility(View.GONE)

        try {
            // graphql.shortcode_media is required. If it is missing or fails to parse, a generic
            // error is shown and the method returns with the result layout left as it was.
            val mediaJson = response.getJSONObject("graphql").getJSONObject("shortcode_media")

            post = MediaPost.parser.parse(mediaJson)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.instance.showGenericError(this)
            return
        }

        try {
            // The owner is optional. A failure here is only logged, and the image and caption are
            // still shown.
            val ownerJson = response.getJSONObject("graphql")
                .getJSONObject("shortcode_media")
                .getJSONObject("owner")
            owner = UserProfile.parser.parseById(ownerJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val mediaJsons = response.getJSONObject("graphql")
                .getJSONObject("shortcode_media")
                .getJSONObject("edge_media_to_caption")
                .getJSONArray("edges")
            // Only the first caption edge is used. A post with no caption leaves textView with
            // whatever text it had before.
            val caption = mediaJsons.getJSONObject(0).getJSONObject("node").getString("text")
            textView.text = caption
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (!isFinishing) {
                // Glide is skipped while the activity is finishing. Both caches are bypassed, so
                // every load fetches the image again.
                val glide = Glide.with(activity)
                glide.load(post?.displayUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView)
            }

            resultLayout.visibility = View.VISIBLE

            // Only the exact type "video" shows the play marker.
            if (post?.mediaType == "video") {
                findViewById<View>(R.id.iv_video).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.iv_video).visibility = View.GONE
            }

            // Runs after every successful load with the same ad object, which is loaded only once,
            // from initAds.
            AdsConfig.instance.showInterstitial(interstitialAd, this)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.instance.showGenericError(this)
        }
    }

    fun onPostLoadError(activity: PostsDownloaderActivity, error: VolleyError) {
        progressBar.setVisibility(View.GONE)
        // Every VolleyError, whatever its cause, is reported with the same toast saying the
        // account must be public.
        Toast.makeText(this, R.string.toast_info_account_needs_to_be_public, Toast.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.button_search -> {
                val url = editText.getText().toString()

                if (url.isNotBlank() && url.contains("instagram.com/")) {
                    loadPostFromUrl(url)
                } else {
                    Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show()
                }
            }

            R.id.button_paste -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

                // The clipboard text must be non-blank and contain "instagram.com/". The early
                // return skips the single "Invalid URL" toast that every other case reaches.
                if (clipboard.getText() != null && clipboard.getText()!!.isNotBlank()) {
                    val paste: CharSequence = clipboard.getText()!!.toString()

                    if (paste.contains("instagram.com/")) {
                        loadPostFromUrl(paste.toString())
                        return
                    }
                }
                Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show()
            }

            R.id.button_copy -> {
                val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the caption currently shown. The label "biography" is only the clip's
                // description.
                val clip: ClipData = ClipData.newPlainText("biography", textView.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Caption copied to clipboard successfully", Toast.LENGTH_SHORT).show()
            }

            R.id.button_view -> openMedia()
            // Empties the input field only. The last result stays on screen.
            R.id.button_clear -> editText.getText().clear()
        }
    }

    fun openMedia() {
        // Chooses a screen by mediaType. "sidecar" opens the carousel with the shortcode and the
        // owner's JSON. Any other value except "video", including a null post, opens
        // FullImageActivity, and in the null case it gets a null image.
        if (post?.mediaType == "sidecar") {
            val lightboxIntent = Intent(this, MultiPostsActivity::class.java)
            lightboxIntent.putExtra("code", post?.shortcode)
            // Without an owner the extra stays empty, and the carousel screen says so and closes.
            lightboxIntent.putExtra("user", owner?.let { JsonHelper.instance.toJson(it) })
            startActivity(lightboxIntent)
        } else if (post?.mediaType != "video") {
            val lightboxIntent = Intent(this, FullImageActivity::class.java)
            lightboxIntent.putExtra("image", post?.displayUrl)
            lightboxIntent.putExtra("username", owner?.username)
            startActivity(lightboxIntent)
        } else {
            // A video with no URL opens nothing, and the user sees no message.
            if (post?.videoUrl.isNullOrEmpty()) return

            val lightboxIntent = Intent(this, VideoPlayerActivity::class.java)
            lightboxIntent.putExtra("username", owner?.username)
            lightboxIntent.putExtra("video_url", post?.videoUrl)
            // The cast picks the putExtra(String, String) overload, so the extra is stored with an
            // explicit null value.
            lightboxIntent.putExtra("media_link", null as String?)
            startActivity(lightboxIntent)
        }
    }

    fun initAds() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        InterstitialAd.load(this, this.getString(R.string.ad_interstitial_tools), AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@PostsDownloaderActivity.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The callback object has no property with this name, so this clears the
                    // activity's field.
                    interstitialAd = null
                }
            })
    }
}
