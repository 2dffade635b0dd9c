/*
 * Shows one user's story or highlight reel as a two-column grid and lets the user open single
 * items or download all of them. onCreate reads the story_id or highlights_id extra, builds the
 * views and then starts one of two Volley loaders. Each loader parses its JSON response into
 * StoryItem objects and appends them to the shared items list, which StoryAdapter renders and
 * which the click listener and downloadAllStories read by index. An interstitial ad is loaded at
 * start and again on each resume where clickCount is a multiple of three, and it is shown after
 * item clicks and before a batch download.
 */
package com.prinotor.instantdp2020.app.ui.stories

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import com.selsaro.velnodor.Downloader
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.ServerLogger
import app.common.ToastUtil
import app.config.ApiEndpoints
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.model.StoryItem
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import network.ApiJsonRequest as ApiObjectRequest
import network.NetworkManager
import story.ui.StoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import listener.ItemClickListener as OnItemClickListener

/**
 * Holds the loaded reel only in memory. items is never cleared in this class, so each successful
 * load appends to whatever the list already holds.
 */
class StoryActivity : BaseActivity() {
    /**
     * Set by initDatabase before the coroutine in onCreate reads igAccountDao, so that call must
     * stay ahead of the launch.
     */
    lateinit var database: InstantRoomDatabase
    /**
     * Optional extra that is passed on to the viewer screens and used as the download file-name
     * prefix; when it is null, the prefix falls back to "instantdp".
     */
    private var username: String? = null
    /**
     * readIntentExtras sets at most one of storyId and highlightsId, and story_id wins when both
     * extras are present.
     */
    private var storyId: String? = null
    private var highlightsId: String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var adView: AdView
    /**
     * Null until a load succeeds, and reset to null when a load fails; it is handed to
     * AdsConfig.showInterstitial as is.
     */
    var interstitialAd: InterstitialAd? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: StoryAdapter

    /**
     * Counts item clicks. onResume reloads the interstitial only when the count is divisible by
     * three, for example at 0, 3 or 6.
     */
    var clickCount = 0
    /**
     * The adapter is built on this same list instance, so appending here and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    var items = java.util.ArrayList<StoryItem>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story)

        readIntentExtras()
        // readIntentExtras calls finish when the extras lack an id, and this return skips all view
        // and network setup in that case.
        if (isFinishing) return
        // setupViews must run before setupListeners and loadBannerAd, because both use the
        // lateinit adapter, recyclerView and adView that it assigns.
        setupViews()
        initDatabase()
        setupListeners()
        loadBannerAd()

        // The igAccountDao table picks the loader. Any stored row sends the request through the
        // GraphQL path in loadHighlights. An empty table uses the ApiEndpoints story request. The
        // Room read runs on Dispatchers.IO, off the main thread; the views are touched on Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val dP = database.igAccountDao.all
            // The result is handed back to the main thread because both loaders change progressBar
            // visibility and queue requests that update the adapter.
            lifecycleScope.launch(Dispatchers.Main) {
                if (dP.isNotEmpty()) {
                    loadHighlights()
                } else {
                    loadStories()
                }
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.story_menu, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            // Logs the click, then asks for confirmation when ads are enabled; accepting shows the
            // interstitial and then goes on to the permission check. With ads off, it goes
            // straight to the permission check.
            R.id.menu_download_all -> {
                val extras = Bundle()
                extras.putString("batch_downloads", "clicked")
                firebaseAnalytics.logEvent("stories", extras)

                if (AdsConfig.instance.isAdsEnabled) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_stories_download_all)
                        .setMessage(R.string.dialog_message_stories_download_all)
                        .setPositiveButton(
                            R.string.dialog_action_yes) { dialogInterface, _ ->
                            val analyticsBundle = Bundle()
                            analyticsBundle.putString("batch_downloads", "ad_prompt_accept")
                            firebaseAnalytics.logEvent("stories", analyticsBundle)
                            dialogInterface.cancel()

                            AdsConfig.instance.showInterstitial(interstitialAd, this)
                            requestStoragePermissions()
                        }
                        .setNegativeButton(
                            R.string.dialog_action_cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                        .create()
                        .show()
                } else {
                    requestStoragePermissions()
                }

                true
            }

            else -> { super.onOptionsItemSelected(item) }
        }
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate, so with clickCount at 0 a second interstitial
        // load follows the one started in loadBannerAd.
        if ((clickCount % 3) == 0) {
            loadInterstitialAd()
        }
    }

    /**
     * Besides the banner, this starts the first interstitial load, so an ad may be ready by the
     * time of the first item click.
     */
    private fun loadBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    private fun initDatabase() { database = InstantRoomDatabase.getInstance(this) }

    /**
     * Any missing extras bundle, or a bundle with neither id, shows a generic error and finishes
     * the activity. The method still reaches the username read and the analytics log in the second
     * case.
     */
    private fun readIntentExtras() {
        if (intent.extras == null) {
            ToastUtil.instance.showGenericError(this)
            finish()
            return
        } else {
            // story_id is checked first, so highlights_id is read only when story_id is absent.
            if (intent.extras!!.get("story_id") != null) {
                storyId = intent.extras!!.getString("story_id")
            } else if (intent.extras!!.getString("highlights_id") != null) {
                highlightsId = intent.extras!!.getString("highlights_id")
            } else {
                ToastUtil.instance.showGenericError(this)
                finish()
            }
        }

        // username is optional; without it, the field stays null.
        if (intent.extras!!.getString("username") != null) {
            username = intent.extras!!.getString("username")
        }

        Logger.instance.logWithTag("username_detective storyati",  "username:$username")

        val extras = Bundle()
        // The analytics action depends only on whether highlightsId is set, so any request made
        // through story_id is logged as view_user_stories.
        extras.putString("action", if (highlightsId != null) "view_user_highlights" else "view_user_stories")
        firebaseAnalytics.logEvent("stories", extras)
    }

    private fun setupViews() {
        // The !! assumes the activity theme provides an action bar; without one, this line throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)
        errorView = findViewById(R.id.errorView)

        recyclerView = findViewById(R.id.recyclerView)
        // Two columns; with setHasFixedSize in setupListeners, the grid does not resize itself as
        // items are added.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        adapter = StoryAdapter(items, this)
        recyclerView.adapter = adapter

        adView = findViewById(R.id.adView)
    }

    /**
     * Depends on setupViews having assigned adapter and recyclerView.
     */
    fun setupListeners() {
        recyclerView.setHasFixedSize(true)
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position maps straight into items because the adapter displays this same
                // list.
                val storyItem = items[position]

                // open single image or video
                val url: String
                val intent: Intent
                val dataKey: String
                // A video URL takes precedence, so an item that has both a video and an image
                // opens the player. imageUrl!! below relies on the loaders adding only items whose
                // imageUrl is non-null.
                if (storyItem.videoUrl != null) {
                    val extras = Bundle()
                    extras.putString("action", "stories_video_click")
                    firebaseAnalytics.logEvent("stories", extras)

                    url = storyItem.videoUrl!!
                    intent = Intent(this@StoryActivity, VideoPlayerActivity::class.java)
                    intent.putExtra("media_link", null as String?)
                    dataKey = "video_url"
                } else {
                    val extras = Bundle()
                    extras.putString("action", "stories_image_click")
                    firebaseAnalytics.logEvent("stories", extras)

                    url = storyItem.imageUrl!!
                    intent = Intent(this@StoryActivity, FullImageActivity::class.java)
                    dataKey = "image"
                }

                // The extra key follows the target screen: "video_url" for the player and "image"
                // for the full-image screen.
                intent.putExtra(dataKey, url)
                intent.putExtra("username", username)
                startActivity(intent)

                // The interstitial is shown after the next activity is started. The count is then
                // raised, so for example the third click makes clickCount 3 and the following
                // onResume reloads the ad.
                AdsConfig.instance.showInterstitial(interstitialAd, this@StoryActivity)

                clickCount++
            }
        })
    }

    /**
     * Builds a JSON query, appends it to storiesGraphqlUrl and parses the first reel of the reply.
     * itemId prefers highlightsId over storyId.
     */
    private fun loadHighlights() {
        progressBar.visibility = View.VISIBLE

        val itemId: String? = highlightsId ?: storyId

        if (itemId === null) {
            ToastUtil.instance.showDeveloperError(this)
            finish()
        }

        val jsonObject = JSONObject()
        try {
            // Two query shapes: a highlight sends its id in highlight_reel_ids together with
            // reel_ids and an empty location_ids, while a story sends its id alone in reel_ids.
            if (highlightsId != null) {
                val highlightIdString = JSONArray()
                highlightIdString.put(itemId)

                jsonObject.put("highlight_reel_ids", highlightIdString)
                jsonObject.put("reel_ids", JSONArray(43858874136L))
                jsonObject.put("location_ids", JSONArray())
                jsonObject.put("precomposed_overlay", false)
            } else {
                jsonObject.put("reel_ids", JSONArray().put(itemId))
                jsonObject.put("precomposed_overlay", false)
            }
        } catch (e: JSONException) {
            // A JSON failure is only printed; the request is still sent with whatever keys were
            // put before the exception.
            e.printStackTrace()
        }

        // The JSON text is concatenated onto the URL as is, with no URL encoding in this method.
        val url = InstagramUrls.instance.storiesGraphqlUrl + jsonObject

        val logger = Logger.instance
        logger.logWithTag("Story", "highlight id -->$highlightsId")
        logger.logWithTag("Story", "jsonObk-->$jsonObject")

        val request = DeviceHeaderRequest(
            this,
            url, { response ->
                println("response-->$response")
                progressBar.visibility = View.GONE

                try {
                    val json = JSONObject(response)
                    // Only a reply whose status is "ok" is parsed, and only index 0 of reels_media
                    // is read, so one reel is shown per request.
                    if (json.getString("status") == "ok") {
                        val data = json.getJSONObject("data")
                        val reels = data.getJSONArray("reels_media").getJSONObject(0)
                        val itemsArray = reels.getJSONArray("items")

                        val size = itemsArray.length()
                        for (i in 0 until size) {
                            val jsonObject = itemsArray.getJSONObject(i)

                            // Items without an imageUrl are reported to ServerLogger and dropped,
                            // which keeps the imageUrl!! reads in the click handler and downloader
                            // from failing on loaded items.
                            val storyItem = StoryItem.parser.parseFromGraphQl(jsonObject)
                            if (storyItem.imageUrl != null) {
                                items.add(storyItem)
                            } else {
                                ServerLogger.instance.sendLog(
                                    this@StoryActivity,
                                    "story/highlight details, image null ",
                                    jsonObject.toString()
                                )
                            }
                        }

                        // Called once after the loop rather than per item, so the grid refreshes
                        // in a single pass.
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    // Parse errors are swallowed and control falls through to the empty check, so
                    // a malformed reply with no items ends in the unavailable dialog.
                    e.printStackTrace()
                }

                // The isFinishing guard keeps the dialog from being built on an activity that is
                // already closing.
                if (items.isEmpty() && !isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_unavailable)
                        .setMessage(R.string.dialog_message_no_stories)
                        .setPositiveButton(R.string.dialog_action_ok) { dialog, _ ->
                            dialog.cancel()
                            finish()
                        }
                        .create()
                        .show()
                }
            },
            { error ->
                progressBar.visibility = View.GONE
                // A response body is parsed only for errors that are not connection, server or
                // timeout errors. Every other error is treated as offline and closes the screen. A
                // "login_required" message leads to restoreSessionOrLogin instead of a toast.
                if (error.networkResponse != null
                    && (error !is NoConnectionError)
                    && (error !is ServerError)
                    && error !is TimeoutError
                ) {
                    // The error body is expected to be JSON text; a non-JSON body is caught below
                    // and produces no toast.
                    try {
                        val errorDataString = String(error.networkResponse.data, Charsets.UTF_8)
                        val errorData = JSONObject(errorDataString)

                        if (errorData.has("message")
                            && (errorData.getString("message") == "login_required")
                        ) {
                            restoreSessionOrLogin()
                        } else {
                            ToastUtil.instance.showGenericError(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    ToastUtil.instance.showNoInternetToast(this)
                    finish()
                }
            }
        )

        // Both loaders queue their requests through the same NetworkManager instance for this
        // context.
        NetworkManager.getInstance(this).addToRequestQueue(request)
    }

    /**
     * id is used twice: it replaces "{id}" in ApiEndpoints.storiesUrl and it is the key looked up
     * under reels in the reply.
     */
    private fun loadStories() {
        var id = ""
        val itemId = highlightsId ?: storyId
        if (itemId == null) {
            ToastUtil.instance.showDeveloperError(this)
            finish()
        } else {
            id = itemId
        }

        // For example, an id of "123" replaces "{id}" in the URL with 123, and the reply is then
        // read at data.reels["123"].items.
        val url = ApiEndpoints.storiesUrl.replace("{id}", id)
        // 0 is the GET request method
        val request = ApiObjectRequest(
            0, url, JSONObject(), { response ->
                progressBar.visibility = View.GONE

                try {
                    // The reply has two status levels: an outer boolean status, then a string
                    // status inside data that must equal "ok".
                    val apiMetaData = response.getBoolean("status")
                    if (apiMetaData) {
                        val data = response.getJSONObject("data")
                        if (data.getString("status") == "ok") {
                            val reels = data.getJSONObject("reels").getJSONObject(id)
                            val itemsArray = reels.getJSONArray("items")

                            val size = itemsArray.length()
                            for (i in 0 until size) {
                                val jsonObject = itemsArray.getJSONObject(i)

                                val storyItem = StoryItem.parser.parseFromFeed(jsonObject)
                                if (storyItem.imageUrl != null) {
                                    items.add(storyItem)
                                } else {
                                    ServerLogger.instance.sendLog(
                                        this@StoryActivity,
                                        "story/highlight details, image null ",
                                        jsonObject.toString()
                                    )
                                }
                            }

                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        // An outer status of false finishes the screen. The empty check below then
                        // sees isFinishing and shows no dialog.
                        ToastUtil.instance.showDeveloperError(this)
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (items.isEmpty() && !isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_unavailable)
                        .setMessage(R.string.dialog_message_no_stories)
                        .setPositiveButton(R.string.dialog_action_ok) { dialog, _ ->
                            dialog.cancel()
                            finish()
                        }
                        .create()
                        .show()
                }
            }, { error ->
                progressBar.visibility = View.GONE

                // Unlike loadHighlights, the error body is not inspected here, so a login_required
                // reply shows only a generic toast.
                if (error.networkResponse != null
                    && error !is NoConnectionError
                    && error !is ServerError
                    && error !is TimeoutError
                ) {
                    ToastUtil.instance.showGenericError(this)
                } else {
                    ToastUtil.instance.showNoInternetToast(this)
                    finish()
                }
            }
        )

        NetworkManager.getInstance(this).addToRequestQueue(request)
    }

    /**
     * The load is asynchronous and replaces interstitialAd on success or clears it on failure. The
     * ad unit id comes from the ad_interstitial_story string resource.
     */
    private fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            getString(R.string.ad_interstitial_story),
            AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }
            }
        )
    }

    private fun requestStoragePermissions() {
        // From Android 10 the download folder needs no storage permission, and these are never
        // granted from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return downloadAllStories()
        // Only reached below Android 10; read and write storage are requested together, and
        // downloads start only if both are granted.
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues straight to the system prompt without showing a rationale of its
                    // own.
                    token?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // The !! treats a null report as impossible.
                    if (report!!.areAllPermissionsGranted()) {
                        downloadAllStories()
                    } else {
                        // A denial leads to showPermissionDialog, which either asks again or
                        // closes the screen.
                        showPermissionDialog()
                    }
                }
            })
            .withErrorListener {
                // Dexter errors are only logged, and no download starts.
                error -> Log.e("Dexter", "There was an error: $error")
            }
            .check()
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_permission)
            .setMessage(R.string.dialog_message_permission_required)
            .setPositiveButton(R.string.dialog_action_ok) { dialog, _ ->
                dialog.cancel()
                // Asking again can lead back to this dialog after another denial, and it repeats
                // until the user grants or cancels.
                requestStoragePermissions()
            }
            .setNegativeButton(R.string.dialog_action_cancel) { dialog, _ ->
                dialog.cancel()
                // Cancelling closes the whole story screen, not just the dialog.
                finish()
            }
            .show()
    }

    /**
     * Downloads every loaded item with a new Downloader each time. An exception for one item is
     * caught inside the loop, so the remaining items are still attempted.
     */
    private fun downloadAllStories() {
        items.forEach { storyItem ->
            try {
                val dataUrl: String
                val fileName: String

                // As in the click handler, video wins over image, and the file name is built for
                // the matching media type.
                if (storyItem.videoUrl != null) {
                    dataUrl = storyItem.videoUrl!!
                    // The username, or "instantdp" when it is null, is passed to IntentUtils to
                    // build the file name.
                    fileName = IntentUtils.instance.getVideoFileName(username ?: "instantdp")
                } else {
                    dataUrl = storyItem.imageUrl!!
                    fileName = IntentUtils.instance.getImageFileName(
                        username ?: "instantdp")
                }

                // The target folder comes from IntentUtils.getDownloadPath for this context.
                Downloader(this).download(dataUrl, IntentUtils.getDownloadPath(this), fileName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
