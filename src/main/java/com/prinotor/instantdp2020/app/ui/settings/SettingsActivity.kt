/*
 * Shows a settings screen that manages the stored Instagram accounts and the app's preferences.
 * onCreate binds views and opens the database, remote config and analytics. It then loads accounts
 * in IO coroutines that switch to the main thread to refill the shared accounts list and show
 * either the signed-in or signed-out layouts. onClick routes taps by view id to dialogs and
 * outside intents. A successful result from the login screen under loginRequestCode reloads both
 * account views, and switching or signing out rewrites the three session keys in PrefsHelper
 * before reloading.
 */
package com.prinotor.instantdp2020.app.ui.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import app.common.BaseActivity
import app.common.BillingPlans
import app.common.GlideHelper
import app.common.IntentUtils
import app.common.AppLogger as Logger
import app.common.PrefsHelper
import app.common.RemoteConfigKeys
import app.common.SecurePrefs
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.browser.BrowserActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity
import feed.model.IGAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The views and services here are lateinit and filled in onCreate, so any method that touches them
 * must run after bindViews and initServices.
 */
class SettingsActivity : BaseActivity() {

    lateinit var database: InstantRoomDatabase
    lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Holds a copy of every stored account and is replaced only on the main thread by
     * loadAllAccounts. showAccountsDialog builds its rows from it, and card_switch_accounts checks
     * whether it is empty.
     */
    val accounts = arrayListOf<IGAccount>()
    lateinit var versionTv: TextView
    lateinit var switchAccountsView: View
    lateinit var signinInfoView: View
    lateinit var profileInfoView: View
    lateinit var signoutView: View
    lateinit var fullNameTv: TextView
    lateinit var usernameTv: TextView
    lateinit var profileIV: ImageView
    /**
     * Holds the account whose profile is shown. It is set from the first active row in
     * loadActiveAccount and read by sign-out to pick the row to delete.
     */
    var selectedAccount: IGAccount? = null
    /**
     * Passed with every start of InstagramLoginActivity so that onActivityResult can tell that
     * result apart and reload the accounts.
     */
    var loginRequestCode = 41250

    /**
     * The order matters: the layout must be set before bindViews looks up views, and initServices
     * must run before the loaders, whose coroutines use database and firebaseAnalytics. A login
     * screen started by handleSignInAction opens on top, and its result arrives later in
     * onActivityResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        handleSignInAction()
        bindViews()
        initServices()
        loadAllAccounts()
        loadActiveAccount()
        showVersion()
        hidePurchaseLayoutIfNoOrder()
    }

    /**
     * The purchase section is hidden when encrypt returns null for "order_id". Nothing here makes
     * it visible again, so it shows only when an order id is stored.
     */
    private fun hidePurchaseLayoutIfNoOrder() {
        val prefs = SecurePrefs.instance.getEncryptedPrefs(this)
        val orderId = prefs.encrypt("order_id", null)
        if (orderId == null) {
            val purchaseLayoutView = findViewById<View>(R.id.layout_purchase)
            purchaseLayoutView.visibility = View.GONE
        }
    }

    /**
     * Only an extras string "action" equal to "sign_in" opens the login screen at once. Missing
     * extras or any other value leave the screen unchanged.
     */
    private fun handleSignInAction() {
        if (intent.extras != null) {
            val extras = intent.extras!!
            val action = extras.getString("action", null)
            if (action == "sign_in") {
                startActivityForResult(
                    Intent(this, InstagramLoginActivity::class.java),
                    loginRequestCode
                )
            }
        }
    }

    private fun initServices() {
        database = InstantRoomDatabase.getDatabase(this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // firebaseAnalytics is assigned here without being declared in this class, so it belongs
        // to BaseActivity, and every logEvent call here depends on this assignment.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    private fun bindViews() {
        // Each id must exist in activity_settings; otherwise the lookup yields null and the cast,
        // or a later use, fails.
        versionTv = findViewById(R.id.tv_app_version) as TextView
        switchAccountsView = findViewById(R.id.layout_switch_accounts)
        signinInfoView = findViewById(R.id.layout_sign_in_info)
        profileInfoView = findViewById(R.id.layout_profile_info)
        signoutView = findViewById(R.id.layout_sign_out)
        fullNameTv = findViewById(R.id.tv_full_name) as TextView
        usernameTv = findViewById(R.id.tv_username) as TextView
        profileIV = findViewById(R.id.imageView) as ImageView
    }


    /**
     * Reads the active rows on the IO dispatcher, then switches to Main for the view changes,
     * since views may only be touched on that thread.
     */
    private fun loadActiveAccount() {
        lifecycleScope.launch(Dispatchers.IO) {
            //List of active account
            val account = database.getIgAccountDao().getActive()

            Logger.instance.logDebug("Active account: $account")

            lifecycleScope.launch(Dispatchers.Main) {
                // With at least one active row, the profile and sign-out layouts show and the
                // first row becomes selectedAccount. With none, only the sign-in prompt shows.
                if (!account.isEmpty()) {
                    signinInfoView.visibility = View.GONE
                    profileInfoView.visibility = View.VISIBLE
                    signoutView.visibility = View.VISIBLE

                    selectedAccount = account.get(0)

                    usernameTv.text = "@${selectedAccount?.username}"
                    // Disk caching is turned off for the profile picture, so it is not stored on
                    // disk; the placeholder shows until the load completes.
                    GlideHelper.getGlideFromContext(applicationContext)
                        .load(selectedAccount?.profilePicUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder)
                        .into(profileIV)
                } else {
                    signinInfoView.visibility = View.VISIBLE
                    profileInfoView.visibility = View.GONE
                    signoutView.visibility = View.GONE
                }

            }

        }
    }

    private fun loadAllAccounts() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The list is cleared before it is refilled, on the main thread where the dialogs read
            // it, so repeated calls after login, switch or sign-out do not duplicate entries.
            val stored = database.getIgAccountDao().getAll()
            lifecycleScope.launch(Dispatchers.Main) {
                accounts.clear()
                accounts.addAll(stored)
            }
            // Each call also logs a "login" event with the current number of stored accounts. It
            // therefore fires when the screen opens and again after every login, switch and
            // sign-out.
            Logger.instance.logDebug("all accounts-->" + stored)

            val params = Bundle()
            params.putString("method", "instagram")
            params.putInt("accounts", stored.size)
            firebaseAnalytics.logEvent("login", params)
        }
    }

    /**
     * The version name and code are fixed here rather than read from the package. text_version
     * receives the name and then the code, for example "6.0.11" and 6000011.
     */
    private fun showVersion() {
        val versionCode = 6000011
        val versionName = "6.0.11"
        val version = String.format(getString(R.string.text_version), versionName, versionCode)
        versionTv.text = version
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI matches only email apps, and the recipient address
     * from remote config goes in EXTRA_EMAIL. When no app resolves, nothing happens and the user
     * sees no message.
     */
    private fun sendFeedbackEmail() {
        val emailAddress = remoteConfig.getString(RemoteConfigKeys.contactEmail)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.app_name) + " | 6.0.11"
        )

        //to make sure only apps which can process an email app will be used
        if (emailIntent.resolveActivity(packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    /**
     * First targets the Instagram app by package, using the "_u/" path. If IntentUtils.canResolve
     * reports that no app accepts it, the same username opens as a plain web link. Any exception,
     * including one from the fallback, is only printed.
     */
    private fun openInstagram() {
        try {
            val uri = Uri.parse(
                "http://instagram.com/_u/" + remoteConfig.getString(
                    RemoteConfigKeys.contactUsername
                )
            )
            val likeIng = Intent(Intent.ACTION_VIEW, uri)
            likeIng.setPackage("com.instagram.android")
            // These flags open the target in a new task and document of its own, and it is not
            // kept in the back stack after the user leaves it.
            likeIng.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )

            if (IntentUtils.canResolve(this, likeIng)) {
                startActivity(likeIng)
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://instagram.com/" + remoteConfig.getString(
                                RemoteConfigKeys.contactUsername
                            )
                        )
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Tries the market scheme first. When no store app handles it, the ActivityNotFoundException
     * branch opens the web page for the same package name; a failure of that fallback is not
     * caught.
     */
    private fun openPlayStore() {
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                )
            )
        }
    }

    /**
     * Keeps only uiMode from the incoming override and copies every other field from the base
     * context's current configuration. The night mode set through AppCompat therefore still
     * applies, while the remaining settings match the base resources.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Copies accounts into a separate list, so the click handler keeps the rows the dialog showed
     * even if accounts is refilled while the dialog is open.
     */
    private fun showAccountsDialog() {
        var index = 0
        val accountsList = arrayListOf<IGAccount>()
        val accountsArray = Array(accounts.size) { "" }
        for (i in accounts.indices) {
            val account = accounts[i]
            accountsList.add(account)
            accountsArray[i] = account.username
            // The preselected row is the last active one, or row 0 when none is active. For
            // example, with accounts a, b and c where only b is active, index is 1.
            if (accounts[i].isActive == true) {
                index = i
            }
        }

        val activity = this

        // Single-choice rows do not close the dialog by themselves, so onAccountSelected cancels
        // it after switching.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_choose_account))
            .setSingleChoiceItems(accountsArray, index, { dialogInterface, pos ->
                onAccountSelected(activity, accountsList, dialogInterface, pos)
            })
            .setPositiveButton(
                getString(R.string.dialog_action_add_account),
                { dialogInterface: DialogInterface?, which: Int ->
                    onAddAccountSelected(activity, dialogInterface, which)
                })
            .setNegativeButton(R.string.dialog_action_cancel, { dialogInterface, i ->
                onDialogCancelled(dialogInterface, i)
            })
            .create()
            .show()
    }

    private fun showLanguageDialog() {
        val activity = this
        // Codes and labels share positions. A stored "ne" gives index 2 and the label "नेपाली",
        // while an unknown code such as "fr" gives -1, which is raised to 0.
        val languageCode = PrefsHelper.instance.getString("language", "en")
        // falls back to the first entry when the stored code is unknown
        val selectedIndex = arrayOf("en", "in", "ne")
            .indexOf(languageCode).coerceAtLeast(0)
        val items = arrayOf("English", "bahasa Indonesia", "नेपाली")
        val listener = DialogInterface.OnClickListener { dialogInterface, index ->
            onLanguageSelected(arrayOf("en", "in", "ne"), activity, items, dialogInterface, index)
        }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_choose_language))
            .setSingleChoiceItems(items, selectedIndex, listener)
            .create()
            .show()
    }

    /**
     * The index of the tapped label selects the mode at the same position, so themes and labels
     * must stay in the same order. The first entry, -1, goes with the automatic label.
     */
    private fun showThemeDialog() {
        val themes = arrayOf(-1, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES)
        val labels = arrayOf(
            getString(R.string.text_theme_automatic),
            getString(R.string.text_theme_light),
            getString(R.string.text_theme_dark)

        )
        val activity = this
        val listener = DialogInterface.OnClickListener { dialogInterface, index ->
            onThemeSelected(themes, labels, activity, dialogInterface, index)
        }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_theme_choose))
            .setItems(labels, listener)
            .create()
            .show()
    }

    /**
     * Only a successful result for loginRequestCode triggers a reload; a cancelled login or any
     * other request code changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            loadAllAccounts()
            loadActiveAccount()
        }
    }

    /**
     * Public and takes a single View. It branches on the view id, and ids not listed here are
     * ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.button_sign_in -> {
                startActivityForResult(
                    Intent(this, InstagramLoginActivity::class.java),
                    loginRequestCode
                )
            }

            R.id.card_purchase_details -> {
                val encPrefs = SecurePrefs.instance.getEncryptedPrefs(this)
                val plan = encPrefs.encrypt("current_plan", null)
                val orderId = encPrefs.encrypt("order_id", null)
                val token = encPrefs.encrypt("purchase_token", null)
                // A missing value appears as the text "null" through the Kotlin string template,
                // so the message always has three lines, in the order plan, order id, token.
                val msg = "$plan\n$orderId\n$token"
                AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(
                        "Copy") {
                            dialog, which ->
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("purchase", msg)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(this, "Copied!", Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }

            R.id.card_switch_accounts -> {
                // With no stored account the chooser would be empty, so the login screen opens
                // directly instead.
                if (accounts.isNotEmpty()) {
                    showAccountsDialog()
                } else {
                    startActivityForResult(Intent(this, InstagramLoginActivity::class.java), loginRequestCode)
                }
            }

            R.id.card_signout -> showSignOutDialog()

            R.id.card_language -> showLanguageDialog()

            R.id.card_theme -> showThemeDialog()

            R.id.card_instagram -> openInstagram()

            R.id.card_rate -> openPlayStore()

            R.id.card_email -> sendFeedbackEmail()

            // BrowserActivity receives the page address and its title through the "url" and
            // "title" extras.
            R.id.card_privacy -> {
                val privacyIntent = Intent(this, BrowserActivity::class.java)
                privacyIntent.putExtra("url", getString(R.string.url_privacy))
                privacyIntent.putExtra("title", getString(R.string.text_privacy_policy))
                startActivity(privacyIntent)
            }

            R.id.card_tos -> {
                val tosIntent = Intent(this, BrowserActivity::class.java)
                tosIntent.putExtra("url", getString(R.string.url_tos))
                tosIntent.putExtra("title", getString(R.string.text_terms_of_service))
                startActivity(tosIntent)
            }

            R.id.card_open_source_libraries -> {
                val intent = Intent(this, OssLicensesMenuActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun showSignOutDialog() {
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_logout)
            .setMessage(R.string.dialog_message_logout)
            .setPositiveButton(R.string.dialog_action_yes, { dialogInterface: DialogInterface?, which ->
                onSignOutConfirmed(activity, dialogInterface, which)
            })
            .setNegativeButton(R.string.dialog_action_cancel, { dialogInterface, i ->
                onSignOutCancelled(dialogInterface, i)
            })
            .create()
            .show()
    }

    /**
     * The dialog's own list is passed in, so selectedIndex points into the rows that were actually
     * shown. The database and PrefsHelper writes run on IO; the toast, the dialog cancel and the
     * reloads run on Main afterward.
     */
    private fun onAccountSelected(
        baseActivity: BaseActivity,
        accounts: ArrayList<IGAccount>,
        dialogInterface: DialogInterface,
        selectedIndex: Int
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            //make default
            val account = accounts.get(selectedIndex)
            // Calls activateOnly with the chosen id, then copies that account's session values
            // into the three PrefsHelper keys.
            database.getIgAccountDao().activateOnly(account.id)
            PrefsHelper.instance.putString("DS_USER_ID", account.dsUserId)
            PrefsHelper.instance.putString("SESSION_ID", account.sessionid)
            PrefsHelper.instance.putString("CSRFTOKEN", account.csrftoken)

            baseActivity.lifecycleScope.launch(Dispatchers.Main) {
                val msg = getString(R.string.toast_message_switch_successful)
                Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show()
                dialogInterface.cancel()
                loadAllAccounts()
                loadActiveAccount()
                val params = Bundle()
                params.putString("ig_accounts", "switch")
                firebaseAnalytics.logEvent("settings", params)
            }
        }
    }

    /**
     * Compares the stored account count with the limit for the current plan, where a missing
     * "current_plan" counts as "free". For example, a count of 3 against a limit of 3 shows the
     * limit toast, while a count of 2 starts the login screen.
     */
    private fun onAddAccountSelected(baseActivity: BaseActivity, dialogInterface: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            val accounts = database.getIgAccountDao().count()
            Logger.instance.logWithTag("Settings", "accounts_count: $accounts")
            val prefs = SecurePrefs.instance.getEncryptedPrefs(baseActivity)
            val currentPlanName = prefs.encrypt("current_plan", "free")!!
            val accountsLimit = BillingPlans.planAccounts[currentPlanName]
            // A plan name absent from planAccounts returns early. In that case neither the toast
            // nor the login screen appears, and the dialog is not cancelled.
            if (accountsLimit == null) {
                return@launch
            }

            if (accounts >= accountsLimit) {
                val params = Bundle()
                params.putString("ig_accounts", "limit_reached")
                params.putInt("ig_accounts_count", accounts)
                firebaseAnalytics.logEvent("settings", params)
                baseActivity.lifecycleScope.launch(Dispatchers.Main) {
                    val msg = String.format(
                        baseActivity.getString(R.string.toast_message_accounts_limit_reached),
                        accountsLimit
                    )
                    Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show()
                }
            } else {
                startActivityForResult(Intent(baseActivity, InstagramLoginActivity::class.java), loginRequestCode)
            }

            // Runs on both the limit path and the login path, closing the account dialog.
            baseActivity.lifecycleScope.launch(Dispatchers.Main) {
                dialogInterface?.cancel()
            }
        }
    }

    private fun onDialogCancelled(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }

    /**
     * Deletes the selected account and calls clearOwner for the same id, then reads what remains
     * to choose the next account. It needs selectedAccount to be non-null, which holds only after
     * loadActiveAccount has found an active row.
     */
    private fun onSignOutConfirmed(activity: SettingsActivity, dialogInterface: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            activity.database.getIgAccountDao().deleteById(activity.selectedAccount!!.id)
            // This runs for the same account id before the remaining accounts are read from the
            // database; loadAllAccounts then shows them in the list on the main thread.
            activity.database.getFanDao().clearOwner(activity.selectedAccount!!.id)
            val remaining = activity.database.getIgAccountDao().getAll()

            if (!remaining.isEmpty()) {
                val params = Bundle()
                params.putString("ig_accounts", "logout_switch")
                activity.firebaseAnalytics.logEvent("settings", params)
                // The first remaining row becomes both selectedAccount and the only active
                // account, and its session values overwrite the three PrefsHelper keys.
                activity.selectedAccount = remaining.get(0)
                activity.database.getIgAccountDao().activateOnly(activity.selectedAccount!!.id)
                PrefsHelper.instance.putString("DS_USER_ID", activity.selectedAccount!!.dsUserId)
                PrefsHelper.instance.putString("SESSION_ID", activity.selectedAccount!!.sessionid)
                PrefsHelper.instance.putString("CSRFTOKEN", activity.selectedAccount!!.csrftoken)

                activity.lifecycleScope.launch(Dispatchers.Main) {
                    val msg = activity.getString(R.string.toast_message_signed_out)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                    activity.loadAllAccounts()
                    activity.loadActiveAccount()
                }
            } else {
                val params = Bundle()
                params.putString("ig_accounts", "logout")
                activity.firebaseAnalytics.logEvent("settings", params)
                activity.selectedAccount = null
                // With no accounts left, each session key is set to a single space rather than
                // removed.
                PrefsHelper.instance.putString("DS_USER_ID", " ")
                PrefsHelper.instance.putString("SESSION_ID", " ")
                PrefsHelper.instance.putString("CSRFTOKEN", " ")

                activity.lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(activity, R.string.toast_message_signed_out, Toast.LENGTH_SHORT).show()
                    activity.loadAllAccounts()
                    activity.loadActiveAccount()
                }
            }
        }
    }

    private fun onSignOutCancelled(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }

    /**
     * Cancels the dialog first, because single-choice rows keep it open. Only "en" and "ne" call a
     * BaseActivity setter; for any other code, such as "in", only the preference is written. The
     * analytics event records the label, not the code.
     */
    private fun onLanguageSelected(
        languages: Array<String>,
        baseActivity: BaseActivity,
        items: Array<String>,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.cancel()
        if (languages.get(which) == "en")
            baseActivity.setEnglish()
        else if (languages.get(which) == "ne")
            baseActivity.setNepali()
        PrefsHelper.instance.putString("language", languages.get(which))

        val params = Bundle()
        params.putString("language", items.get(which))
        firebaseAnalytics.logEvent("settings", params)

        val msg = getString(R.string.toast_message_language_change_success)
        Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show()
    }

    private fun onThemeSelected(
        themes: Array<Int>,
        labels: Array<String>,
        baseActivity: BaseActivity,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        // The mode is applied app-wide at once and saved as an Int under "theme". The dialog needs
        // no cancel, because setItems closes it on a tap.
        AppCompatDelegate.setDefaultNightMode(themes.get(which))
        PrefsHelper.instance.putInt("theme", themes.get(which))

        val params = Bundle()
        params.putString("theme", labels.get(which))
        firebaseAnalytics.logEvent("settings", params)
    }

}
