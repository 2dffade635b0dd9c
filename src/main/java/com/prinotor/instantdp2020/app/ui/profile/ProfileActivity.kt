/*
 * Shows one profile, starting from the UserProfile passed as Gson JSON in the "user" extra and
 * then refreshing it from the network. onCreate shows the passed data at once, then checks on the
 * IO dispatcher whether an account is active. refresh picks Instagram's user info when signed in
 * with a known pk, else the app's backend, whose reply may chain into the user-info request. Each
 * successful load replaces user, calls show and then loadMedia, which fetches highlights and
 * stories unless the profile is hidden. Tapping the picture may pass through an options sheet and
 * an interstitial before the full image opens.
 */
package com.prinotor.instantdp2020.app.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.BillingPlans
import app.common.JsonHelper
import app.common.SecurePrefs
import app.common.ToastUtil
import app.config.ApiEndpoints
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.instagram.LoginErrorHandler
import app.model.FriendshipStatus
import app.model.HighlightItem
import app.model.UserProfile
import app.velnodor.ui.DpOptionsDialog
import app.velnodor.ui.MediaAdapter
import app.velnodor.ui.MediaPagerAdapter
import com.android.volley.Request
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity
import com.prinotor.instantdp2020.app.ui.posts.PostsActivity
import com.prinotor.instantdp2020.app.ui.premium.PremiumActivity
import com.prinotor.instantdp2020.app.ui.stories.StoryActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity
import com.selsaro.velnodor.R
import feed.model.Favourite
import feed.model.SearchItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.ItemClickListener
import network.ApiJsonRequest
import network.NetworkManager
import network.NetworkUtils
import org.json.JSONObject

/**
 * A user's profile, from the "user" extra (Gson JSON of UserProfile) and then refreshed: from
 * Instagram's user info with a signed-in account, else from the app's backend. It shows the
 * picture (in full through the options sheet), names, biography, private and verified marks, and
 * offers the posts, the story, the highlights and favouriting, unless the account is private to
 * the viewer. Each profile opened goes into the search history.
 */
class ProfileActivity : BaseActivity() {
    lateinit var user: UserProfile
    lateinit var database: InstantRoomDatabase
    /**
     * Written on the IO dispatcher in onCreate before refresh runs; until then the posts button
     * passes false as "auth".
     */
    private var signedIn = false
    /**
     * Filled from hd_profile_pic_url_info or from the backend's picture; showFullPicture falls
     * back to profilePicUrl while it is null.
     */
    private var hdPicUrl: String? = null
    /**
     * show runs again after each load, so this flag limits each opening of the profile to one
     * search-history visit, not one per load.
     */
    private var recorded = false
    /**
     * Shared with highlightsAdapter and refilled in place by loadMedia.
     */
    val highlights = ArrayList<HighlightItem>()
    private lateinit var highlightsAdapter: MediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val json = intent.getStringExtra("user")
        // Without the extra there is nothing to show, so the screen closes before user, a
        // lateinit, is ever read.
        if (json == null) {
            ToastUtil.instance.showGenericError(this)
            finish()
            return
        }
        user = Gson().fromJson(json, UserProfile::class.java)
        database = InstantRoomDatabase.getDatabase(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initViews()
        // The passed data is shown before any network reply, so the screen is filled even offline.
        show()
        AdsConfig.instance.loadBanner(findViewById<AdView>(R.id.adView))
        lifecycleScope.launch(Dispatchers.IO) {
            // The database read stays off the main thread; refresh touches views, so it runs back
            // on Main.
            signedIn = database.igAccountDao.active.isNotEmpty()
            lifecycleScope.launch(Dispatchers.Main) { refresh() }
        }
    }

    private fun initViews() {
        highlightsAdapter = MediaAdapter(highlights, this)
        highlightsAdapter.setListener(object : ItemClickListener {
            // Highlight taps pass the highlight id under "highlights_id", while the stories button
            // passes the user pk under "story_id"; both reach StoryActivity through openStory.
            override fun onItemClick(view: View, position: Int) =
                openStory("highlights_id", highlights[position].highlightId)
        })
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ProfileActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = highlightsAdapter
        }
        findViewById<View>(R.id.imageView).setOnClickListener { openPicture() }
        findViewById<View>(R.id.button_posts).setOnClickListener {
            // user is serialized at tap time, so once a load has finished the posts screen gets
            // the refreshed profile, with signedIn as "auth".
            startActivity(Intent(this, PostsActivity::class.java)
                .putExtra("user", JsonHelper.instance.toJson(user)).putExtra("auth", signedIn))
        }
        findViewById<View>(R.id.button_stories).setOnClickListener { openStory("story_id", user.pk) }
        findViewById<View>(R.id.button_favourite).setOnClickListener { toggleFavourite() }
    }

    /** Private to the viewer: a private account that the signed-in account does not follow. */
    private fun hidden() = user.isPrivate && user.friendship?.isFollowing != true

    private fun show() {
        supportActionBar?.title = user.username
        Glide.with(this).load(user.profilePicUrl).circleCrop().placeholder(R.drawable.placeholder)
            .into(findViewById<ImageView>(R.id.imageView))
        findViewById<TextView>(R.id.tv_full_name).text = user.fullName
        findViewById<TextView>(R.id.tv_username).text = "@" + user.username
        findViewById<TextView>(R.id.tv_biography).text = user.biography
        findViewById<View>(R.id.iv_verified).visibility = if (user.isVerified) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_private).visibility = if (user.isPrivate) View.VISIBLE else View.GONE
        // Both lines follow hidden(). For example, isPrivate true with friendship null counts as
        // hidden, since null is not true, so media hides and the notice shows until a user-info
        // reply reports isFollowing true.
        findViewById<View>(R.id.layout_media).visibility = if (hidden()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_private_hidden).visibility = if (hidden()) View.VISIBLE else View.GONE
        // A profile passed by name only has an empty pk, so recording waits until a backend reply
        // supplies one.
        if (user.pk.isNotEmpty() && !recorded) {
            recorded = true
            val item = SearchItem(user.pk, user.username, user.profilePicUrl)
            lifecycleScope.launch(Dispatchers.IO) {
                // SearchDao.insert moves the row to the top and raises its visit count. The
                // favourite count is read in the same coroutine to set the button label.
                database.searchDao.insert(item)
                showFavourite(database.favouriteDao.countByPk(item.pk) > 0)
            }
        }
    }

    private fun refresh() {
        // Offline, only a toast appears and the passed data stays. Signed in with a pk goes to
        // Instagram directly; otherwise the backend is asked first.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.instance.showNoInternetToast(this)
        } else if (signedIn && user.pk.isNotEmpty()) {
            requestUserInfo()
        } else {
            requestBackendProfile()
        }
    }

    /** Instagram's user info: the profile, its HD picture, and whether the signed-in account follows it. */
    private fun requestUserInfo() {
        val url = InstagramUrls.instance.userInfoUrl.replace("{id}", user.pk)
        NetworkManager.getInstance(this).addToRequestQueue(DeviceHeaderRequest(this, url, { response ->
            if (isFinishing) return@DeviceHeaderRequest
            val json = JSONObject(response).getJSONObject("user")
            val fresh = UserProfile.parser.parseByPk(json)
            // friendship_status is optional and is not set here when absent; hidden() then treats
            // a private account as not followed.
            json.optJSONObject("friendship_status")?.let { fresh.friendship = FriendshipStatus.parser.parse(it) }
            // hdPicUrl is null only when hd_profile_pic_url_info is absent, which makes
            // showFullPicture fall back to profilePicUrl.
            hdPicUrl = json.optJSONObject("hd_profile_pic_url_info")?.optString("url")
            // Replacing user before show() means show, loadMedia and hidden() all read the fresh
            // data.
            user = fresh
            show()
            loadMedia()
        }, LoginErrorHandler(this, null)))
    }

    /** The app's backend: the public profile by its id, or by its name while the id is unknown. */
    private fun requestBackendProfile() {
        // While the pk is empty, the user name fills the {id} slot. For example, a profile opened
        // by the name "abc" requests the template with {id} replaced by "abc".
        val url = ApiEndpoints.profileUrl.replace("{id}", user.pk.ifEmpty { user.username })
        NetworkManager.getInstance(this).addToRequestQueue(ApiJsonRequest(Request.Method.GET, url, null, { response ->
            if (isFinishing) return@ApiJsonRequest
            val json = response.optJSONObject("data")?.optJSONObject("user")
            // A false status and a missing data.user both count as not found, and the passed data
            // stays on screen.
            if (!response.optBoolean("status") || json == null) {
                Toast.makeText(this, R.string.toast_user_not_found, Toast.LENGTH_SHORT).show()
            } else {
                // parseById takes the HD picture as the profile picture
                user = UserProfile.parser.parseById(json)
                // The backend picture doubles as the HD one, so the full-image view has it even if
                // no user-info reply follows.
                hdPicUrl = user.profilePicUrl
                // When signed in, this reply has supplied the pk that requestUserInfo needs, so
                // the user-info reply does show and loadMedia instead.
                if (signedIn) requestUserInfo() else {
                    show()
                    loadMedia()
                }
            }
        }, { ToastUtil.instance.showGenericError(this) }))
    }

    /** The highlights row and the story grid, from the backend (public accounts only). */
    private fun loadMedia() {
        // No request is made for a profile that is private to the viewer.
        if (hidden()) return
        backend(ApiEndpoints.highlightsUrl) { data ->
            val tray = data.getJSONArray("tray")
            highlights.clear()
            for (i in 0 until tray.length()) highlights.add(HighlightItem.parser.parse(tray.getJSONObject(i)))
            highlightsAdapter.notifyDataSetChanged()
        }
        backend(ApiEndpoints.storiesUrl) { data ->
            val items = data.getJSONObject("reels").getJSONObject(user.pk).getJSONArray("items")
            findViewById<ViewPager2>(R.id.viewPager).adapter =
                MediaPagerAdapter(arrayListOf(items.toString()), this, 1, user.username)
        }
    }

    private fun backend(template: String, onData: (JSONObject) -> Unit) {
        // Each template takes the pk in place of {id}. Replies without a data object are dropped,
        // as are replies arriving once the activity is finishing; errors are only printed.
        val url = template.replace("{id}", user.pk)
        NetworkManager.getInstance(this).addToRequestQueue(ApiJsonRequest(Request.Method.GET, url, null, { response ->
            response.optJSONObject("data")?.let { if (!isFinishing) onData(it) }
        }, { error -> error.printStackTrace() }))
    }

    private fun openStory(key: String, id: String?) {
        startActivity(Intent(this, StoryActivity::class.java).putExtra(key, id).putExtra("username", user.username))
    }

    /** The picture in full; with ads on, the options sheet comes first. */
    private fun openPicture() {
        // With ads off, the picture opens straight away and no sheet is shown.
        if (!AdsConfig.instance.isAdsEnabled) return showFullPicture()
        DpOptionsDialog.factory.create(object : DpOptionsDialog.DpOptionsCallback {
            override fun onContinue() = showFullPicture()
            // Closing the sheet leaves the profile as it was.
            override fun onClose() {}
            override fun onGoPro() = startActivity(Intent(this@ProfileActivity, PremiumActivity::class.java))
            override fun onLogin() = startActivity(Intent(this@ProfileActivity, InstagramLoginActivity::class.java))
            override fun onWatchAd() = watchAd()
        }).show(supportFragmentManager, "dp_options")
    }

    private fun watchAd() {
        // Both outcomes of the load end in showFullPicture; a loaded ad is shown first.
        InterstitialAd.load(this, getString(R.string.ad_interstitial_profile), AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    ad.show(this@ProfileActivity)
                    showFullPicture()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // No ad to watch: the picture is not held back for that.
                    Toast.makeText(this@ProfileActivity, R.string.toast_no_ad_available, Toast.LENGTH_SHORT).show()
                    showFullPicture()
                }
            })
    }

    private fun showFullPicture() {
        // hdPicUrl is preferred; profilePicUrl is used while no load has set it.
        startActivity(Intent(this, FullImageActivity::class.java)
            .putExtra("image", hdPicUrl ?: user.profilePicUrl).putExtra("username", user.username))
    }

    /** Adds or removes the user from the favourites, within the plan's number of favourites. */
    private fun toggleFavourite() {
        // Favourites are keyed by pk, so a profile known only by name cannot be favourited yet.
        if (user.pk.isEmpty()) return
        val plan = SecurePrefs.instance.getEncryptedPrefs(this).getString("current_plan", "free")
        // The limit is looked up by the plan name stored in the encrypted prefs, "free" when
        // unset. A plan missing from planDownloads gives 0, so every add is refused, since 0 >= 0.
        val limit = BillingPlans.planDownloads[plan] ?: 0
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = database.favouriteDao
            val message = when {
                // An existing favourite can be removed even when the count is at or above the
                // limit, because this branch is checked first.
                dao.countByPk(user.pk) > 0 -> { dao.deleteByPk(user.pk); getString(R.string.toast_favourite_removed) }
                // All stored favourites count toward the limit: for example, with a limit of 10
                // and 10 stored, the eleventh is refused.
                dao.all.size >= limit -> String.format(getString(R.string.toast_favourites_limit_reached), limit)
                else -> { dao.insert(Favourite(user)); getString(R.string.toast_favourite_added) }
            }
            // The label is read back from the table after the change rather than inferred from the
            // branch taken.
            showFavourite(dao.countByPk(user.pk) > 0)
            lifecycleScope.launch(Dispatchers.Main) {
                Toast.makeText(this@ProfileActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * It switches to Main itself, so the IO coroutines in show and toggleFavourite can call it.
     */
    private fun showFavourite(favourite: Boolean) = lifecycleScope.launch(Dispatchers.Main) {
        findViewById<Button>(R.id.button_favourite).setText(if (favourite) R.string.button_unfavourite else R.string.button_favourite)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes this screen rather than opening a parent.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
