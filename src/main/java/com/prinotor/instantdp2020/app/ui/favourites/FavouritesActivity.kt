/*
 * Lists the favourites stored in the local Room database, opens a profile screen for a tapped
 * entry, and shows a banner and interstitial ads. onCreate builds the views and adapter, then
 * obtains the DAO and analytics, wires the listeners and ads, and finally loads data; loadData
 * depends on the DAO and analytics being set first. Rows are read on the IO dispatcher and
 * appended to the shared items list on the main thread, and a swipe refresh empties that list and
 * reloads it. Each tap bumps clickCount, which decides in onResume whether a fresh interstitial is
 * requested.
 */
package com.prinotor.instantdp2020.app.ui.favourites

import android.content.Intent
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.JsonHelper
import app.common.ThemeUtil
import app.dao.FavouriteDao
import app.model.UserProfile
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import feed.model.Favourite
import listener.ItemClickListener
import feed.user.UserListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavouritesActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var adView: AdView
    /**
     * Holds the latest loaded interstitial, or null until a load succeeds or after one fails; it
     * is passed as is to showInterstitial on each tap.
     */
    var mInterstitialAd: InterstitialAd? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var adapter: UserListAdapter
    /**
     * The list handed to the adapter; each change to it here is followed by notifyDataSetChanged
     * so the rows match.
     */
    val items = ArrayList<Favourite>()
    lateinit var favouritesDao: FavouriteDao

    /**
     * Counts profile opens; onResume requests a new interstitial only when this is a multiple of
     * three, e.g. at 0 or 3 but not at 1 or 2.
     */
    var clickCount = 0

    private fun handleRefresh() {
        // loadData appends with addAll, so the list must be emptied first or every refresh would
        // duplicate the rows.
        items.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }

    private fun initServices() {
        favouritesDao = InstantRoomDatabase.getInstance(this).getFavouriteDao()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    private fun initViews() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout = findViewById(R.id.swipeRefresh)
        ThemeUtil.instance.applyRefreshColors(swipeRefreshLayout)
        emptyView = findViewById(R.id.emptyView)
        errorView = findViewById(R.id.errorView)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this@FavouritesActivity)
        adapter = UserListAdapter(items, this)
        recyclerView.adapter = adapter

        adView = findViewById(R.id.adView)
    }

    private fun setupListeners() {
        swipeRefreshLayout.setOnRefreshListener { handleRefresh() }
        adapter.setListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Convert Favourite to UserProfile for ProfileActivity
                val favourite = items[position]
                // position indexes items directly, so it relies on the adapter showing items in
                // the same order.
                val userProfile = UserProfile(favourite)
                
                val activity = this@FavouritesActivity
                val intent = Intent(activity, ProfileActivity::class.java)
                intent.putExtra("user", JsonHelper.instance.toJson(userProfile))
                activity.startActivity(intent)

                // Runs after the profile screen has been started; with no ad loaded,
                // mInterstitialAd is null here.
                AdsConfig.instance.showInterstitial(mInterstitialAd, this@FavouritesActivity)
                clickCount++
            }

            override fun onItemLongClick(view: View, position: Int) {}
        })
    }

    private fun loadData() {
        // The spinner is turned off again only in the main-thread block below, after the query
        // returns.
        swipeRefreshLayout.isRefreshing = true
        lifecycleScope.launch(Dispatchers.IO) {
            // The Room query runs on the IO dispatcher to keep database work off the main thread;
            // the rows join the adapter's list on the main thread.
            val stored = favouritesDao.getAll()

            val bundle = Bundle().apply {
                putInt("favourites_count", stored.size)
            }
            // Logs how many favourites were found on each load, including refreshes.
            firebaseAnalytics.logEvent("tools", bundle)
            // View and adapter updates must run on the main thread, so the results are handed back
            // through a second launch on the same lifecycle scope.
            lifecycleScope.launch(Dispatchers.Main) {
                swipeRefreshLayout.isRefreshing = false
                items.addAll(stored)
                adapter.notifyDataSetChanged()
                // The empty view follows the final list size, so a refresh that finds no rows
                // shows it again.
                if (items.size == 0) emptyView.visibility = View.VISIBLE
                else emptyView.visibility = View.GONE
            }
        }
    }

    private fun loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.ad_interstitial_tools), AdsConfig.instance.buildAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Clearing the field on failure keeps an older ad from being reused.
                mInterstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                mInterstitialAd = ad
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites)

        initViews()
        // Must come before loadData, which uses favouritesDao and firebaseAnalytics.
        initServices()
        setupListeners()
        setupBannerAd()

        loadData()

        firebaseAnalytics.logEvent("tools", Bundle().apply {
            putString("loaded", "favourites")
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow closes this screen and returns to the previous one.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // With clickCount still 0 this also fires on the first resume, requesting a second
        // interstitial right after the one from setupBannerAd.
        if (clickCount % 3 == 0) loadInterstitialAd()
    }

    private fun setupBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }
}
