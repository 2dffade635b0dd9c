/*
 * Lets the user find accounts by name, either by listing matches from a search endpoint or by
 * opening a profile screen directly. onCreate binds views, wires listeners, starts ads and shows
 * the recent-searches fragment. Input from the keyboard, the buttons or the clipboard then passes
 * through normalizeUsername before any request or profile launch. search picks an authenticated or
 * a public endpoint from stored account rows and parses the JSON off the main thread. It hands the
 * result back to the main thread, where the shared users list and its adapter are refreshed and
 * one of the recent, results or empty views is made visible. Interstitials are shown before each
 * search or profile open and reloaded right after, and recent searches kept in a legacy database
 * can be viewed and deleted.
 */
package com.prinotor.instantdp2020.app.ui.search

import story.ui.UserListAdapter as UserAdapter
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.selsaro.velnodor.R
import app.common.AdsConfig
import app.common.BaseActivity
import app.common.InstantProgressDialog
import app.common.JsonHelper
import app.common.AppLogger as Logger
import app.common.ToastUtil
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.model.FriendshipStatus
import app.model.UserProfile
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.prinotor.instantdp2020.database.old.OldRoomDatabase
import network.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.ItemClickListener as OnItemClickListener
import org.json.JSONException
import org.json.JSONObject
import recent.RecentSearchesFragment
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class SearchActivity  : BaseActivity() {


    lateinit var searchEditText: EditText
    lateinit var profileImageButton: ImageButton
    lateinit var searchImageButton: ImageButton
    lateinit var recentView: View
    lateinit var clearImageButton: ImageButton

    lateinit var progressDialog: InstantProgressDialog

    /**
     * Null until a load succeeds, and reset to null when a load fails. Each showInterstitial call
     * is followed by loadInterstitialAd, so a new ad is requested for the next time.
     */
    var interstitialAd: InterstitialAd? = null
    lateinit var adView: AdView

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: UserAdapter
    lateinit var emptyView: View

    /**
     * The current app database, read in search for stored account rows. checkOlderRecentData opens
     * the legacy database under a local name that shadows this field.
     */
    lateinit var database: InstantRoomDatabase

    /**
     * Created once with the activity and placed into R.id.container by onCreate. recentView is
     * that container.
     */
    var homeFragment = RecentSearchesFragment.create()
    /**
     * The same list instance is handed to the adapter in bindViews, so results appear by mutating
     * it in place and calling notifyDataSetChanged, always on the main thread.
     */
    val users  = ArrayList<UserProfile>()

    /**
     * Needs adView, so it must run after bindViews.
     */
    private fun loadBannerAd() {
        AdsConfig.instance.loadBanner(adView)
        loadInterstitialAd()
    }

    /**
     * Uses replace, so a second call swaps out whatever fragment the container already holds.
     */
    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * Reads every legacy row on IO and switches to Main to reveal the button only when there is at
     * least one row. Tapping the button shows the usernames one per line, and the positive action
     * deletes all legacy rows on IO before hiding the button again. Any exception from opening or
     * reading the database is printed, and the button stays hidden.
     */
    private fun checkOlderRecentData() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // This local database is the legacy one; the deleteAll below acts on it, not on
                // the activity's database field.
                val database = OldRoomDatabase.getDatabase(
                    this@SearchActivity)
                val old_recents =
                    database.userDao().getAll()
                if (old_recents.size > 0) lifecycleScope.launch(Dispatchers.Main) {
                    val sb = StringBuilder()
                    for (recent in old_recents) {
                        sb.append(recent.username)
                        sb.append("\n")
                    }
                    val okButton =
                        findViewById<Button>(R.id.button_old_recents)
                    okButton.visibility = View.VISIBLE
                    okButton.setOnClickListener {
                        val builder =
                            AlertDialog.Builder(this@SearchActivity)
                        builder.setTitle(
                            getString(R.string.text_old_search_data))
                            .setMessage(sb)
                            .setNegativeButton(R.string.dialog_action_cancel) { dialog, which -> dialog.dismiss() }
                            .setPositiveButton(
                                getString(R.string.button_dont_show_again)
                            ) { dialog, which ->
                                lifecycleScope.launch(Dispatchers.IO) {
                                    database.userDao().deleteAll()
                                    // The delete runs on IO, but hiding the button and dismissing
                                    // the dialog touch UI, so they go back to Main.
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        okButton.visibility = View.GONE
                                        dialog.dismiss()
                                    }
                                }
                            }
                            .create()
                            .show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun normalizeUsername(username: String): String? {
        var username = username
        username = username.replace("https://instagram.com/", "")
            .replace("https://www.instagram.com/", "")
            .replace("/", "")
        if (username.contains("?")) {
            username = username.split("?")[0]
        }
        var encoded: String? = null
        encoded = try {
            URLEncoder.encode(username, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return null
        }
        return encoded
    }

    /**
     * The interstitial is shown and reloaded before anything else, so the ad is tried even when
     * normalization fails and nothing opens. The profile, built from the normalized name alone,
     * reaches ProfileActivity as JSON under the "user" extra.
     */
    private fun openProfile(username: String) {
        AdsConfig.instance.showInterstitial(interstitialAd, this)
        loadInterstitialAd()
        val uname = normalizeUsername(username) ?: return
        try {
            val profile = UserProfile(uname)
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("user", JsonHelper.instance.toJson(profile))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears focus, hides the soft keyboard for the search field's window and sets the window to
     * keep the keyboard hidden. Any failure is printed and ignored.
     */
    private fun hideKeyboard() {
        try {
            searchEditText.clearFocus()
            /**hide keyboard**/
            val imm =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
            this.window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run first in onCreate, because setupListeners, loadBannerAd and every search use the
     * lateinit fields set here. The clear button starts invisible until the text watcher sees
     * non-blank text. The analytics instance is stored in the inherited firebaseAnalytics property
     * that all logEvent calls use.
     */
    fun bindViews() {
        adView = findViewById(R.id.adView)
        searchEditText = findViewById(R.id.et_search)
        profileImageButton = findViewById(R.id.button_profile)
        searchImageButton = findViewById(R.id.button_search)
        clearImageButton = findViewById(R.id.button_clear)
        recyclerView = findViewById(R.id.recyclerView)
        recentView = findViewById(R.id.container)
        emptyView = findViewById(R.id.layout_empty)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = UserAdapter(users, this)
        recyclerView.setAdapter(adapter)
        clearImageButton.setVisibility(View.INVISIBLE)
        progressDialog = InstantProgressDialog(this)
        database = InstantRoomDatabase.getDatabase(application)
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        this.firebaseAnalytics = firebaseAnalytics
    }

    /**
     * Requires bindViews to have run, since it touches searchEditText and adapter.
     */
    fun setupListeners() {
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Only the clear button's visibility follows the text; results are not cleared
                // here, but in onClick for the clear button.
                clearImageButton.visibility =
                    if (charSequence.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Consumes only the Enter key-down event. Every other key, and the Enter key-up, falls
        // through to false so the field handles it normally.
        searchEditText.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val bundle = Bundle()
                        bundle.putString("button", "search_enter_action")
                        bundle.putString("method", "Click search keyboard")
                        firebaseAnalytics.logEvent("search", bundle)
                        val username = searchEditText.getText().toString()
                        if (!username.isBlank()) {
                            // A visible search button means list mode, so Enter searches;
                            // otherwise Enter opens the typed profile directly.
                            if (searchImageButton.visibility == View.VISIBLE) {
                                search(username)
                            } else {
                                openProfile(username)
                            }
                        } else {
                            ToastUtil.instance
                                .showToast(this, getString(R.string.toast_invalid_username))
                        }
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        // pos indexes straight into users, which is the adapter's own list, so the clicked row is
        // the entry opened. A long click does the same as a normal click.
        adapter.setListener(object : OnItemClickListener {


            override fun onItemClick(view: View, pos: Int) {
                val user = users.get(pos)
                val intent = Intent(
                    this@SearchActivity,
                    ProfileActivity::class.java
                )
                intent.putExtra("user", JsonHelper.instance.toJson(user))
                startActivity(intent)
            }

            override fun onItemLongClick(view: View, pos: Int) {
                val user = users.get(pos)
                val intent = Intent(
                    this@SearchActivity,
                    ProfileActivity::class.java
                )
                intent.putExtra("user", JsonHelper.instance.toJson(user))
                startActivity(intent)
            }
        })
    }

    /**
     * Each call starts a new asynchronous load, and its result replaces interstitialAd whenever it
     * arrives. A failure clears the field, so no earlier ad is kept.
     */
    private fun loadInterstitialAd() {
        val adRequest: AdRequest = AdsConfig.instance.buildAdRequest()
        InterstitialAd.load(
            this,
            getString(R.string.ad_interstitial_home),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@SearchActivity.interstitialAd = interstitialAd
                }
            })
    }

    /**
     * The endpoint depends on whether igAccountDao holds any row. The read runs on IO, and the
     * request is started on Main because it shows the progress dialog.
     */
    private fun search(query: String) {
        AdsConfig.instance.showInterstitial(interstitialAd, this)
        loadInterstitialAd()
        lifecycleScope.launch(Dispatchers.IO) {
            // The DAO read stays off the main thread; only its result crosses to Main.
            val dbEntity = database.igAccountDao.all
            lifecycleScope.launch(Dispatchers.Main) {
                if (dbEntity.isNotEmpty()) {
                    searchWithAuth(query)
                } else {
                    searchWithoutAuth(query)
                }
            }
        }
    }

    /**
     * Shows the progress dialog, normalizes the query and builds the user-search URL by
     * substituting {username}. If normalization returned null, the placeholder becomes empty. The
     * response is parsed on IO and published on Main, and the response or error callback dismisses
     * the dialog.
     */
    private fun searchWithAuth(query: String) {
        val bundle = Bundle()
        bundle.putString("type", "instagram_auth_api_search")
        firebaseAnalytics.logEvent("search", bundle)
        progressDialog.show()
        var query: String? = query
        query = normalizeUsername(query!!)
        hideKeyboard()
        val url = InstagramUrls.instance.userSearchUrl
            .replace("{username}", query ?: "")
        val request = DeviceHeaderRequest(this, url,
            { response ->
                Logger.instance.logWithTag("Auth Search", response)
                // This launch returns at once, so the interstitial and the dialog dismissal below
                // run before parsing and publishing finish.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val found = ArrayList<UserProfile>()
                        val json = JSONObject(response)
                        val jsonArray = json.getJSONArray("users")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val user = UserProfile()
                            // Each field is read in its own try, so a missing or mistyped field
                            // leaves only that property at its default instead of dropping the
                            // whole entry.
                            try {
                                // The pk is read as a number and kept as its decimal string; for
                                // example, 12345 becomes "12345".
                                user.pk = (jsonObject.getLong("pk").toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.fullName = jsonObject.getString("full_name")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.username = jsonObject.getString("username")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.isPrivate = jsonObject.getBoolean("is_private")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.isVerified = jsonObject.getBoolean("is_verified")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.profilePicUrl =
                                    jsonObject.getString("profile_pic_url")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // An entry is kept when it has both a username and a pk.
                            if (user.username.isNotEmpty() && user.pk.isNotEmpty()) {
                                // A missing or unparsable friendship_status leaves friendship
                                // unset, but the entry is still added.
                                try {
                                    val friendshipStatusObj =
                                        jsonObject.getJSONObject("friendship_status")
                                    val friendshipStatus =
                                        FriendshipStatus.parser.parse(friendshipStatusObj)
                                    user.friendship = friendshipStatus
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                found.add(user)
                                // placeholder entry for a native ad slot, while ads are on
                                if (AdsConfig.instance.isAdsEnabled && i > 0 && i % AdsConfig.instance.nativeAdCount == 0) {
                                    found
                                        .add(UserProfile().apply {
                                            id = 1
                                        })
                                }
                            }
                        }
                        // The list and views are touched only on Main. The list is replaced rather
                        // than appended to, so each search shows only its own results.
                        lifecycleScope.launch(Dispatchers.Main) {
                            users.clear()
                            users.addAll(found)
                            adapter.notifyDataSetChanged()
                            // Afterwards exactly one of emptyView and recyclerView is visible, and
                            // recentView is hidden either way.
                            if (users.size == 0) {
                                Toast.makeText(
                                    this@SearchActivity,
                                    getString(R.string.empty_search_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                                emptyView.visibility = View.VISIBLE
                                recentView.visibility = View.GONE
                                recyclerView.visibility = View.GONE
                            } else {
                                emptyView.visibility = View.GONE
                                recentView.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtil.instance.showDeveloperError(this@SearchActivity)
                    }
                }

                try {
                    AdsConfig.instance.showInterstitial(interstitialAd, this@SearchActivity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            },
            { error ->
                println("error-->$error")
                // Apart from the console print, an error only closes the dialog; the list and
                // views are left unchanged and no message is shown.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            })
        NetworkManager.getInstance(this).addToRequestQueue(request)
        progressDialog.show()
    }

    /**
     * Same flow as searchWithAuth, but against the public search URL with a plain Volley
     * StringRequest. Entries nest the profile under "user", there is no friendship parsing and
     * there are no ad placeholders, and the kept entries are sorted by followerCount.
     */
    private fun searchWithoutAuth(query: String) {
        val bundle = Bundle()
        bundle.putString("type", "instagram_public_search")
        firebaseAnalytics.logEvent("search", bundle)
        progressDialog.show()
        var query: String? = query
        query = normalizeUsername(query!!)
        hideKeyboard()
        val url =
            "https://www.instagram.com/web/search/topsearch/?context=user&query=$query"
        val request = StringRequest(
            Request.Method.GET, url,
            { response ->
                Logger.instance.logWithTag("Search", response)
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val found = ArrayList<UserProfile>()
                        val json = JSONObject(response)
                        val jsonArray = json.getJSONArray("users")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Unlike the fields below, this read is not guarded, so an entry
                            // without a user object throws JSONException and the whole response is
                            // abandoned in the catch at the end.
                            val u = jsonObject.getJSONObject("user")
                            val user = UserProfile()
                            try {
                                // followerCount is filled from the entry's position value, not
                                // from a follower total. With the sort below, the entry with
                                // position 0 comes first, then 1, and so on.
                                user.followerCount = jsonArray.getJSONObject(i).getInt("position")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.pk = u.getString("pk")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.fullName = u.getString("full_name")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.username = u.getString("username")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.isPrivate = u.getBoolean("is_private")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.isVerified = u.getBoolean("is_verified")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                user.profilePicUrl = u.getString("profile_pic_url")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (user.username.isNotEmpty() && user.pk.isNotEmpty()) {
                                found.add(user)
                            }
                        }
                        // FollowerCountComparator dereferences both elements with !!, and found
                        // holds only non-null profiles. sortWith is stable, so entries with equal
                        // values keep their response order.
                        if (found.size > 1) {
                            found.sortWith(FollowerCountComparator())
                        }
                        lifecycleScope.launch(Dispatchers.Main) {
                            users.clear()
                            users.addAll(found)
                            adapter.notifyDataSetChanged()
                            if (users.size == 0) {
                                Toast.makeText(
                                    this@SearchActivity,
                                    getString(R.string.empty_search_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                                emptyView.visibility = View.VISIBLE
                                recentView.visibility = View.GONE
                                recyclerView.visibility = View.GONE
                            } else {
                                emptyView.visibility = View.GONE
                                recentView.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: JSONException) {
                        // Parse failures on this path are only printed; no error toast is shown,
                        // and the list stays unchanged.
                        e.printStackTrace()
                    }
                }

                try {
                    AdsConfig.instance.showInterstitial(interstitialAd, this@SearchActivity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            },
            { error ->
                println("error-->$error")
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            })
        NetworkManager.getInstance(this).addToRequestQueue(request)
        progressDialog.show()
    }

    fun prepareState() {}

    /**
     * Dispatches on the clicked view's id. Each branch logs its search analytics event after
     * acting, whether or not the input was valid, and blank text gives the invalid-username toast
     * instead of a request.
     */
    fun onClick(view: View) {
        val bundle: Bundle
        when (view.id) {
            R.id.button_search -> {
                val query = searchEditText.getText().toString()
                if (!query.isBlank()) {
                    search(query)
                } else {
                    ToastUtil.instance.showToast(this, getString(R.string.toast_invalid_username))
                }
                bundle = Bundle()
                bundle.putString("button", "button_search")
                bundle.putString("method", "Click search")
                firebaseAnalytics.logEvent("search", bundle)
            }
            R.id.button_profile -> {
                val username = searchEditText.getText().toString()
                if (!username.isBlank()) {
                    openProfile(username)
                } else {
                    ToastUtil.instance.showToast(this, getString(R.string.toast_invalid_username))
                }
                bundle = Bundle()
                bundle.putString("button", "button_profile")
                bundle.putString("method", "Click profile button")
                firebaseAnalytics.logEvent("search", bundle)
            }
            // Returns to the starting state: the text and list are empty, the recent-searches
            // container is shown, and the results and empty views are hidden.
            R.id.button_clear -> {
                searchEditText.text.clear()
                users.clear()
                adapter.notifyDataSetChanged()
                recentView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.GONE
                bundle = Bundle()
                bundle.putString("button", "button_clear")
                firebaseAnalytics.logEvent("search", bundle)
            }
            // Only clipboard text containing "instagram.com/" is accepted. It is normalized here
            // and again inside openProfile, and a null result returns from onClick early, so no
            // analytics event is logged in that case.
            R.id.button_paste_profile -> {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData: CharSequence? = clipboard.text
                var username: String? = null
                if (clipData != null && !clipData.isBlank() &&
                    clipData.toString().contains("instagram.com/")
                ) {
                    username = clipData.toString()
                    val uname = normalizeUsername(username) ?: return
                    openProfile(uname)
                } else {
                    Toast.makeText(
                        this@SearchActivity,
                        getString(R.string.toast_invalid_profile_url),
                        Toast.LENGTH_LONG
                    ).show()
                }
                bundle = Bundle()
                bundle.putString("button", "button_paste_profile")
                bundle.putString("method", "Paste profile")
                firebaseAnalytics.logEvent("search", bundle)
            }
        }
    }

    /**
     * Order matters: views are bound before the listeners and ads that use them, then the
     * recent-searches fragment is shown with the results list hidden, and the legacy-data check
     * runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        bindViews()
        setupListeners()

        loadBannerAd()

        showFragment(homeFragment)
        recyclerView.visibility = View.GONE
        recentView.visibility = View.VISIBLE

        prepareState()
        checkOlderRecentData()
    }

    /**
     * Every resume, including the first one after onCreate, tries to show whatever interstitial
     * has loaded so far and then requests another.
     */
    override fun onResume() {
        super.onResume()
        AdsConfig.instance.showInterstitial(interstitialAd, this)
        loadInterstitialAd()
    }
}
