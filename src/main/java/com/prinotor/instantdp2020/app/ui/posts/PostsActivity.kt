/*
 * Shows one user's posts in a two-column grid and opens each post in a viewer that matches its
 * media type. onCreate reads the user from the intent and fetches the first page. The public flow
 * uses loadPosts and the "auth" flow uses loadAuthPosts. Both flows add parsed MediaPost rows to
 * posts, store the paging cursor in nextCursor and hasNextPage, and refresh the adapter. Scrolling
 * to the bottom loads the next page, and pull-to-refresh clears the list and starts over. The
 * swipe spinner also serves as the busy flag that blocks overlapping page loads. Taps and long
 * presses show interstitial ads along the way.
 */
package com.prinotor.instantdp2020.app.ui.posts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.JsonHelper
import app.common.AppLogger as Logger
import app.common.ThemeUtil
import app.common.ToastUtil
import listener.ItemClickListener
import app.feed.PostAdapter
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.instagram.ResultCallback
import app.model.MediaPost
import app.model.UserProfile
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity
import com.prinotor.instantdp2020.app.ui.multi_posts.MultiPostsActivity
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity
import network.ApiJsonRequest as ApiRequest
import network.NetworkManager
import network.NetworkUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Expects a "user" extra holding a UserProfile as JSON, plus an optional "auth" boolean. Without
 * the user extra, it shows a generic error and closes.
 */
class PostsActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var adView: AdView
    /**
     * Holds the last interstitial that loaded, or null after a failed load. Each
     * loadInterstitialAd call overwrites it once its callback fires.
     */
    var interstitialAd: InterstitialAd? = null

    lateinit var user: UserProfile
    /**
     * Comes from the "auth" extra and picks which endpoint and parser every page load uses.
     */
    var isAuth: Boolean = false
    /**
     * Holds the paging cursor from the last response: end_cursor in the public flow and
     * next_max_id in the auth flow. It is empty for the first page and after pull-to-refresh.
     */
    private var nextCursor = ""
    /**
     * Set from has_next_page or more_available. The scroll listener loads more only while this is
     * true, and loadAuthPosts appends the cursor only while it is true.
     */
    private var hasNextPage = false

    private lateinit var adapter: PostAdapter
    /**
     * Holds the grid rows: real posts mixed with placeholder rows from
     * MediaPost.parser.createDefault(). It is handed to the adapter in initViews, and every change
     * here is followed by notifyDataSetChanged.
     */
    var posts = ArrayList<MediaPost>()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Counts item taps and is read by onResume to decide when to load a fresh interstitial.
     */
    var postClickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posts)
        readUserFromIntent()
        // readUserFromIntent calls finish when the extra is missing. Without this return, the user
        // checks below would touch the uninitialized lateinit user and throw.
        if (isFinishing) return
        initViews()
        setupToolbar()
        setupListeners()
        initAds()

        // A blank pk cannot fill either URL template, so the screen closes. Only the public flow
        // also closes for private accounts.
        if (isAuth) {
            if (user.pk.isNotBlank()) loadAuthPosts() else finish()
        } else {
            if (!user.isPrivate && user.pk.isNotBlank()) loadPosts() else finish()
        }
    }

    private fun initAds() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    /**
     * Loads asynchronously. Until onAdLoaded runs, interstitialAd keeps whatever the previous load
     * left, which may be null.
     */
    private fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            getString(R.string.ad_interstitial_posts),
            AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads when the tap count is 0, 3, 6 and so on. The first resume after onCreate (count
        // 0) therefore starts a second load alongside the one in initAds.
        if (postClickCount % 3 == 0) {
            loadInterstitialAd()
        }
    }

    private fun readUserFromIntent() {
        // The presence check uses get, but the value is read with getString and parsed by Gson
        // into UserProfile.
        if (intent.extras?.get("user") != null) {
            user = Gson().fromJson(intent.extras!!.getString("user"), UserProfile::class.java)
            isAuth = intent.extras!!.getBoolean("auth", false)
            supportActionBar!!.title = user.username
        } else {
            ToastUtil.instance.showGenericError(this)
            finish()
        }
    }

    private fun setupToolbar() {
    }

    /**
     * Must run before setupListeners, which uses the lateinit recyclerView, swipeRefreshLayout and
     * adapter created here.
     */
    private fun initViews() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout = findViewById(R.id.swipeRefresh)
        ThemeUtil.instance.applyRefreshColors(swipeRefreshLayout)

        emptyView = findViewById(R.id.emptyView)
        errorView = findViewById(R.id.errorView)
        recyclerView = findViewById(R.id.pics_list)
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        adapter = PostAdapter(posts, this)
        recyclerView.adapter = adapter

        adView = findViewById(R.id.adView)
    }

    private fun setupListeners() {
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Requests the next page only while scrolling down at the bottom of the list, only
                // while the last response reported more pages, and not while a page is loading.
                if (dy > 0 && !recyclerView.canScrollVertically(130)) {
                    // Any exception from starting a load is caught and printed, so a scroll event
                    // never crashes the screen.
                    try {
                        println("loadMore!!!!")
                        if (hasNextPage && !swipeRefreshLayout.isRefreshing) {
                            if (isAuth) {
                                if (user.pk.isNotBlank()) loadAuthPosts()
                            } else {
                                if (!user.isPrivate && user.pk.isNotBlank()) loadPosts()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        // Clears the cursor and the rows first, so the reload fetches the first page again and the
        // grid empties at once. hasNextPage keeps its last value.
        swipeRefreshLayout.setOnRefreshListener {
            nextCursor = ""
            posts.clear()
            adapter.notifyDataSetChanged()
            if (isAuth) {
                if (user.pk.isNotBlank()) loadAuthPosts()
            } else {
                if (!user.isPrivate && user.pk.isNotBlank()) loadPosts()
            }
        }
        // Both handlers index posts by adapter position, so they depend on posts and the adapter
        // staying in sync.
        adapter.listener = object : ItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                try {
                    val post: MediaPost = posts[position]
                    // The ad is shown before the count changes and before the post opens. The new
                    // count then decides, in onResume, whether a fresh interstitial is loaded.
                    AdsConfig.instance.showInterstitial(interstitialAd, this@PostsActivity)
                    postClickCount++
                    openPost(post)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onItemLongClick(v: View, position: Int) {
                val post = posts[position]
                // The auth parser stores a single space when a post has no caption. That value
                // passes this check, so such posts still open the dialog.
                if (!(post.caption).isNullOrEmpty()) {
                    AlertDialog.Builder(this@PostsActivity)
                        .setTitle("Caption")
                        .setMessage(post.caption)
                        .setPositiveButton(R.string.button_copy) { dialog, which ->
                            dialog.dismiss()
                            val clipboard =
                                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip =
                                ClipData.newPlainText("caption", post.caption)
                            clipboard.setPrimaryClip(clip)
                            val str = getString(R.string.toast_message_content_copied)
                            Toast.makeText(this@PostsActivity, str, Toast.LENGTH_SHORT)
                                .show()

                            // Records the copy as a "profile" analytics event whose "action" is
                            // copy_caption.
                            val bundle = Bundle()
                            bundle.putString("action", "copy_caption")
                            firebaseAnalytics.logEvent("profile", bundle)

                            // The current interstitial is shown and then replaced right away by a
                            // new load.
                            AdsConfig.instance.showInterstitial(interstitialAd, this@PostsActivity)
                            loadInterstitialAd()
                        }
                        .show()
                }
            }
        }
    }

    /**
     * Picks the target screen from mediaType: "sidecar", "video", or anything else treated as an
     * image. A null post does nothing.
     */
    private fun openPost(post: MediaPost?) {
        if (post != null) {
            var intent: Intent? = null
            if (post.mediaType == "sidecar") {
                // Passes the children as their string form, or null when there are none;
                // MultiPostsActivity receives it as "carousel".
                val carousel = (if (post.children != null) {
                    post.children.toString()
                } else {
                    null
                })
                intent = Intent(this, MultiPostsActivity::class.java)
                intent.putExtra("code", post.shortcode)
                intent.putExtra("user", JsonHelper.instance.toJson(this@PostsActivity.user))
                intent.putExtra("carousel", carousel)
            } else if (post.mediaType == "video") {
                // The post's ownerId is sent to the player as "media_link", next to the video URL.
                val mediaLink = post.ownerId
                val videoUrl = post.videoUrl
                // With neither value present, the URL is fetched by shortcode. intent stays null
                // here, so the final startActivity is skipped and the callback opens the player
                // instead.
                if (mediaLink.isNullOrEmpty() && videoUrl.isNullOrEmpty()) {
                    if (post.shortcode != null) {
                        // The spinner shows progress while the fetch runs. It also blocks scroll
                        // paging until a callback turns it off.
                        swipeRefreshLayout.isRefreshing = true
                        ToastUtil.instance.showText(this, "Fetching video ...")
                        fetchVideoUrl(post.shortcode!!, object : ResultCallback {
                            override fun onResult(url: String) {
                                swipeRefreshLayout.isRefreshing = false
                                val intent =
                                    Intent(this@PostsActivity, VideoPlayerActivity::class.java)
                                intent.putExtra("media_link", mediaLink)
                                intent.putExtra("video_url", url)
                                intent.putExtra("username", this@PostsActivity.user.username)
                                startActivity(intent)
                            }

                            // fetchVideoUrl calls onFinished only on failure paths, so this branch
                            // reports an error.
                            override fun onFinished() {
                                swipeRefreshLayout.isRefreshing = false
                                ToastUtil.instance.showGenericError(this@PostsActivity)
                            }
                        })
                    } else {
                        ToastUtil.instance.showGenericError(this@PostsActivity)
                    }
                } else {
                    intent = Intent(this@PostsActivity, VideoPlayerActivity::class.java)
                    intent.putExtra("media_link", mediaLink)
                    intent.putExtra("video_url", videoUrl)
                    intent.putExtra("username", this@PostsActivity.user.username)
                }
            } else {
                // Covers "image" and any unrecognised mediaType by showing displayUrl full screen.
                intent = Intent(this@PostsActivity, FullImageActivity::class.java)
                intent.putExtra("image", post.displayUrl)
                intent.putExtra("username", this@PostsActivity.user.username)
            }
            // Null only when the video URL is being fetched asynchronously, or when the shortcode
            // was missing.
            if (intent != null) startActivity(intent)
        }
    }

    /**
     * Replaces {code} in the post JSON URL template and reads graphql.shortcode_media.video_url
     * from the reply. Either onResult or onFinished is called.
     */
    private fun fetchVideoUrl(code: String, listener: ResultCallback) {
        val url = InstagramUrls.instance.getPostJsonUrl().replace("{code}", code)
        val request = ApiRequest(
            Request.Method.GET, url, null,
            Response.Listener { obj ->
                try {
                    val videoUrl = obj
                        .getJSONObject("graphql")
                        .getJSONObject("shortcode_media")
                        .getString("video_url")
                    listener.onResult(videoUrl)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onFinished()
                }
            }, Response.ErrorListener { listener.onFinished() })

        if (NetworkUtils.isNetworkAvailable(this)) {
            val networkManager = NetworkManager.getInstance(this)
            networkManager.addToRequestQueue(request)
        } else {
            listener.onFinished()
        }
    }

    /**
     * Fills the {id} and {max_id} placeholders. For example, pk "123" with nextCursor "" requests
     * the first page, and each later call passes the end_cursor saved from the previous response.
     */
    private fun loadPosts() {
        val url = InstagramUrls.instance.getMediaPageUrl()
            .replace("{id}", user.pk)
            .replace("{max_id}", nextCursor)
        val request = ApiRequest(
            Request.Method.GET, url, null,
            { obj ->
                swipeRefreshLayout.isRefreshing = false
                try {
                    // A status other than "ok" adds nothing but still updates the empty view and
                    // the adapter.
                    if (obj.getString("status") == "ok") {
                        val userJson = obj
                            .getJSONObject("data")
                            .getJSONObject("user")
                            .getJSONObject("edge_owner_to_timeline_media")
                        hasNextPage = userJson
                            .getJSONObject("page_info")
                            .getBoolean("has_next_page")
                        nextCursor =
                            userJson.getJSONObject("page_info").getString("end_cursor")
                        val postsJson = userJson.getJSONArray("edges")
                        for (idx in 0 until postsJson.length()) {
                            val post = postsJson.getJSONObject(idx).getJSONObject("node")
                            val me = MediaPost.parser.parse(post)
                            me.username = user.username
                            posts.add(me)
                            // Inserts a placeholder row after every Nth item, counted within this
                            // page. For example, with N = 4 and 10 edges, placeholders follow the
                            // items at idx 4 and 8. The count restarts at 0 on each page.
                            if (AdsConfig.instance.isAdsEnabled() && idx > 0 && idx % AdsConfig.instance.getBannerAdCount() == 0) {
                                posts.add(MediaPost.parser.createDefault())
                                Logger.instance.logWithTag("Posts", "add native ad")
                            }
                        }
                    }
                    // The empty view is only ever shown here, never hidden again, so it stays
                    // visible after a later successful load.
                    if (posts.size == 0) {
                        emptyView.visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    errorView.visibility = View.VISIBLE
                }
            }, {
                try {
                    swipeRefreshLayout.isRefreshing = false
                    errorView.visibility = View.VISIBLE
                    // Reading networkResponse throws when the error carries no response. The catch
                    // below then shows the generic error_occurred toast instead.
                    Logger.instance.logWithTag("Posts", it.networkResponse.data.toString())
                    // HTTP 429 gets its own toast on top of the error view.
                    if (it.networkResponse.statusCode == 429) {
                        Toast.makeText(this, R.string.toast_message_429, Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            })

        // The spinner is turned on only when the request is actually queued. Offline, the error
        // view appears and no request is made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorView.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = true
            val networkManager = NetworkManager.getInstance(this)
            networkManager.addToRequestQueue(request)
        } else {
            swipeRefreshLayout.isRefreshing = false
            errorView.visibility = View.VISIBLE
        }
    }

    /**
     * Loads the feed endpoint through DeviceHeaderRequest. The items JSON is mapped by hand rather
     * than through MediaPost.parser.
     */
    private fun loadAuthPosts() {
        swipeRefreshLayout.isRefreshing = true
        var url = InstagramUrls.instance.getUserFeedUrl().replace("{id}", user.pk)
        // For example, after a reply with more_available true and next_max_id "abc", the next URL
        // ends in "?max_id=abc". The cursor is appended only while hasNextPage is true.
        if (hasNextPage) {
            url += "?max_id=" + nextCursor
        }
        Logger.instance.logDebug("-----------Posts with auth!-----------")
        Logger.instance.logDebug("outgoing url-->$url")

        val request = DeviceHeaderRequest(this, url, { response ->
            Logger.instance.logWithTag("Posts with Auth", "Response received!!")
            swipeRefreshLayout.isRefreshing = false
            try {
                val json = JSONObject(response)
                if (json.getString("status") == "ok") {
                    // next_max_id is read only when more pages exist, so nextCursor keeps its old
                    // value on the last page.
                    hasNextPage = json.getBoolean("more_available")
                    if (hasNextPage) nextCursor =
                        json.getString("next_max_id")

                    val postsJson = json.getJSONArray("items")
                    for (idx in 0 until postsJson.length()) {
                        val postJson = postsJson.getJSONObject(idx)
                        val post = MediaPost()
                        post.id = postJson.getString("id")
                        post.username = user.username
                        // A missing or null caption object throws, and the caption becomes a
                        // single space.
                        try {
                            post.caption = postJson.getJSONObject("caption").getString("text")
                        } catch (e: Exception) {
                            post.caption = " "
                        }

                        val mediaType = postJson.getInt("media_type")
                        Logger.instance.logDebug("$mediaType<-----media type")
                        // media_type 1, 2 and 8 map to "image", "video" and "sidecar", the values
                        // openPost switches on. Every branch takes the thumbnail from the first
                        // image_versions2 candidate.
                        if (mediaType == 1) { //image
                            post.mediaType = "image"
                            post.displayUrl =
                                postJson.getJSONObject("image_versions2")
                                    .getJSONArray("candidates")
                                    .getJSONObject(0).getString("url")
                            posts.add(post)
                        } else if (mediaType == 2) { //video
                            // A video missing its image candidates or video_versions is dropped
                            // from the list, and the rest of the page still loads.
                            try {
                                post.mediaType = "video"
                                post.displayUrl =
                                    postJson.getJSONObject("image_versions2")
                                        .getJSONArray("candidates")
                                        .getJSONObject(0).getString("url")
                                post.videoUrl =
                                    postJson.getJSONArray("video_versions")
                                        .getJSONObject(0)
                                        .getString("url")
                                posts.add(post)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (mediaType == 8) { //carousel
                            post.mediaType = "sidecar"
                            try {
                                // The carousel stores the raw carousel_media array as children and
                                // uses the first child's image as its thumbnail. An empty carousel
                                // is skipped.
                                if (postJson.getJSONArray("carousel_media").length() > 0) {
                                    post.children =
                                        postJson.getJSONArray("carousel_media")
                                    post.displayUrl =
                                        postJson.getJSONArray("carousel_media")
                                            .getJSONObject(0)
                                            .getJSONObject("image_versions2")
                                            .getJSONArray("candidates")
                                            .getJSONObject(0).getString("url")
                                    posts.add(post)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // Items of other types are given this id but never added to posts.
                            post.id = "idk"
                        }
                        // idx counts every raw item, including dropped ones. Placeholders
                        // therefore follow item positions in the response, not the number of posts
                        // added.
                        if (AdsConfig.instance.isAdsEnabled() && idx > 0 && idx % AdsConfig.instance.getBannerAdCount() == 0) {
                            posts.add(MediaPost.parser.createDefault())
                            Logger.instance.logWithTag("Posts", "add native ad")
                        }
                    }
                }
                if (posts.size == 0) {
                    emptyView.visibility = View.VISIBLE
                }
                Logger.instance.logWithTag("Posts with Auth", "OK!")
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger.instance.logWithTag("Posts with Auth", "Exception!")
                Logger.instance.logWithTag("Posts with Auth", e.toString())
                errorView.visibility = View.VISIBLE
            }
            // Runs outside the try, so the grid redraws even after a parsing error.
            adapter.notifyDataSetChanged()
        }, { error ->
            Logger.instance.logWithTag("Posts with Auth", "Failed!")
            Logger.instance.logWithTag("Posts with Auth", error.toString())
            errorView.visibility = View.VISIBLE
            swipeRefreshLayout.isRefreshing = false

            try {
                // The error body is decoded as JSON. A missing networkResponse or a non-JSON body
                // throws and falls to the generic error below.
                val errorString = String(error.networkResponse.data)
                val jsonError = JSONObject(errorString)
                // Only a "login_required" message goes to restoreSessionOrLogin. Every other error shows
                // the generic message.
                if (jsonError.has("message") && jsonError.getString("message") == "login_required") {
                    restoreSessionOrLogin()
                } else {
                    ToastUtil.instance.showGenericError(this)
                }
            } catch (e: Exception) {
                ToastUtil.instance.showGenericError(this)
            }
        })

        // Same gate as loadPosts. The spinner was already set at the top of this method, and the
        // offline branch turns it back off.
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorView.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = true
            val networkManager = NetworkManager.getInstance(this)
            networkManager.addToRequestQueue(request)
        } else {
            swipeRefreshLayout.isRefreshing = false
            errorView.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow enabled in initViews closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
