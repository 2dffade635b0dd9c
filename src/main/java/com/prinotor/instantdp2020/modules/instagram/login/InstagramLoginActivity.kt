/*
 * Runs the Instagram web login page in a WebView and, once it reaches the home URL, saves the
 * session cookies, fetches the user's profile and stores it as an account. onCreate clears all
 * WebView cookies and loads the login page. onPageFinished on the exact home URL hands the cookie
 * string to SessionCookieStore and, if that succeeds, calls fetchUserInfo. The response is read
 * for its "user" object, which saveAndNavigateToHome writes to preferences and inserts as an
 * IGAccount on the IO dispatcher. It then finishes with RESULT_OK on the main thread. The user ID
 * for the lookup and the session values copied into the account are read back from PrefsHelper
 * keys, not from the cookie string.
 */
package com.prinotor.instantdp2020.modules.instagram.login

import android.content.res.AssetManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.selsaro.velnodor.R
import app.common.BaseActivity
import app.common.AppLogger as Logger
import app.common.PrefsHelper
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.instagram.LoginErrorHandler
import app.instagram.SessionCookieStore
import app.model.UserProfile
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import feed.model.IGAccount
import network.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class InstagramLoginActivity : BaseActivity() {

    /**
     * The home URL can finish loading more than once. This flag makes only the first successful
     * cookie save start the profile fetch, and it is never reset.
     */
    var loginHandled = false
    lateinit var database : InstantRoomDatabase

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instagram_login)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        database = InstantRoomDatabase.getDatabase(this)
        val params = Bundle()
        params.putString("method", "instagram")
        params.putString("state", "insta_browser_initiate")
        firebaseAnalytics.logEvent("login", params)


        val browser = findViewById<WebView>(R.id.browser)
        browser.settings.javaScriptEnabled = true

        // Clearing cookies first makes the login page start signed out, so the cookies read later
        // come from this login.
        CookieManager.getInstance().removeAllCookie()


        browser.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                println("url-->$url")

                // This is an exact string match, so a home URL with a query string or without the
                // trailing slash does not trigger the save.
                if (url == "https://www.instagram.com/") {

                    val cookies = CookieManager.getInstance().getCookie(url)
                    Log.d(javaClass.simpleName, "All the cookies in a string: ${cookies?.length ?: 0} chars")

                    val cookieStore = SessionCookieStore.getInstance(this@InstagramLoginActivity)
                    val success = cookieStore.saveCookieString(cookies)

                    // If saving fails, nothing else happens and the user stays on the page.
                    if (success) {

                        if (!loginHandled) {

                            loginHandled = true
                            fetchUserInfo()
                        }

                        browser.stopLoading()

                    }
                }
            }
        }

        browser.loadUrl(InstagramUrls.instance.loginPageUrl)
    }

    /**
     * Gives LoginErrorHandler a callback that does nothing when an error is received.
     */
    class EmptyLoginListener : LoginErrorHandler.ErrorCallback {
        override fun onErrorReceived() {}
    }

    companion object {

        /**
         * A JSONException, for example a response without "user", is only printed. The activity
         * stays open on the WebView.
         */
        private fun onUserInfoResponse(activity: InstagramLoginActivity, response : String)
        {
            Logger.instance.logDebug("myProfile--data-->$response")
            try {

                val jsonObject = JSONObject(response)
                val userObject = jsonObject.getJSONObject("user")


                val userProfile = UserProfile.parser.parseByPk(userObject)
                activity.saveAndNavigateToHome(userProfile)


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }

    private fun fetchUserInfo() {
        // If DS_USER_ID is unset, the empty default replaces {id}, so the URL is built with no ID.
        val userId = PrefsHelper.instance.getString("DS_USER_ID", "")!!
        val requestUrl = InstagramUrls.instance.userInfoUrl.replace("{id}", userId)
        val request = DeviceHeaderRequest(this,requestUrl, {response -> onUserInfoResponse(this, response)}, LoginErrorHandler(this,EmptyLoginListener()))

        NetworkManager.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Every menu item, not only Up, logs a close event and finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val params = Bundle()
        params.putString("method", "instagram")
        params.putString("state", "insta_browser_close_button")

        firebaseAnalytics.logEvent("login", params)
        finish()

        return super.onOptionsItemSelected(item)
    }

    /**
     * The profile fields go to preferences before the database insert. As a result, IS_LOGGED_IN
     * is already true even if the insert fails.
     */
    private fun saveAndNavigateToHome(userProfile : UserProfile) {
        val prefs = PrefsHelper.instance
        prefs.putString("USER_DP", userProfile.profilePicUrl)
        prefs.putString("USERNAME", userProfile.username)
        prefs.putString("USER_ID", userProfile.pk)
        prefs.putBoolean("IS_LOGGED_IN", true)
        val params = Bundle()
        params.putString("method", "instagram")
        params.putString("state", "insta_browser_success")

        firebaseAnalytics.logEvent("login", params)

        val accountName = userProfile.username
        val accountOwnerId = userProfile.pk
        val displayPicUrl = userProfile.profilePicUrl
        // DS_USER and DS_USER_ID are separate keys, stored in different account fields. A missing
        // value becomes an empty string.
        val userId = prefs.getString("DS_USER", "") ?: ""
        val instagramId = prefs.getString("DS_USER_ID", "") ?: ""
        val csrfToken = prefs.getString("CSRFTOKEN", "") ?: ""
        val sessionId = prefs.getString("SESSION_ID", "") ?: ""
        val isLoggedIn = true

        val account = IGAccount(0,accountOwnerId, accountName, displayPicUrl, instagramId, userId,
                sessionId, csrfToken, isLoggedIn)

        // The insert runs off the main thread. The toast, setResult and finish are then posted
        // back to Main on the same lifecycle scope.
        lifecycleScope.launch(Dispatchers.IO) {

            database.getIgAccountDao().insert(account)

            Logger.instance.logDebug("Added new USER-->")

            lifecycleScope.launch(Dispatchers.Main) {

                Toast.makeText(this@InstagramLoginActivity,getString(R.string.toast_message_account_added),Toast.LENGTH_SHORT).show()


                // RESULT_OK tells the caller that an account was added.
                setResult(RESULT_OK)
                finish()

            }

        }



    }
}
