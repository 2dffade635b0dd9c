/*
 * A screen fragment that shows a fixed version label and the first stored account, and turns taps
 * on its cards into navigation. onCreateView inflates the layout, then gets the Room database,
 * finds the views and fills the version label before it loads the account, because the later steps
 * read those lateinit fields. The account is read on the IO dispatcher and the views are updated
 * on Main, which toggles between the sign-in panel and the profile panel. onClick sends each card
 * to either an app activity or an outside intent, and the outside intents read addresses from
 * remote config fetched in onCreate.
 */
package app.ui.search

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.downloads.DownloadsActivity
import com.prinotor.instantdp2020.app.ui.settings.SettingsActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import feed.model.IGAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.GlideHelper
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.RemoteConfigKeys
import appcontext.AppContextHolder

/**
 * Shows the app version and the active account, and links to rating, contact,
 * downloads and settings.
 */
class MoreFragment : Fragment(), View.OnClickListener {

    /**
     * The inflated layout that every view lookup goes through; it is set in onCreateView, so no
     * method that reads it may run before that.
     */
    lateinit var rootView: View
    /**
     * Holds the first row returned by the DAO; it stays null until a load finds a row, and it is
     * not cleared when a later load comes back empty.
     */
    var account: IGAccount? = null
    lateinit var versionTv: TextView
    lateinit var fullNameTv: TextView
    lateinit var usernameTv: TextView
    lateinit var profileIV: ImageView

    /**
     * Assigned in onCreate, before any view exists, and read only when a card is tapped.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    lateinit var database: InstantRoomDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_more, container, false)
        initDatabase()
        bindViews()
        showVersion()
        loadActiveAccount()
        return rootView
    }

    /**
     * Reloads on every resume, so coming back from settings or sign-in shows the current first
     * account.
     */
    override fun onResume() {
        super.onResume()
        loadActiveAccount()
    }

    fun initDatabase() {
        database = InstantRoomDatabase.getDatabase(requireContext())
    }

    fun bindViews() {
        versionTv = rootView.findViewById(R.id.tv_app_version)
        fullNameTv = rootView.findViewById(R.id.tv_full_name)
        usernameTv = rootView.findViewById(R.id.tv_username)
        profileIV = rootView.findViewById(R.id.imageView)

        // The fragment is the single listener for all six views, and onClick tells them apart by
        // view id.
        rootView.findViewById<View>(R.id.card_rate).setOnClickListener(this)
        rootView.findViewById<View>(R.id.card_instagram).setOnClickListener(this)
        rootView.findViewById<View>(R.id.card_email).setOnClickListener(this)
        rootView.findViewById<View>(R.id.card_settings).setOnClickListener(this)
        rootView.findViewById<View>(R.id.card_downloads).setOnClickListener(this)
        rootView.findViewById<View>(R.id.button_sign_in).setOnClickListener(this)
    }

    /**
     * Reads every stored account off the main thread, then posts the view update to Main because
     * views may only be touched there.
     */
    fun loadActiveAccount() {
        lifecycleScope.launch(Dispatchers.IO) {
            val rawAccounts = database.getIgAccountDao().getAllAccounts()
            Logger.instance.logDebug("Active account: $rawAccounts")
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // The first row counts as the active account; with two rows, only rows[0] is
                    // shown, and with zero rows the sign-in panel becomes visible and the profile
                    // panel is hidden.
                    if (rawAccounts.isNotEmpty()) {
                        //get the acc of this user
                        account = rawAccounts[0]
                        usernameTv.text = "@${account?.username}"
                        // DiskCacheStrategy.NONE keeps the picture out of Glide's disk cache, so
                        // each load fetches it again, with the placeholder showing until it
                        // arrives.
                        if (!requireActivity().isFinishing) {
                            GlideHelper.getGlideFromContext(requireActivity().applicationContext)
                                .load(account?.profilePicUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.placeholder)
                                .into(profileIV)
                        }
                        //hide the sign in info and show the acc details
                        rootView.findViewById<View>(R.id.layout_sign_in_info).visibility = View.GONE
                        rootView.findViewById<View>(R.id.layout_profile_info).visibility = View.VISIBLE
                    } else {
                        //show the sign in info and hide the acc details
                        rootView.findViewById<View>(R.id.layout_sign_in_info).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.layout_profile_info).visibility = View.GONE
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    fun showVersion() {
        val versionText = getString(R.string.text_version)
        // Fills the text_version format string with two fixed arguments, a string and an integer,
        // in that order.
        versionTv.text = String.format(versionText, "6.0.11", 6000011)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here does nothing.
        when (v?.id) {
            R.id.card_rate -> openPlayStore()
            R.id.card_instagram -> openInstagram()
            R.id.card_email -> sendFeedbackEmail()
            R.id.card_settings -> startActivity(Intent(AppContextHolder.getContext(), SettingsActivity::class.java))
            R.id.card_downloads -> startActivity(Intent(AppContextHolder.getContext(), DownloadsActivity::class.java))
            R.id.button_sign_in -> {
                val signInIntent = Intent(AppContextHolder.getContext(), SettingsActivity::class.java).apply {
                    putExtra("action", "sign_in")
                }
                startActivity(signInIntent)
            }
        }
    }

    fun sendFeedbackEmail() {
        val email = remoteConfig.getString(RemoteConfigKeys.contactEmail)
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps, and the recipient
        // comes from remote config.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " | 6.0.11")
        }
        // When no installed app can handle the intent, the tap is silently ignored.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }

    fun openInstagram() {
        try {
            val uri = Uri.parse("http://instagram.com/_u/" + remoteConfig.getString(RemoteConfigKeys.contactUsername))
            val likeIng = Intent(Intent.ACTION_VIEW, uri)
            likeIng.setPackage("com.instagram.android")
            // NO_HISTORY keeps the opened activity off the back stack once it is left, and
            // NEW_DOCUMENT together with MULTIPLE_TASK opens it as its own task.
            likeIng.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            // Fall back to the browser when the Instagram app can't open the profile
            if (IntentUtils.canResolve(requireContext(), likeIng))
                startActivity(likeIng)
            else
                startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/" + remoteConfig.getString(RemoteConfigKeys.contactUsername)))
                )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun openPlayStore() {
        // Builds the market: link from this app's own package name, so the store opens on this
        // app's page.
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
        }
    }

    companion object
}
