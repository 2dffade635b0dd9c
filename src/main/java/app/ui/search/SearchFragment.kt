/*
 * Drives a search screen that looks up accounts by name or profile link and lists the matching
 * users. Typed or pasted text is reduced to a bare, URL-encoded username by normalizeUsername. It
 * is then either opened directly in ProfileActivity or sent as a search. A search uses the
 * signed-in endpoint when the local account table has rows and the public endpoint otherwise. Both
 * search paths parse the JSON on an IO coroutine, then on the main thread replace the shared users
 * list that the RecyclerView adapter reads and switch between the empty, info and result views.
 * onCreateView also starts native ad loading and checks for recent searches kept in an older
 * database.
 */
package app.ui.search

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.AdsConfig
import app.common.BaseFragment
import app.common.InstantProgressDialog
import app.common.JsonHelper
import app.common.AppLogger as Logger
import app.common.ToastUtil
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.model.FriendshipStatus
import app.model.UserProfile
import feed.model.BaseModel
import network.NetworkManager
import network.NetworkUtils

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.home.NewHomeActivity
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity
import com.prinotor.instantdp2020.database.old.OldRoomDatabase

import story.ui.UserListAdapter as UserAdapter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import appcontext.AppContextHolder

import listener.ItemClickListener as OnItemClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections

/**
 * Every tap on the clear, search, paste and profile buttons goes through onClick, which is why the
 * fragment implements View.OnClickListener.
 */
class SearchFragment : BaseFragment(), View.OnClickListener {
    lateinit var searchEditText: EditText
    lateinit var profileButton: ImageButton
    lateinit var searchImageButton: ImageButton
    lateinit var clearImageButton: ImageButton
    lateinit var recyclerView: RecyclerView
    lateinit var homeInfoView: View
    lateinit var nativeAdShimmer: ShimmerFrameLayout
    lateinit var nativeAdView: TemplateView
    lateinit var emptyView: View
    lateinit var resultView: View
    lateinit var adapter: UserAdapter
    lateinit var progressDialog: InstantProgressDialog
    lateinit var rootView: View
    /**
     * Backing list for the adapter, created once and never reassigned; each search clears and
     * refills it on the main thread and then calls notifyDataSetChanged, and the row click
     * handlers index into it by adapter position.
     */
    val users = ArrayList<UserProfile>()
    lateinit var nativeAdLoader: AdLoader


    /**
     * Orders profiles by followerCount, smallest first, using compareValues; searchPublic fills
     * that field from each result's position, so sorting with it puts position 0 before 1, 1
     * before 2, and so on.
     */
    private inner class FollowerCountComparator : Comparator<UserProfile> {
        override fun compare(t1: UserProfile, t2: UserProfile): Int {
            val f1 = t1.followerCount
            val f2 = t2.followerCount
            return compareValues(f1, f2)
        }
    }

    private fun setupPlaceholder() {
    }

    /**
     * Clears focus first so the field stops requesting the keyboard, hides the soft input bound to
     * the field's window token, then tells the window to keep the keyboard hidden; any failure,
     * such as requireActivity throwing when the fragment is detached, is only printed.
     */
    private fun hideKeyboard() {
        try {
            searchEditText.clearFocus()
            val inputManager: InputMethodManager =
                requireActivity().getSystemService(
                    AppCompatActivity.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            inputManager.hideSoftInputFromWindow(searchEditText.windowToken, 0)
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds every lateinit view field from rootView, so it must run after rootView is inflated and
     * before setupListeners, which needs adapter; the clear button starts INVISIBLE and only the
     * text watcher reveals it.
     */
    private fun initViews() {
        searchEditText = rootView.findViewById(R.id.et_search)
        profileButton = rootView.findViewById(R.id.button_profile)
        searchImageButton = rootView.findViewById(R.id.button_search)
        clearImageButton = rootView.findViewById(R.id.button_clear)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        homeInfoView = rootView.findViewById(R.id.layout_home_info)

        nativeAdView = rootView.findViewById(R.id.layout_native_ad)
        nativeAdShimmer = rootView.findViewById(R.id.layout_native_ad_shimmer)

        emptyView = rootView.findViewById(R.id.layout_empty)
        resultView = rootView.findViewById(R.id.layout_result)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = UserAdapter(users, requireContext())
        recyclerView.adapter = adapter
        clearImageButton.visibility = View.INVISIBLE
        progressDialog = InstantProgressDialog(requireContext())
    }

    private fun setupListeners() {
        clearImageButton.setOnClickListener(this)
        searchImageButton.setOnClickListener(this)
        rootView.findViewById<View>(R.id.button_paste_profile).setOnClickListener(this)
        rootView.findViewById<View>(R.id.button_profile).setOnClickListener(this)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the clear button only while the field holds non-whitespace text; for
                // example a single typed space keeps it hidden.
                if (s.isNullOrBlank())
                    clearImageButton.visibility = View.INVISIBLE
                else
                    clearImageButton.visibility = View.VISIBLE

            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        // Handles Enter from the soft or hardware keyboard; only the ACTION_DOWN of KEYCODE_ENTER
        // is consumed by returning true, so the matching key-up and every other key fall through
        // to default handling.
        searchEditText.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                val bundle = bundleOf(
                    "button" to "search_enter_action",
                    "method" to "Click search keyboard"
                )
                // The event is logged before the query is checked, so Enter presses on a blank
                // field are counted too.
                firebaseAnalytics.logEvent("search", bundle)
                val query = searchEditText.text.toString()
                if (query.isBlank()) {
                    ToastUtil.instance.showToast(
                        requireContext(),
                        getString(R.string.toast_invalid_username)
                    )

                } else {
                    // The search button's visibility picks the action: while it is shown Enter
                    // runs a search, otherwise the text is opened as a profile directly.
                    if (searchImageButton.visibility == View.VISIBLE)
                        search(query)
                    else
                        openProfile(query)
                }
                true
            } else false
        }

        // Tap and long press behave the same: the row at that position in users is serialized to
        // JSON under the user extra and opened in ProfileActivity.
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val user = users[position]
                val useradprofile = Intent(
                    AppContextHolder.getContext(),
                    ProfileActivity::class.java
                )
                useradprofile.putExtra("user", JsonHelper.instance.toJson(user))
                startActivity(useradprofile)
            }

            override fun onItemLongClick(view: View, position: Int) {
                val user = users[position]
                val useradprofile = Intent(
                    AppContextHolder.getContext(),
                    ProfileActivity::class.java
                )
                useradprofile.putExtra("user", JsonHelper.instance.toJson(user))
                startActivity(useradprofile)
            }
        })
    }

    /**
     * Starts the shimmer placeholder and asks for up to three native ads with the home ad unit id;
     * each delivered ad is styled with the app background colour and set into the template view.
     */
    private fun loadNativeAd() {
        nativeAdShimmer.startShimmer()

        nativeAdLoader = AdLoader.Builder(requireContext(), getString(R.string.ad_native_home)).forNativeAd { nativeAd: NativeAd ->
            val styles =
                NativeTemplateStyle.Builder().withMainBackgroundColor(
                    ColorDrawable(
                        ContextCompat.getColor(
                            AppContextHolder.getContext(),
                            R.color.colorBackground
                        )
                    )
                ).build()

            nativeAdView.setStyles(styles)
            nativeAdView.setNativeAd(nativeAd)

        }.withAdListener(object : AdListener() {
            // On a failed load, and again when an ad is closed, the shimmer is stopped and removed
            // and the template view is made visible.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                nativeAdShimmer.stopShimmer()
                nativeAdShimmer.visibility = View.GONE
                nativeAdView.visibility = View.VISIBLE
            }

            override fun onAdClosed() {
                nativeAdShimmer.stopShimmer()
                nativeAdShimmer.visibility = View.GONE
                nativeAdView.visibility = View.VISIBLE
            }
        }).build()
        nativeAdLoader.loadAds(AdsConfig.instance.buildAdRequest(), 3)

    }

    /**
     * Reduces a link or name to a bare username: both profile link prefixes are stripped, every
     * slash removed, anything from the first question mark on cut off, and the rest URL-encoded as
     * UTF-8. For example a www profile link ending in some.user/?hl=en loses its prefix, becomes
     * some.user?hl=en once the slashes go, and some.user after the split.
     */
    private fun normalizeUsername(username: String): String? {
        var username = username
        username = username.replace("https://instagram.com/", "")
        username = username.replace("https://www.instagram.com/", "")
        username = username.replace("/", "")
        if (username.contains("?")) {
            val usernames = username.split("?")
            username = usernames[0]
        }
        try {
            // Encoding keeps characters such as spaces from breaking the search URL's query
            // string, e.g. a b becomes a+b; null is returned only when this call throws.
            username = URLEncoder.encode(username, "utf-8")
            return username
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Without a network only a toast is shown. Otherwise the host's interstitial is requested
     * first, the stored accounts are read off the main thread, and the choice of endpoint is made
     * back on the main thread, where the dialog and views may be touched.
     */
    private fun search(usernameOrUrl: String) {
        if (!NetworkUtils.isNetworkAvailable(requireContext()))
            ToastUtil.instance.showNoInternetToast(requireContext())
        else {
            closeSearchPanel()
            lifecycleScope.launch(Dispatchers.IO) {
                val accounts = database.igAccountDao.all
                lifecycleScope.launch(Dispatchers.Main) {
                    // Any stored account switches to the authenticated endpoint; an empty table
                    // falls back to the public one.
                    if (accounts.isNotEmpty())
                        searchWithAuth(usernameOrUrl)
                    else
                        searchPublic(usernameOrUrl)
                }
            }

        }
    }

    /**
     * Does nothing when normalization returns null; otherwise a UserProfile built from only the
     * username is serialized and handed to ProfileActivity, and any failure in building or
     * starting it is printed and ignored.
     */
    private fun openProfile(usernameOrUrl: String) {
        val username = normalizeUsername(usernameOrUrl)
        username?.let {
            try {
                val user = UserProfile(it)
                val useradprofile = Intent(
                    AppContextHolder.getContext(),
                    ProfileActivity::class.java
                )
                useradprofile.putExtra("user", JsonHelper.instance.toJson(user))
                startActivity(useradprofile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //search using instagram auth api
    private fun searchWithAuth(usernameOrUrl: String) {
        val bundle = bundleOf(
            "type" to "instagram_auth_api_search"
        )
        // Logs which endpoint is used before the request is built.
        firebaseAnalytics.logEvent("search", bundle)

        // The dialog is shown here and again after the request is queued; the success and error
        // handlers each dismiss it only if it is still showing.
        progressDialog.show()
        val username = normalizeUsername(usernameOrUrl)
        hideKeyboard()
        // A null username, which normalizeUsername returns only when encoding fails, leaves an
        // empty string in the {username} slot of the URL template.
        val url = InstagramUrls.userSearchUrl.replace("{username}", username ?: "")
        val request = DeviceHeaderRequest(requireContext(), url, {
            run {
                // The raw response is logged first; parsing then moves to an IO coroutine so a
                // large user array does not block the main thread.
                Logger.instance.logWithTag("Auth Search", it!!)
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val found = ArrayList<UserProfile>()
                        val jsonResponse = JSONObject(it)
                        val jsonArray = jsonResponse.getJSONArray("users")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val user = UserProfile()
                            try {
                                // Each field is read in its own try block, so one missing or
                                // mistyped key leaves only that field at its default instead of
                                // dropping the row; pk arrives as a number and is stored as its
                                // decimal string.
                                user.pk = jsonObject.getLong("pk").toString()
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
                                user.profilePicUrl = jsonObject.getString("profile_pic_url")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // A row is kept when it has both a username and a pk.
                            if (user.username!!.isNotEmpty() && user.pk!!.isNotEmpty()) {
                                try {
                                    // Friendship status is optional: if the object is missing,
                                    // friendship stays unset but the row is still added.
                                    val status = jsonObject.getJSONObject("friendship_status")
                                    user.friendship = FriendshipStatus.parser.parse(status)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                found.add(user)

                                //add native ad, while ads are on
                                if (AdsConfig.instance.isAdsEnabled && i > 0 && i % AdsConfig.nativeAdCount == 0) {
                                    val nativeAd: BaseModel = UserProfile()
                                    nativeAd.id = 1
                                    (found as ArrayList<BaseModel>).add(nativeAd)
                                }
                            }
                        }
                        // The results are swapped into users only on the main thread, since the
                        // adapter reads that list during layout.
                        lifecycleScope.launch(Dispatchers.Main) {
                            users.clear()
                            users.addAll(found)
                            adapter.notifyDataSetChanged()
                            // If no rows were kept, a toast and the empty layout are shown;
                            // otherwise the list replaces both the empty view and the home info
                            // view.
                            if (users.size == 0) {
                                Toast.makeText(
                                    context ?: AppContextHolder.getContext(),
                                    getString(R.string.empty_search_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                                emptyView.visibility = View.VISIBLE
                                homeInfoView.visibility = View.GONE
                                recyclerView.visibility = View.GONE
                            } else {
                                emptyView.visibility = View.GONE
                                homeInfoView.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A malformed body, such as one without a users array, ends in a generic
                        // error toast posted back to the main thread, and the earlier results
                        // remain.
                        lifecycleScope.launch(Dispatchers.Main) { ToastUtil.instance.showGenericError(requireContext()) }
                    }
                }
                // This runs right after the IO coroutine is launched, so the dialog closes when
                // the response arrives rather than when parsing finishes.
                if (progressDialog.isShowing) progressDialog.dismiss()
            }
        }) {
            // The error callback prints the error and closes the dialog; the previous results stay
            // on screen.
            println("error-->$it")
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
        NetworkManager.getInstance(requireContext()).addToRequestQueue(request)
        progressDialog.show()

    }

    //search using public api
    private fun searchPublic(usernameOrUrl: String) {
        val bundle = bundleOf(
            "type" to "instagram_public_search"
        )
        firebaseAnalytics.logEvent("search", bundle)

        progressDialog.show()
        val username = normalizeUsername(usernameOrUrl)
        hideKeyboard()
        // The public endpoint takes the encoded username as its query and asks for at most 20
        // results.
        val url = "https://www.instagram.com/web/search/topsearch/?query=$username&count=20"
        val request: StringRequest = StringRequest(Request.Method.GET, url, {
            run {
                Logger.instance.logWithTag("Search", it!!)
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val found = ArrayList<UserProfile>()
                        val jsonResponse = JSONObject(it)
                        val jsonArray: JSONArray = jsonResponse.getJSONArray("users")
                        for (i in 0 until jsonArray.length()) {
                            // In this response each entry wraps the profile under a user key,
                            // while position sits on the entry itself.
                            val jsonObject = jsonArray.getJSONObject(i).getJSONObject("user")
                            val user = UserProfile()

                            try {
                                // The entry's position is stored in followerCount so that
                                // FollowerCountComparator can restore ranking order after
                                // filtering.
                                user.followerCount = jsonArray.getJSONObject(i).getInt("position")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                user.pk = jsonObject.getString("pk")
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
                                user.profilePicUrl = jsonObject.getString("profile_pic_url")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Only rows with a non-empty username and pk are kept; unlike the
                            // authenticated path, no friendship status or ad rows are added here.
                            if (user.username!!.isNotEmpty() && user.pk!!.isNotEmpty()) {
                                found.add(user)
                            }
                        }
                        //sort array
                        if (found.size > 1) {
                            // Runs only for two or more results, since zero or one result needs no
                            // ordering.
                            Collections.sort(found, FollowerCountComparator())
                        }
                        lifecycleScope.launch(Dispatchers.Main) {
                            users.clear()
                            users.addAll(found)
                            adapter.notifyDataSetChanged()
                            if (users.size == 0) {
                                Toast.makeText(
                                    context ?: AppContextHolder.getContext(),
                                    getString(R.string.empty_search_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                                emptyView.visibility = View.VISIBLE
                                homeInfoView.visibility = View.GONE
                                recyclerView.visibility = View.GONE
                            } else {
                                emptyView.visibility = View.GONE
                                homeInfoView.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                            }
                        }

                    } catch (e: JSONException) {
                        // A JSON failure on this path is only printed, so the list keeps its
                        // previous contents and no toast appears.
                        e.printStackTrace()
                    }
                }
                if (progressDialog.isShowing) progressDialog.dismiss()
            }
        }) {
            println("error-->$it")
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
        NetworkManager.getInstance(requireContext()).addToRequestQueue(request)
        progressDialog.show()
    }

    /**
     * Each recognized button fills the analytics bundle and reaches the single search event logged
     * at the end; an unknown id returns early and logs nothing.
     */
    override fun onClick(view: View) {
        val bundle = bundleOf()
        when (view.id) {
            R.id.button_clear -> {
                // Clearing the text also empties the shared results list and returns to the home
                // info view.
                searchEditText.text.clear()
                users.clear()
                adapter.notifyDataSetChanged()
                homeInfoView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.GONE

                bundle.putString("button", "button_clear")
            }

            R.id.button_paste_profile -> {
                val clipboardManager = requireActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                // A clipboard with no text, or with text that lacks the profile link host, gets a
                // toast; the check that follows, on the same text, decides whether a profile
                // opens.
                if(clipboardManager.text.isNullOrBlank() || !clipboardManager.text.toString().contains("instagram.com/")
                ) {
                    Toast.makeText(
                        context ?: AppContextHolder.getContext(),
                        getString(R.string.toast_invalid_profile_url),
                        Toast.LENGTH_LONG
                    ).show()
                }
                val userIdOrUrl = clipboardManager.text.toString()
                if (userIdOrUrl.contains("instagram.com/")) {
                    var username = normalizeUsername(userIdOrUrl)
                    // If normalization fails, the return exits onClick, so no analytics event is
                    // logged for that tap.
                    openProfile(username ?: return)
                }

                bundle.putString("button", "button_paste_profile")
                bundle.putString("method", "Paste profile")
            }
            // The search button always runs a search, unlike Enter, whose action depends on this
            // button's visibility.
            R.id.button_search -> {
                val query = searchEditText.text.toString()
                if (query.isBlank()) {
                    ToastUtil.instance.showToast(
                        requireContext(),
                        getString(R.string.toast_invalid_username)
                    )

                } else {
                    search(query)
                }
                bundle.putString("button", "button_search")
                bundle.putString("method", "Click search")
            }
            // Opens the typed text as a profile without searching, after the same blank check as
            // the search button.
            R.id.button_profile -> {
                val query = searchEditText.text.toString()
                if (query.isBlank()) {
                    ToastUtil.instance.showToast(
                        requireContext(),
                        getString(R.string.toast_invalid_username)
                    )

                } else {
                    openProfile(query)
                }
                bundle.putString("button", "button_profile")
                bundle.putString("method", "Click profile button")
            }
            else -> return

        }
        firebaseAnalytics.logEvent("search", bundle)

    }

    /**
     * Order matters: rootView is assigned before initViews reads from it, and initViews creates
     * the adapter before setupListeners attaches its listener. The banner ad view is hidden; the
     * native ad area loads only when ads are enabled, and otherwise its shimmer is removed.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_search, container, false)
        initViews()
        setupListeners()
        rootView.findViewById<View>(R.id.adView).visibility = View.GONE
        recyclerView.visibility = View.GONE
        homeInfoView.visibility = View.VISIBLE
        setupPlaceholder()
        checkOlderRecentData()
        if (AdsConfig.instance.isAdsEnabled) {
            loadNativeAd()
        } else {
            nativeAdShimmer.visibility = View.GONE
        }
        return rootView
    }

    /**
     * Asks the host activity for an interstitial ad; if the fragment sits in another activity, the
     * failed cast is caught and printed, and the search still goes ahead.
     */
    private fun closeSearchPanel() {
        try {
            (requireActivity() as NewHomeActivity).showInterstitialAd()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks for recent searches kept by an older Room database. The query runs on IO; when rows
     * exist, a newline-separated list of their usernames is built and a button is revealed on the
     * main thread.
     */
    private fun checkOlderRecentData() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val roomDatabase = OldRoomDatabase.getDatabase(requireContext())

                val entries = roomDatabase.userDao().all
                if (entries.size > 0) lifecycleScope.launch(Dispatchers.Main) {
                    val entryList = StringBuilder()
                    for (entry in entries) {
                        entryList.append(entry.username)
                        entryList.append("\n")
                    }
                    val oldEntryButton = rootView.findViewById<Button>(R.id.button_old_recents)
                    oldEntryButton.visibility = View.VISIBLE
                    oldEntryButton.setOnClickListener {

                        // The dialog lists the old usernames. Cancel only closes it, while the
                        // positive button deletes every old row off the main thread and then hides
                        // the button and closes the dialog.
                        AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.text_old_search_data))
                            .setMessage(entryList)
                            .setNegativeButton(
                                R.string.dialog_action_cancel
                            ) { dialog, which -> dialog.dismiss() }
                            .setPositiveButton(
                                getString(R.string.button_dont_show_again)
                            ) { dialog, which ->
                                lifecycleScope.launch(Dispatchers.IO) {
                                    roomDatabase.userDao().deleteAll()
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        oldEntryButton.visibility = View.GONE
                                        dialog.dismiss()
                                    }
                                }
                            }.create().show()
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while opening or reading the old database are printed, and the
                // button stays hidden.
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so the new fragment gets no arguments Bundle.
         */
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }
}
