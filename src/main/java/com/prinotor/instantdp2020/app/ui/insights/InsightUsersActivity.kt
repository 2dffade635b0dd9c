/*
 * Lists the users for one insight category of the first account returned by the active-account
 * query, read from the Room database into a RecyclerView with pull-to-refresh, plus a banner and
 * an interstitial ad. onCreate builds the views, reads the "type" and "title" extras, opens the
 * database, attaches listeners and starts the first load. setupViews must run before
 * setupListeners and loadData, because both use the adapter and refresh layout it creates.
 * loadData queries on the IO dispatcher into a local list and touches the shared users list and
 * views only on the main dispatcher. Tapping a row opens that username in the Instagram app or a
 * browser.
 */
package com.prinotor.instantdp2020.app.ui.insights

import adapters.InsightUsersAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.ThemeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.ItemClickListener
import feed.model.IGAccount as Account
import feed.model.InsightUser

class InsightUsersActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    lateinit var errorView: View
    lateinit var adView: AdView
    var interstitialAd: InterstitialAd? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var adapter: InsightUsersAdapter
    /**
     * Same list instance the adapter is built with, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    var users: ArrayList<InsightUser> =
        ArrayList<InsightUser>()
    lateinit var database: InstantRoomDatabase
    /**
     * Selects the query branch in loadData; null or any unmatched value leaves the result empty,
     * so the empty view is shown.
     */
    var type: String? = null



    private fun readIntentExtras() {
        try {
            // With no extras at all the !! throws and is caught, leaving type null and the title
            // unset; a missing key yields an empty string, which matches no branch.
            type = intent.extras!!.getString("type", "")
            supportActionBar!!.title = intent.extras!!.getString("title", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initDatabase() {
        database = InstantRoomDatabase.getInstance(this)
    }


    private fun setupViews() {
        // Throws if the theme gives this activity no action bar.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        ThemeUtil.instance.applyRefreshColors(swipeRefreshLayout)
        emptyView = findViewById(R.id.emptyView)
        errorView = findViewById(R.id.errorView)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = InsightUsersAdapter(users, this)
        recyclerView.adapter = adapter
        adView = findViewById<AdView>(R.id.adView)
    }


    private fun setupListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            // loadData appends with addAll, so the list is cleared first; otherwise every refresh
            // would duplicate the rows.
            users.clear()
            adapter.notifyDataSetChanged()
            loadData()
        }

        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // position indexes users directly, so it relies on the adapter showing exactly
                // this list in this order.
                val username = users.get(position).username
                try {
                    // Open the profile in the Instagram app, or in the browser if it is not installed
                    val uri: Uri = Uri.parse("http://instagram.com/_u/$username")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Limits the intent to that package, so canResolve fails when the app is
                    // absent and the plain profile URL, without the _u segment, is opened by any
                    // handler instead.
                    intent.setPackage("com.instagram.android")
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    if (IntentUtils.canResolve(this@InsightUsersActivity, intent)) {
                        startActivity(intent)
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse("http://instagram.com/$username")
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Any failure to start an activity is only printed, so the tap does nothing.
                    e.printStackTrace()
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        })
    }

    private fun loadData() {
        swipeRefreshLayout.isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher because Room rejects main-thread queries by default.
            val accounts: List<Account> = database.igAccountDao.active

            Logger.instance.logDebug("Active account: $accounts")

            if (accounts.isNotEmpty()) {
                // Only the first stored account is used. The rows are gathered here and handed
                // to the adapter's list on the main thread.
                val account = accounts[0]
                val found = ArrayList<InsightUser>()

                // No else branch: an unknown type leaves found empty.
                when (type) {
                    "non_followers" -> {
                        found.addAll(database.fanDao.getNonFollowers(account.id))
                    }

                    "mutual" -> {
                        found.addAll(database.fanDao.getMutuals(account.id))
                    }

                    "fans" -> {
                        found.addAll(database.fanDao.getFans(account.id))
                    }

                    "unfollowers" -> {
                        // unfollowers = users in the old snapshot that are missing from the new one
                        val oldFans : List<InsightUser> = database.fanDao.getFollowers(account.id, "old")
                        val newFans : List<InsightUser> = database.fanDao.getFollowers(account.id, "new")
                        // Example: old pks a, b, c and new pks b, d leave a and c after removeAll,
                        // and only those users are fetched.
                        val oldPks: MutableList<String> = mutableListOf()
                        val newPks: MutableList<String> = mutableListOf()
                        for (f in oldFans) oldPks.add(f.pk)
                        for (f in newFans) newPks.add(f.pk)
                        oldPks.removeAll(newPks) // old pks that are no longer in new pks = unfollowers
                        found.addAll(database.fanDao.getUsersByIds(account.id, oldPks))
                    }
                }

                // Views and the adapter's list are updated only on the main thread; this also
                // stops the refresh spinner started at the top of loadData.
                lifecycleScope.launch(Dispatchers.Main) {
                    swipeRefreshLayout.isRefreshing = false
                    users.addAll(found)
                    adapter.notifyDataSetChanged()
                    // Uses the whole list, which after a refresh equals the rows just found.
                    if (users.size == 0) {
                        emptyView.visibility = View.VISIBLE
                    } else {
                        emptyView.visibility = View.GONE
                    }
                }

            } else {
                // With no stored active account there is nothing to show, so the screen closes.
                lifecycleScope.launch(Dispatchers.Main) {
                    finish()
                }
            }


        }
    }

    /**
     * The loaded ad is only kept in interstitialAd; a failed load resets it to null, so null means
     * no ad is ready.
     */
    private fun loadInterstitialAd() {
        InterstitialAd.load(
            this,
            getString(R.string.ad_interstitial_tools),
            AdsConfig.instance.buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@InsightUsersActivity.interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@InsightUsersActivity.interstitialAd = interstitialAd
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insight_users)
        setupViews()
        readIntentExtras()
        initDatabase()
        setupListeners()
        loadBannerAd()
        loadData()
        // Logs a "tools" analytics event with loaded=insight_users on every creation, including
        // recreation after a configuration change.
        val params = Bundle()
        params.putString("loaded", "insight_users")
        firebaseAnalytics.logEvent("tools", params)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in setupViews simply closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    /**
     * Besides the banner, this also starts the interstitial load.
     */
    private fun loadBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }


}
