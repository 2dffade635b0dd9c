/*
 * Shows counts of mutuals, fans, non-followers and recent unfollowers for the active account, and
 * opens the matching list when a card is tapped. On start, loadSavedData reads the lists from the
 * Room database on an IO coroutine. If nothing is stored it starts a network fetch; otherwise it
 * shows the counts. A fetch pages through followings first, then followers: each response callback
 * requests the next page until next_max_id is null, merging every user into allUsers by pk. After
 * the last follower page, saveData replaces the stored rows, reloads the lists and redraws the
 * counts, while errors or a missing network stop the spinner and offer the refresh button.
 */
package com.prinotor.instantdp2020.app.ui.insights

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.AppLogger as Logger
import app.common.PrefsHelper
import app.common.ToastUtil
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.model.UserProfile
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import feed.model.IGAccount
import feed.model.InsightUser
import network.NetworkManager
import network.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class InsightsActivity : BaseActivity() {
    /**
     * Merged result of one fetch. A user is added only when no entry with the same pk exists yet,
     * so each pk appears once. Filled only by the two fetch callbacks, passed to
     * fanDao.replaceAll, and cleared on refresh.
     */
    val allUsers = ArrayList<InsightUser>()
    /**
     * These six lists hold what was last read from the database for the active account.
     * loadSavedData clears and refills them; followers and followings also decide whether a fetch
     * is needed.
     */
    val followings = ArrayList<InsightUser>()
    val followers = ArrayList<InsightUser>()
    val mutuals = ArrayList<InsightUser>()
    val fans = ArrayList<InsightUser>()
    val nonFollowers = ArrayList<InsightUser>()
    val unfollowers = ArrayList<InsightUser>()
    lateinit var database: InstantRoomDatabase
    var activeAccount: IGAccount? = null


    /**
     * Paging cursors, substituted for {nextMaxId} in the URLs. They are empty for the first page
     * and then take each response's next_max_id.
     */
    private var nextMaxIdFollowings = ""
    private var nextMaxIdFollowers = ""
    /**
     * True while the last page read carried a next_max_id, which makes the callback chain another
     * request.
     */
    private var hasMoreFollowings = false
    private var hasMoreFollowers = false


    /**
     * Substituted for {id} in both URLs; stays an empty string when the preference is unset.
     */
    private var userId = ""

    lateinit var progressBar: ProgressBar
    lateinit var cardsView: View
    lateinit var mutualTv: TextView
    lateinit var fansTv: TextView
    lateinit var nonFollowersTv: TextView
    lateinit var unfollowersTv: TextView
    lateinit var refreshButton: Button
    lateinit var adView: AdView

    /**
     * The last loaded interstitial, or null until one loads or after a load fails.
     */
    var interstitialAd: InterstitialAd? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insights)
        userId = PrefsHelper.instance.getString("DS_USER_ID", "") ?: ""
        database = InstantRoomDatabase.getInstance(this)

        bindViews()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // loadSavedData needs the database and the bound views, so it runs only after both are
        // set.
        loadSavedData()
        setRefreshListener()

        val firebaseBundle = Bundle()
        firebaseBundle.putString("loaded", "insights")
        firebaseAnalytics.logEvent("tools", firebaseBundle)

        requestInterstitialAd()

        AdsConfig.instance.loadBanner(adView)
    }

    fun bindViews() {
        progressBar = findViewById(R.id.progressBar)
        // The spinner shows and the cards stay hidden until updateCounts or stopFetch changes
        // them.
        progressBar.visibility = View.VISIBLE
        cardsView = findViewById(R.id.cards_view)
        cardsView.visibility = View.INVISIBLE

        mutualTv = findViewById(R.id.mutual_tv)
        fansTv = findViewById(R.id.fans_tv)
        nonFollowersTv = findViewById(R.id.non_followers_tv)
        unfollowersTv = findViewById(R.id.unfollowers_tv)
        refreshButton = findViewById(R.id.button_refresh)
        adView = findViewById(R.id.adView)
    }

    fun setRefreshListener() {
        refreshButton.setOnClickListener {
            // Each refresh is a whole new fetch: from the first page, with no flags kept.
            nextMaxIdFollowings = ""
            nextMaxIdFollowers = ""
            allUsers.clear()
            // Followings are fetched first; their last page hands over to loadFollowers.
            loadFollowings()
        }
    }

    fun requestInterstitialAd() {
        loadInterstitialAd()
    }

    private fun loadInterstitialAd() {
        InterstitialAd.load(this,
            getString(R.string.ad_interstitial_profile),
            AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    interstitialAd = interstitial
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    private fun loadSavedData() {
        // Room queries run on the IO dispatcher, and every UI change is posted back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val instantDpAccounts = database.igAccountDao.active
            Logger.instance.logDebug("Active account: $instantDpAccounts")
            if (instantDpAccounts.isNotEmpty()) {
                // Only the first active account is used.
                activeAccount = instantDpAccounts[0]
                //Clear before adding
                unfollowers.clear()
                followers.clear()
                followings.clear()
                nonFollowers.clear()
                fans.clear()
                mutuals.clear()
                val fanDao = database.fanDao
                followers.addAll(fanDao.getFollowers(activeAccount!!.id))
                followings.addAll(fanDao.getFollowing(activeAccount!!.id))
                nonFollowers.addAll(fanDao.getNonFollowers(activeAccount!!.id))
                fans.addAll(fanDao.getFans(activeAccount!!.id))
                mutuals.addAll(fanDao.getMutuals(activeAccount!!.id))
                // Unfollowers are pks found among "old" followers but not among "new" ones. For
                // example, old {1,2,3} and new {2,3,4} leave {1}, and the rows for those ids are
                // then read back.
                val oldFollowers = fanDao.getFollowers(activeAccount!!.id, "old")
                val newFollowers = fanDao.getFollowers(activeAccount!!.id, "new")
                val oldFollowersIds = ArrayList<String>()
                val newFollowersIds = ArrayList<String>()
                for (user in oldFollowers) {
                    oldFollowersIds.add(user.pk)
                }
                for (user in newFollowers) {
                    newFollowersIds.add(user.pk)
                }
                oldFollowersIds.removeAll(newFollowersIds)
                unfollowers.addAll(fanDao.getUsersByIds(activeAccount!!.id, oldFollowersIds))
                lifecycleScope.launch(Dispatchers.Main) {
                    // With no stored followers and no followings, a fetch starts at once;
                    // otherwise the stored counts are shown along with the refresh button.
                    if (followers.size == 0 && followings.size == 0) {
                        loadFollowings()
                    } else {
                        updateCounts()
                        refreshButton.visibility = View.VISIBLE
                    }
                }
            } else {
                // Without an active account the screen closes.
                lifecycleScope.launch(Dispatchers.Main) { finish() }
            }
        }
    }

    fun loadFollowers() {
        Logger.instance.logWithTag("Insights", "Load Followers")
        // On the first page the cursor is empty, so {nextMaxId} becomes an empty string.
        val url = InstagramUrls.instance.getFollowersUrl()
            .replace("{id}", userId).replace("{nextMaxId}", nextMaxIdFollowers)

        val request = DeviceHeaderRequest(
            this,
            url,
            { this.onFollowersFetched(it) },
            { this.onFollowersError(it) })
        // When no network is available, nothing is queued; the spinner stops with a message.
        if (NetworkUtils.isNetworkAvailable(this)) {
            NetworkManager.getInstance(this).addToRequestQueue(request)
        } else {
            showOffline()
        }
    }

    private fun onFollowersFetched(response: String) {
        Logger.instance.logWithTag("Insights Followers", "Response OK")
        Logger.instance.logWithTag("Insights Followers", response)
        try {
            val jsonObject = JSONObject(response)

            if (jsonObject.getString("status") == "ok") {
                // A null next_max_id marks the last page; any other value is kept as the cursor
                // for the next request.
                if (jsonObject.isNull("next_max_id")) {
                    hasMoreFollowers = false
                } else {
                    hasMoreFollowers = true
                    nextMaxIdFollowers = jsonObject["next_max_id"].toString()
                }

                val users = jsonObject.getJSONArray("users")
                for (i in 0 until users.length()) {
                    val userObj = users.getJSONObject(i)
                    val userData = UserProfile.parser.parseByPk(userObj)
                    val userPk = userData.pk
                    // A linear scan collects every index in allUsers with this pk. With 200 users
                    // on a page and 1,000 already merged, that is 200,000 comparisons per page.
                    val matches: ArrayList<Int> = ArrayList()
                    var mIndex = 0
                    for (mUser in allUsers) {
                        if (mUser.pk == userPk) {
                            matches.add(mIndex)
                        }
                        mIndex++
                    }

                    // An unseen pk becomes a new entry tagged "new", with its two booleans the
                    // reverse of those onFollowingsFetched passes. A pk already seen gets follower
                    // set on every matching entry instead.
                    if (matches.isEmpty()) {
                        val follower = userData.username
                        allUsers.add(
                            InsightUser(
                                0,
                                activeAccount!!.id,
                                userPk,
                                follower,
                                userData.profilePicUrl,
                                false, true, "new"
                            )
                        )
                    } else {
                        matches.forEach { index ->
                            allUsers[index].follower = true
                        }
                    }
                }
            } else return failFetch()
        } catch (ex: JSONException) {
            Logger.instance.logWithTag("Insights Followers", "Response EXCEPTION")
            ex.printStackTrace()
            return failFetch()
        }
        Logger.instance.logWithTag("Insights Followers", "ALL OK!")

        // Paging is chained through callbacks: each page requests the next, and nothing is saved
        // until the last followers page is in.
        if (hasMoreFollowers) {
            loadFollowers()
        } else {
            saveData()
        }
    }

    private fun onFollowersError(error: VolleyError) {
        // stopFetch runs first, so the spinner stops whatever the body holds.
        stopFetch()
        try {
            // Any exception while reading or parsing the body lands in the catch and shows the
            // generic error. This includes a missing network response, as on a timeout.
            val str = String(error.networkResponse.data, Charsets.UTF_8)
            val jsonObject = JSONObject(str)
            if (jsonObject.has("message")) {
                // Only a "login_required" message takes the restoreSessionOrLogin path. Any other message,
                // or a body that isn't JSON, shows the generic error.
                if (jsonObject.getString("message") == "login_required") {
                    restoreSessionOrLogin()
                } else
                    ToastUtil.instance.showGenericError(this)
            } else {
                ToastUtil.instance.showGenericError(this)
            }
        } catch (e: Exception) {
            ToastUtil.instance.showGenericError(this)
        }
    }

    private fun loadFollowings() {
        progressBar.visibility = View.VISIBLE
        // Clears the database-backed lists, not allUsers. This also runs again for every further
        // followings page.
        followings.clear()
        followers.clear()
        println("***loading followings****")
        val url = InstagramUrls.instance.getFollowingUrl()
            .replace("{id}", userId).replace("{nextMaxId}", nextMaxIdFollowings)

        val request = DeviceHeaderRequest(
            this,
            url,
            { this.onFollowingsFetched(it) },
            { this.onFollowingsError(it) })
        if (NetworkUtils.isNetworkAvailable(this)) {
            NetworkManager.getInstance(this).addToRequestQueue(request)
        } else {
            showOffline()
        }
    }

    private fun onFollowingsFetched(response: String) {
        println("response-->$response")
        try {
            val jsonObject = JSONObject(response)

            if (jsonObject.getString("status") == "ok") {
                // Same cursor handling as for followers, but for the followings chain.
                if (jsonObject.isNull("next_max_id")) {
                    hasMoreFollowings = false
                } else {
                    hasMoreFollowings = true
                    nextMaxIdFollowings = jsonObject["next_max_id"].toString()
                }
                val users = jsonObject.getJSONArray("users")
                for (i in 0 until users.length()) {
                    val userObj = users.getJSONObject(i)
                    val userData = UserProfile.parser.parseByPk(userObj)
                    val userPk = userData.pk
                    val matches: ArrayList<Int> = ArrayList()
                    var mIndex = 0
                    for (mUser in allUsers) {
                        if (mUser.pk == userPk) {
                            matches.add(mIndex)
                        }
                        mIndex++
                    }

                    // Mirrors the followers merge: a new entry gets the opposite pair of booleans,
                    // and a known pk gets following set on every match.
                    if (matches.isEmpty()) {
                        val following = userData.username
                        allUsers.add(
                            InsightUser(
                                0,
                                activeAccount!!.id,
                                userPk,
                                following,
                                userData.profilePicUrl,
                                true, false, "new"
                            )
                        )
                    } else {
                        matches.forEach { index ->
                            allUsers[index].following = true
                        }
                    }
                }
            } else return failFetch()
        } catch (ex: JSONException) {
            ex.printStackTrace()
            return failFetch()
        }
        // After the last followings page, the followers fetch starts with whatever
        // nextMaxIdFollowers holds, which is empty on a first load or after a refresh.
        if (hasMoreFollowings)
            loadFollowings()
        else
            loadFollowers()
    }

    private fun onFollowingsError(error: VolleyError) {
        // Same handling as onFollowersError.
        stopFetch()
        try {
            val str = String(error.networkResponse.data, Charsets.UTF_8)
            val jsonObject = JSONObject(str)
            if (jsonObject.has("message")) {
                if (jsonObject.getString("message") == "login_required") {
                    restoreSessionOrLogin()
                } else
                    ToastUtil.instance.showGenericError(this)
            } else {
                ToastUtil.instance.showGenericError(this)
            }
        } catch (e: Exception) {
            ToastUtil.instance.showGenericError(this)
        }
    }

    fun saveData() {
        lifecycleScope.launch(Dispatchers.IO) {
            val fanDao = database.fanDao
            // The account's stored rows are replaced with the merged list, off the main thread.
            fanDao.replaceAll(allUsers, activeAccount!!.id)
            val firebaseBundle = Bundle()
            firebaseBundle.putString("insights", "save_data")
            firebaseAnalytics.logEvent("tools", firebaseBundle)
            lifecycleScope.launch(Dispatchers.Main) {
                Toast.makeText(
                    this@InsightsActivity,
                    getString(R.string.toast_message_fetch_successful),
                    Toast.LENGTH_SHORT
                ).show()
                // Reloading from the database refills the six lists, so the counts come from what
                // was just stored rather than from allUsers.
                loadSavedData()
                // Shows the interstitial loaded earlier, which may be null, then requests a new
                // one for the next save.
                AdsConfig.instance.showInterstitial(interstitialAd, this@InsightsActivity)
                loadInterstitialAd()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun onClick(view: View) {
        val intent: Intent
        val title: String
        // Each card maps to a type extra for InsightUsersActivity plus a title. Any other view
        // returns without starting anything.
        when (view.id) {
            R.id.fansCardView -> {
                intent = Intent(this, InsightUsersActivity::class.java)
                intent.putExtra("type", "fans")
                title = "Fans"
            }
            R.id.nonFollowersCardView -> {
                intent = Intent(this, InsightUsersActivity::class.java)
                intent.putExtra("type", "non_followers")
                title = "Who don't follow me back"
            }
            R.id.mutualCardView -> {
                intent = Intent(this, InsightUsersActivity::class.java)
                intent.putExtra("type", "mutual")
                title = "Mutual"
            }
            R.id.unfollowersCardView -> {
                intent = Intent(this, InsightUsersActivity::class.java)
                intent.putExtra("type", "unfollowers")
                title = "Recent unfollowers"
            }
            else -> return
        }
        intent.putExtra("title", title)
        startActivity(intent)
    }

    /**
     * No network gets the same stop as a failed fetch, but with the offline toast.
     */
    private fun showOffline() {
        stopFetch()
        ToastUtil.instance.showNoInternetToast(this)
    }

    /** A fetch that cannot go on: the spinner stops, nothing is saved and a refresh is offered. */
    private fun stopFetch() {
        progressBar.visibility = View.INVISIBLE
        refreshButton.visibility = View.VISIBLE
    }

    /** A page that came back unreadable or not ok. */
    private fun failFetch() {
        stopFetch()
        ToastUtil.instance.showGenericError(this)
    }

    private fun updateCounts() {
        Logger.instance.logWithTag("Insights", allUsers.toString())
        // Counts come from the database-backed lists, not from allUsers.
        progressBar.visibility = View.INVISIBLE
        cardsView.visibility = View.VISIBLE
        fansTv.text = String.format("%d", fans.size)
        mutualTv.text = String.format("%d", mutuals.size)
        nonFollowersTv.text = String.format("%d", nonFollowers.size)
        unfollowersTv.text = String.format("%d", unfollowers.size)

        // The four cards rise one after another, starting 100, 200, 300 and 400 ms after the
        // animation begins.
        val mutualCardAnim = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise)
        mutualCardAnim.startOffset = 100L
        findViewById<View>(R.id.mutualCardView).animation = mutualCardAnim
        val fansCardAnim = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise)
        fansCardAnim.startOffset = 200L
        findViewById<View>(R.id.fansCardView).animation = fansCardAnim
        val nonFollowersCardAnim = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise)
        nonFollowersCardAnim.startOffset = 300L
        findViewById<View>(R.id.nonFollowersCardView).animation = nonFollowersCardAnim
        val unfollowersCardAnim = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise)
        unfollowersCardAnim.startOffset = 400L
        findViewById<View>(R.id.unfollowersCardView).animation = unfollowersCardAnim
    }
}
