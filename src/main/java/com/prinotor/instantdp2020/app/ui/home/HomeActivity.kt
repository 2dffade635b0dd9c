/*
 * Shows the app's home hub: it wires up the database, analytics and remote config, loads banner
 * and interstitial ads, and turns card taps into launches of the other screens. onCreate fixes the
 * setup order, since adView, database and firebaseRemoteConfig are lateinit and must be assigned
 * before the steps that read them. The active account, the encrypted "current_plan" value and the
 * BillingPlans maps decide which screen a card opens and how many stored rows the plan keeps. Room
 * work runs in lifecycleScope on IO, and anything that touches views or activity fields goes back
 * to Main.
 */
package com.prinotor.instantdp2020.app.ui.home

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast.LENGTH_SHORT
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selsaro.velnodor.BuildConfig
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.BillingPlans
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.PrefsHelper
import app.common.RemoteConfigKeys
import app.common.SecurePrefs
import app.common.StatusBarUtil
import app.common.ToastUtil
import android.widget.Toast
import com.prinotor.instantdp2020.app.ui.awesome_fonts.AwesomeFontsActivity
import com.prinotor.instantdp2020.app.ui.browser.BrowserActivity
import com.prinotor.instantdp2020.app.ui.crop.GridCropActivity
import com.prinotor.instantdp2020.app.ui.downloads.DownloadsActivity
import com.prinotor.instantdp2020.app.ui.favourites.FavouritesActivity
import com.prinotor.instantdp2020.app.ui.insights.InsightsActivity
import com.prinotor.instantdp2020.app.ui.login_prompt.LoginPromptActivity
import com.prinotor.instantdp2020.app.ui.premium.PremiumActivity
import com.prinotor.instantdp2020.app.ui.search.SearchActivity
import com.prinotor.instantdp2020.app.ui.settings.SettingsActivity
import com.prinotor.instantdp2020.app.ui.stories.StoryFeedActivity
import com.prinotor.instantdp2020.app.ui.swipe_photo.SwipePhotoActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.prinotor.instantdp2020.database.old.OldRoomDatabase
import feed.model.IGAccount
import feed.model.SearchItem
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import org.json.JSONObject
import rate.RateListener
import rate.Session

/**
 * Home Activity
 * The Main Activity with all the basic functions
 * Basically its a Hub for the user
 */

class HomeActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    private var backPressedOnce = false
    /**
     * Stays null until a load succeeds and goes back to null after a failed load, so the onResume
     * show call can get null.
     */
    var interstitialAd : InterstitialAd? = null
    private lateinit var adView: AdView
    /**
     * Read by onClick to pick between the feature screen and LoginPromptActivity; it keeps its old
     * value, null at first, until the fetch coroutine writes it.
     */
    var activeAccount: IGAccount? = null
    /**
     * Counts onResume calls; the first call sees 0 and raises it to 1.
     */
    private var resumeCount = 0
    lateinit var database: InstantRoomDatabase
    private var pendingItems = arrayListOf<Any>()
    /**
     * Assigned in initServices; setupInfoBanner reads it, so that call has to come after
     * initServices.
     */
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    // Initialize
    fun initLayout() {

    }

    fun initServices() {
        // database must be set here before fetchActiveIgAccount, handlePurchaseChanges and
        // checkAndMigrateOldData run, or reading the lateinit field throws.
        database = InstantRoomDatabase.getInstance(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    }

    fun findAdView() {
        adView = findViewById(R.id.adView)
    }

    fun initListeners() {

    }

    fun initPremium() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        StatusBarUtil.instance.enableTranslucentStatus(this)

        // findAdView has to run before loadBanner, which passes the lateinit adView to AdsConfig.
        findAdView()
        initServices()
        initLayout()
        initListeners()
        loadBanner()
        fetchActiveIgAccount()
        subscribeToTopics()
        setupInfoBanner()
        animateCards()

        if (AdsConfig.instance.isAdsEnabled()) initPremium()

        handlePurchaseChanges()
        checkAndMigrateOldData()
        BillingPlans.instance.connectBilling(this)
        showRateDialog()
    }

    override fun onResume() {
        super.onResume()
        fetchActiveIgAccount()

        // Show an interstitial ad on every fifth resume
        if (resumeCount > 0 && resumeCount % 5 == 0) {
            AdsConfig.instance.showInterstitial(interstitialAd, this)
            // A shown interstitial is not used again, so a new one is loaded for the next fifth
            // resume.
            loadInterstitialAd()
        }
        resumeCount++
    }

    private fun loadBanner() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    fun handlePurchaseChanges() {
        val securePrefs = SecurePrefs.instance.getEncryptedPrefs(this)
        // The plan name read here is the key into every BillingPlans map below.
        val tempPlan = securePrefs.getString("current_plan", "free")!!

        // Trim ig accounts beyond the plan limit
        lifecycleScope.launch(IO) {
            val igAccountList = database.getIgAccountDao().all
            // A plan name missing from planAccounts ends the whole coroutine, so neither of the
            // later trims runs either.
            val maxAccounts = BillingPlans.planAccounts[tempPlan] ?: return@launch
            // trimTo gets the surplus, not the limit: 5 stored accounts under a limit of 3 gives
            // trimTo(2).
            if (igAccountList.size > maxAccounts) database.getIgAccountDao().trimTo(igAccountList.size - maxAccounts)

            // Trim saved favourites beyond the plan limit
            val savedList = database.getFavouriteDao().all
            // A plan missing from planDownloads skips both the favourites trim and the search
            // trim.
            val maxDownloads = BillingPlans.planDownloads[tempPlan] ?: return@launch
            if (savedList.size > maxDownloads) database.getFavouriteDao().trimTo(savedList.size - maxDownloads)

            // Trim searched items beyond the plan limit
            val searchItems = database.getSearchDao().count()
            val maxPosts = BillingPlans.planPosts[tempPlan] ?: return@launch
            // Example: 120 search rows under a 100-post limit gives trimTo(20).
            if (searchItems > maxPosts) database.getSearchDao().trimTo(searchItems - maxPosts)
        }
    }

    /**
     * The query runs on IO and the field is written on Main. When no account is active,
     * activeAccount becomes null.
     */
    fun fetchActiveIgAccount() {
        lifecycleScope.launch(IO) {
            val active = database.getIgAccountDao().active
            Logger.instance.logDebug("Active account: $active")
            lifecycleScope.launch(Main) {
                // Handle the active account
                this@HomeActivity.activeAccount = active.firstOrNull()
            }
        }
    }

    /**
     * The callback replaces interstitialAd on either outcome, so the field always reflects the
     * latest load.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdsConfig.instance.buildAdRequest()
        InterstitialAd.load(this,
            this.getString(R.string.ad_interstitial_home),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(loadedInterstitialAd: InterstitialAd) {
                    interstitialAd = loadedInterstitialAd
                }
            }
        )
    }

    private fun animateCards() {
        // All cards use the same rise animation with staggered start offsets; search and downloads
        // both start at 100 ms, then insights, stories and favourites follow at 200, 300 and 400
        // ms.
        findViewById<View>(R.id.card_search).animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise).apply { startOffset = 100 }
        findViewById<View>(R.id.card_downloads).animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise).apply { startOffset = 100 }
        findViewById<View>(R.id.card_insights).animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise).apply { startOffset = 200 }
        findViewById<View>(R.id.card_stories).animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise).apply { startOffset = 300 }
        findViewById<View>(R.id.card_favourites).animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_rise).apply { startOffset = 400 }
    }

    private fun setupInfoBanner() {
        // A blank remote value hides the banner outright, without parsing any JSON.
        if (firebaseRemoteConfig.getString(RemoteConfigKeys.homeInfo).isBlank()) {
            findViewById<View>(R.id.layout_info).visibility = View.GONE
        } else {
            val textView = findViewById<View>(R.id.tv_information) as TextView

            try {
                // The JSON needs the keys "visible", "text", "link" and "color"; a missing key or
                // bad JSON throws JSONException, which the catch below handles.
                val jsonObject = JSONObject(firebaseRemoteConfig!!.getString(RemoteConfigKeys.homeInfo))
                val isVisible = jsonObject.getBoolean("visible")
                // When visible is false, layout_info keeps the visibility it had when inflated.
                if (isVisible) {
                    findViewById<View>(R.id.layout_info).visibility = View.VISIBLE
                    textView.text = jsonObject.getString("text")

                    // If "link" is missing the parse fails here, after the banner is already shown
                    // with its text, so the shown banner then gets no click handler and no color.
                    val link = jsonObject.getString("link")
                    if (!link.isBlank()) {
                        findViewById<View>(R.id.layout_info).setOnClickListener {
                            val intent = Intent(this@HomeActivity, BrowserActivity::class.java)
                            intent.putExtra("url", jsonObject.getString("link"))
                            intent.putExtra("title", "Browse")
                            this@HomeActivity.startActivity(intent)
                        }
                    }

                    // Color.parseColor throws IllegalArgumentException on a string it cannot read,
                    // and the catch below handles it while the rest of the banner stays as set.
                    val color = jsonObject.getString("color")
                    if (!color.isBlank()) {
                        findViewById<CardView>(R.id.card_info)
                                .setCardBackgroundColor(Color.parseColor(jsonObject.getString("color")))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.instance.logDebug("Remote config: Info parse failed")
            }
        }
    }

    private fun subscribeToTopics() {
        val country = IntentUtils.getCountry(this)
        val fallback = "unknown_country"

        // A null country goes to the "unknown_country" topic, so every install joins one country
        // topic.
        FirebaseMessaging.getInstance().subscribeToTopic(country ?: fallback)
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        // Version topics add a prefix to the build values; for example, version name "3.1" gives
        // topic "v_3.1".
        FirebaseMessaging.getInstance().subscribeToTopic("v_" + BuildConfig.VERSION_NAME)
        FirebaseMessaging.getInstance().subscribeToTopic("vc_" + BuildConfig.VERSION_CODE)
        // Any version name that contains the letter "b" also joins "beta_users".
        if (BuildConfig.VERSION_NAME.contains("b")) FirebaseMessaging.getInstance().subscribeToTopic("beta_users")

        val securePrefs = SecurePrefs.instance.getEncryptedPrefs(this)
        val tempPlan = securePrefs.getString("current_plan", "free")!!
        // The plan topic is named from the stored plan, so the "free" default gives "plan_free".
        FirebaseMessaging.getInstance().subscribeToTopic("plan_$tempPlan")

        try {
            // Unsubscribes from the topic IntentUtils returns; any exception from the lookup or
            // the call is printed and does not stop the screen from loading.
            val topic = IntentUtils.getTopic(this)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onClick(view : View) {
        // Every when branch that doesn't return assigns intent, so the val is set when it reaches
        // startActivity.
        val intent : Intent

        // One Bundle is reused for the single "home" event, and its "cards" value names the tapped
        // card.
        val params = Bundle()
        when (view.id) {
            R.id.card_search            -> {
                params.putString("cards", "search")
                firebaseAnalytics.logEvent("home", params)
                intent = Intent(this, SearchActivity::class.java)
            }

            R.id.card_stories           -> {
                params.putString("cards", "stories")
                firebaseAnalytics.logEvent("home", params)
                intent = if (activeAccount != null) Intent(this, StoryFeedActivity::class.java)
                else Intent(this, LoginPromptActivity::class.java)
            }

            R.id.card_insights          -> {
                params.putString("cards", "insights")
                firebaseAnalytics.logEvent("home", params)
                val securePrefs = SecurePrefs.instance.getEncryptedPrefs(this)
                val tempPlan = securePrefs.getString("current_plan", "free")!!
                // A plan missing from planPremiumAccess counts as no access, so the user sees a
                // toast and goes to PremiumActivity.
                intent = if (BillingPlans.planPremiumAccess[tempPlan] ?: false) {
                    if (activeAccount != null) Intent(this, InsightsActivity::class.java)
                    else Intent(this, LoginPromptActivity::class.java)
                } else {
                    Toast.makeText(this, getString(R.string.toast_message_insights_unavailable_for_free), LENGTH_SHORT).show()
                    Intent(this, PremiumActivity::class.java)
                }
            }

            R.id.card_favourites        -> {
                params.putString("cards", "favourites")
                firebaseAnalytics.logEvent("home", params)
                intent = Intent(this, FavouritesActivity::class.java)
            }

            // The repost card logs its event and shows a toast, then returns without starting any
            // activity.
            R.id.card_repost            -> {
                params.putString("cards", "repost")
                firebaseAnalytics.logEvent("home", params)
                Toast.makeText(this, R.string.text_feature_coming_soon, LENGTH_SHORT).show()
                return
            }

            R.id.card_downloads         -> {
                params.putString("cards", "downloads")
                firebaseAnalytics.logEvent("home", params)
                intent = Intent(this, DownloadsActivity::class.java)
            }

            R.id.card_fonts             -> {
                params.putString("cards", "awesome_fonts")
                firebaseAnalytics.logEvent("home", params)
                intent = Intent(this, AwesomeFontsActivity::class.java)
            }

            // The swipe, grid and premium cards start their screens without logging an analytics
            // event.
            R.id.card_swipe             -> intent = Intent(this, SwipePhotoActivity::class.java)
            R.id.card_grid              -> intent = Intent(this, GridCropActivity::class.java)
            R.id.card_premium           -> intent = Intent(this, PremiumActivity::class.java)
            R.id.button_settings        -> {
                params.putString("cards", "settings")
                firebaseAnalytics.logEvent("home", params)
                intent = Intent(this, SettingsActivity::class.java)
            }

            else                        -> return
        }

        startActivity(intent)
    }

    fun showRateDialog() {
        val session = Session.Builder(this)
            .setMinLaunches(20)
            .setRepeatLaunches(40)
            .setMinDays(0)
            .setListener(object : RateListener {
                override fun onFeedback() {
                    // The address comes from remote config each time feedback is chosen, so it
                    // follows the latest fetched value.
                    val suppourtEmail = FirebaseRemoteConfig.getInstance().getString(RemoteConfigKeys.contactEmail)
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(suppourtEmail))
                        // The subject is the app name and version joined by " | ", for example
                        // "AppName | 3.1".
                        putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} | ${BuildConfig.VERSION_NAME}")
                    }
                    // The email intent is only started when some app can handle it, so
                    // startActivity never gets an unresolvable intent.
                    if (emailIntent.resolveActivity(packageManager) != null) startActivity(emailIntent)
                }

                override fun onRate() {

                }

                override fun onResult(accepted: Boolean) {

                }
            })
            .setCancelable(true)
            .build()
            .monitor()
        Logger.instance.logWithTag("RATE", "remaining count" + session.getCount())
        Logger.instance.logWithTag("RATE", "count" + session.getCount())
        // The Session built above, with its launch counts and listener, is handed the request to
        // show.
        session.showRequest()
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }

        backPressedOnce = true
        ToastUtil.instance.showText(this, getString(R.string.toast_double_back_to_exit_message))
        // Handler() is created on the thread that calls onBackPressed, so the reset runs on that
        // thread's looper after 2000 ms.
        Handler().postDelayed(Runnable { backPressedOnce = false }, 2000)
    }

    private fun checkAndMigrateOldData() {
        lifecycleScope.launch(IO) {
            // The "migrate_to_v_5" flag makes the copy run once; once it is true, later launches
            // skip the whole block.
            val migrateDB = PrefsHelper.instance.getBoolean("migrate_to_v_5", false)

            if (!migrateDB) {
                try {
                    // Copy entries from the old database into the search history
                    val recentDao = OldRoomDatabase.getDatabase(this@HomeActivity).userDao()
                    val searchItems = recentDao.all
                    // The old rows are reversed in place before inserting, so they go into the new
                    // search table in the opposite order to how the old DAO returned them.
                    searchItems.reverse()
                    if (searchItems.size > 0) Logger.instance.logWithTag("OLD_MIGRATION", "WARNING!! HAS DATA")
                    for (searchItem in searchItems) {
                        Logger.instance.logWithTag("OLD_MIGRATION", searchItem.username.toString())
                        // Only the old user_id and username carry over, and the third field is set
                        // to an empty string.
                        val item = SearchItem(searchItem.user_id, searchItem.username, "")
                        database.getSearchDao().insert(item)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The flag is set even when the copy threw, so a failed migration is not retried.
                PrefsHelper.instance.putBoolean("migrate_to_v_5", true)
            }
        }
    }
}
