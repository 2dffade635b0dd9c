/*
 * Hosts the main screen: a five-page ViewPager2 that changes pages only through a bottom
 * navigation bar, plus a banner ad and an interstitial ad that is reloaded after each show.
 * onCreate fixes the call order, because initViews and initServices assign the lateinit views and
 * database that every later step reads. Background coroutines on lifecycleScope read the Room
 * database to pick the first active account, trim stored data to the limits of the plan saved in
 * encrypted prefs, and copy entries from the old database once. It also subscribes to messaging
 * topics and may show a rate prompt whose feedback action opens an email app.
 */
package com.prinotor.instantdp2020.app.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.prinotor.instantdp2020.database.old.OldRoomDatabase
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.BillingPlans
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.PrefsHelper
import app.common.RemoteConfigKeys
import app.common.SecurePrefs
import app.common.ToastUtil
import feed.model.IGAccount
import feed.model.SearchItem
import app.pager.HomePagerAdapter
import rating.Rate
import rating.RateListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewHomeActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager2
    lateinit var adapter: HomePagerAdapter
    lateinit var bottomNavigationView: com.google.android.material.bottomnavigation.BottomNavigationView
    lateinit var adView: AdView
    lateinit var database: InstantRoomDatabase
    lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Null until a load succeeds, and reset to null when a load fails; each later successful load
     * replaces it.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Set on the main thread from the first active account; it keeps its previous value when no
     * account is active.
     */
    var selectedAccount: IGAccount? = null
    /**
     * True for 2000 ms after the first back press; a second press inside that window exits.
     */
    private var backPressedOnce = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_home)
        // initViews and initServices must run first, because the later calls read the lateinit
        // views and database, and reading them earlier throws
        // UninitializedPropertyAccessException.
        initViews()
        initServices()
        loadBannerAd()
        setupViewPager()
        loadActiveIgAccount()
        subscribeFcmTopics()
        handlePurchaseChanges()
        checkAndMigrateOldData()
        BillingPlans.instance.connectBilling(this)
        showRateDialog()
    }

    fun initViews() {
        bottomNavigationView = findViewById(R.id.bottomBar)
        adView = findViewById(R.id.adView)
        viewPager = findViewById(R.id.viewPager)
        // Five pages; indices 0 to 4 match the positions used by the navigation listener and the
        // menu items read in onPageSelected.
        adapter = HomePagerAdapter(this, 5)
        viewPager.adapter = adapter
    }

    fun setupViewPager() {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Assumes menu item order matches page order, so selecting page 3 checks the
                // fourth menu item.
                bottomNavigationView.menu.getItem(position).isChecked = true
            }
        })
        // With five pages this keeps every page alive instead of recreating pages on each switch.
        viewPager.offscreenPageLimit = 5
        // Swiping is off, so pages change only through the bottom bar.
        viewPager.isUserInputEnabled = false
        // Each branch checks its item by hand and returns false; false tells the bar not to mark
        // the item selected itself, so the manual isChecked keeps the highlight. Unknown ids
        // change nothing.
        bottomNavigationView.setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
               R.id.navigation_home -> {
                    bottomNavigationView.menu.findItem(item.itemId).isChecked = true
                    // Passing false switches pages without the scroll animation.
                    viewPager.setCurrentItem(0, false)
                    return@setOnNavigationItemSelectedListener false
                }
                R.id.navigation_history -> {
                    bottomNavigationView.menu.findItem(item.itemId).isChecked = true
                    viewPager.setCurrentItem(1, false)
                    return@setOnNavigationItemSelectedListener false
                }
                R.id.navigation_menu -> {
                    bottomNavigationView.menu.findItem(item.itemId).isChecked = true
                    viewPager.setCurrentItem(2, false)
                    return@setOnNavigationItemSelectedListener false
                }
                R.id.navigation_stories -> {
                    bottomNavigationView.menu.findItem(item.itemId).isChecked = true
                    viewPager.setCurrentItem(3, false)
                    return@setOnNavigationItemSelectedListener false
                }

                R.id.navigation_more -> {
                    bottomNavigationView.menu.findItem(item.itemId).isChecked = true
                    viewPager.setCurrentItem(4, false)
                    return@setOnNavigationItemSelectedListener false
                }
            }
            return@setOnNavigationItemSelectedListener false
        }
    }

    fun loadBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        // The load is asynchronous; until a callback fires, interstitialAd keeps its former value.
        InterstitialAd.load(this, getString(R.string.ad_interstitial_home), AdsConfig.instance.buildAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError): Unit {
                interstitialAd = null
            }
            override fun onAdLoaded(interstitial_ad: InterstitialAd) {
                interstitialAd = interstitial_ad
            }
        })
    }
    
    /**
     * Shows the interstitial ad and loads the next one.
     */
    fun showInterstitialAd() {
        // interstitialAd may still be null here and is passed on as is; a new load starts right
        // after either way.
        AdsConfig.instance.showInterstitial(interstitialAd, this)
        // Pre-load next ad
        loadInterstitialAd()
    }

    fun loadActiveIgAccount() {
        lifecycleScope.launch(Dispatchers.IO) {
            val accounts = database.igAccountDao.getActiveAccounts()
            Logger.instance.logDebug("Active account: $accounts")
            // The list is read on IO and the field is written back on Main.
            lifecycleScope.launch(Dispatchers.Main) {
                if (accounts.isNotEmpty()) {
                    selectedAccount = accounts[0]
                }
            }
        }
    }

    fun handlePurchaseChanges(){
        // Trims stored accounts, downloads and posts to the current plan's limits
        val plan = SecurePrefs.instance.getEncryptedPrefs(this).getString("current_plan","free")!!

        lifecycleScope.launch (Dispatchers.IO) {
            val allIgAccounts = database.igAccountDao.all
            // A plan missing from any limit map ends the whole coroutine, which skips every trim
            // after it.
            val maxIgAccounts = BillingPlans.planAccounts[plan] ?: return@launch
            if (allIgAccounts.size > maxIgAccounts) {
                // Example: 7 stored accounts with a limit of 5 pass 2 to trimTo; at or under the
                // limit nothing is trimmed.
                val countToDelete = allIgAccounts.size - maxIgAccounts
                database.igAccountDao.trimTo(countToDelete)
            }

            val allDps = database.favouriteDao.all
            val maxDownloads = BillingPlans.planDownloads[plan] ?: return@launch
            if (allDps.size > maxDownloads) {
                val countToDelete = allDps.size - maxDownloads
                database.favouriteDao.trimTo(countToDelete)
            }

            // Posts are counted in the database rather than loaded as a list.
            val allPosts = database.searchDao.count()
            val maxPosts = BillingPlans.planPosts[plan] ?: return@launch
            if (allPosts > maxPosts) {
                val countToDelete = allPosts - maxPosts
                database.searchDao.trimTo(countToDelete)
            }

        }
    }

    fun initServices() {
        database = InstantRoomDatabase.getInstance(this)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        setFirebaseAnalytics(firebaseAnalytics)
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the account after returning from other screens; on first start it runs right
        // after the onCreate call, so the query runs twice.
        loadActiveIgAccount()
    }

    fun showRateDialog(){
        val rate = Rate.Builder(this)
            .setInstallDays(20)
            .setLaunchTimes(40)
            .setRemindInterval(0)
            .setListener(object : RateListener {
                override fun onDialogShown() {
                }

                override fun onFeedback() {
                    // The address is read from remote config when the user taps feedback, so it is
                    // whatever value is active then.
                    val email: String = FirebaseRemoteConfig.getInstance().getString(RemoteConfigKeys.contactEmail)
                    val intent = Intent(Intent.ACTION_SENDTO)
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                    intent.data = Uri.parse("mailto:")
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} | 6.0.11")
                    // With no handling app, startActivity would throw ActivityNotFoundException,
                    // so in that case the feedback action does nothing.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }

                override fun onDismissed(rated: Boolean) {
                }
            }).setShowAsDialog(true)
            .build()

        rate.init()

        Logger.instance.logWithTag("RATE", "remaining count"+rate.remainingCount)
        Logger.instance.logWithTag("RATE", "count"+rate.remainingCount)
        // Will show rate request normally with respect to minimum install and launch days and times configured above
        rate.showRequest()
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }
        backPressedOnce = true
        ToastUtil.instance.showText(this, getString(R.string.toast_double_back_to_exit_message))
        // Handler() binds to the calling thread's looper, here the main thread, so the reset runs
        // there.
        Handler().postDelayed({backPressedOnce = false}, 2000)
    }
    fun subscribeFcmTopics() {
        // Falls back to a fixed topic name when no country is found.
        val country = IntentUtils.getCountry(this) ?: "unknown_country"
        FirebaseMessaging.getInstance().subscribeToTopic(country)
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        FirebaseMessaging.getInstance().subscribeToTopic("v_6.0.11")
        FirebaseMessaging.getInstance().subscribeToTopic("vc_6000011")
        if ("6.0.11".contains("b")) {
            FirebaseMessaging.getInstance().subscribeToTopic("beta_users")
        }
        val plan = SecurePrefs.instance.getEncryptedPrefs(this).getString("current_plan","free")!!
        // Example: the default plan gives the topic plan_free.
        FirebaseMessaging.getInstance().subscribeToTopic("plan_$plan")
        // Failures here are only printed, so the subscriptions made above stay in place.
        try {
            val token = IntentUtils.getTopic(this)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(token)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkAndMigrateOldData() {
        lifecycleScope.launch (Dispatchers.IO) {
            // The stored flag makes the copy run at most once per install.
            val hasMigratedPrev = PrefsHelper.instance.getBoolean("migrate_to_v_5", false)
            if (!hasMigratedPrev){
                try {
                    val oldDatabase = OldRoomDatabase.getDatabase(this@NewHomeActivity)

                    val oldRecent = oldDatabase.userDao().all
                    // Reversed in place, so rows are inserted in the opposite order to the one the
                    // old DAO returns.
                    oldRecent.reverse()
                    if (oldRecent.size > 0) {
                        Logger.instance.logWithTag("OLD_MIGRATION", "WARNING!! HAS DATA")
                    }
                    for (old in oldRecent) {
                        Logger.instance.logWithTag("OLD_MIGRATION", old.username.toString())
                        // Each old entry becomes a search item with its id, its username and an
                        // empty third field.
                        database.searchDao.insert(
                            SearchItem(old.user_id, old.username, "")
                        )
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                }
                // Set outside the try, so a migration that throws is still marked done and is not
                // retried.
                PrefsHelper.instance.putBoolean("migrate_to_v_5", true)
            }
        }
    }
}
