/*
 * A menu screen that wires each card in its layout to a handler which opens another activity. Most
 * handlers start their screen straight away. The insights card first reads the stored accounts on
 * the IO dispatcher, then hops back to the main dispatcher to choose among the insights,
 * login-prompt and premium screens, based on the saved plan. That choice needs the account read to
 * finish first, so openInsightsFor is only called from inside the background coroutine.
 */
package app.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.selsaro.velnodor.R
import app.common.BaseFragment
import app.common.BillingPlans
import app.common.AppLogger as Logger
import app.common.SecurePrefs
import android.widget.Toast
import com.prinotor.instantdp2020.app.ui.awesome_fonts.AwesomeFontsActivity
import com.prinotor.instantdp2020.app.ui.crop.GridCropActivity
import com.prinotor.instantdp2020.app.ui.favourites.FavouritesActivity
import com.prinotor.instantdp2020.app.ui.insights.InsightsActivity
import com.prinotor.instantdp2020.app.ui.login_prompt.LoginPromptActivity
import com.prinotor.instantdp2020.app.ui.postsdownloader.PostsDownloaderActivity
import com.prinotor.instantdp2020.app.ui.premium.PremiumActivity
import com.prinotor.instantdp2020.app.ui.swipe_photo.SwipePhotoActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import feed.model.IGAccount
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MenuFragment : BaseFragment(){
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    private fun openInsights(v: View) {
        val bundle = Bundle()
        bundle.putString("cards", "insights")
        // The "home" event with cards=insights is logged before any plan or account check, so
        // every tap is counted whatever screen follows.
        firebaseAnalytics.logEvent("home", bundle)
        var activeAccount: IGAccount? = null

        // The database read runs off the main thread, while the screen choice is posted back to
        // Main because it shows a toast and starts an activity.
        lifecycleScope.launch(Dispatchers.IO) {
            val db = InstantRoomDatabase.getDatabase(requireContext())
            val allAccounts = db.getIgAccountDao().getAllAccounts()
            Logger.instance.logDebug("Active account: $allAccounts")

            if (allAccounts.isNotEmpty()) {
                // Takes whatever row the DAO returns first; with no rows activeAccount stays null,
                // which later leads to the login prompt.
                activeAccount = allAccounts[0]
            }
            // The screen is chosen once the account has been read.
            lifecycleScope.launch(Dispatchers.Main) { openInsightsFor(activeAccount) }
        }
    }

    /**
     * Premium access with an account opens insights, premium access without one opens the login
     * prompt, and anything else shows a toast and opens the premium screen.
     */
    private fun openInsightsFor(activeAccount: IGAccount?) {
        val prefs = SecurePrefs.instance.getEncryptedPrefs(requireContext())
        // A missing "current_plan" key falls back to "free".
        val currentPlan = prefs.getString(  "current_plan", "free")!!
        // A plan string absent from the map yields null, which the == true check treats the same
        // as false.
        val hasPremiumFeatures: Boolean? = BillingPlans.planPremiumAccess[currentPlan]

        var intent: Intent

        if(hasPremiumFeatures == true)
        {
            intent = if (activeAccount != null) {
                Intent(AppContextHolder.getContext(), InsightsActivity::class.java)
            } else {
                Intent(AppContextHolder.getContext(), LoginPromptActivity::class.java)
            }
        } else {
            val message = getString(R.string.toast_message_insights_unavailable_for_free)
            // Uses the fragment's context while it is attached, otherwise the context from
            // AppContextHolder.
            val popup = Toast.makeText(context ?: AppContextHolder.getContext(), message, Toast.LENGTH_SHORT)
            popup.show()

            intent = Intent(AppContextHolder.getContext(), PremiumActivity::class.java)
        }

        // One startActivity call serves all three branches, since each one assigns intent.
        startActivity(intent)
    }

    /**
     * Like the other simple handlers, this one starts its activity with no extras and ignores the
     * clicked view.
     */
    private fun openAwesomeFonts(v: View) {
        val intent: Intent = Intent(AppContextHolder.getContext(), AwesomeFontsActivity::class.java)
        startActivity(intent)
    }

    private fun openSwipePhoto(v: View) {
        val intent: Intent = Intent(AppContextHolder.getContext(), SwipePhotoActivity::class.java)
        startActivity(intent)
    }

    private fun openGridCrop(v: View) {
        val intent: Intent = Intent(AppContextHolder.getContext(), GridCropActivity::class.java)
        startActivity(intent)
    }

    private fun openFavourites(v: View) {
        val intent: Intent = Intent(AppContextHolder.getContext(), FavouritesActivity::class.java)
        startActivity(intent)
    }

    private fun openPostsDownloader(v: View) {
        val intent: Intent = Intent(AppContextHolder.getContext(), PostsDownloaderActivity::class.java)
        startActivity(intent)
    }

    private fun openPremium(v: View) {
        // Unlike the other handlers, this one uses the fragment's own context, so it throws if the
        // fragment is detached.
        val intent: Intent = Intent(requireContext(), PremiumActivity::class.java)
        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The false flag leaves attaching the view to the container to the fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_menu, container, false)
        // Each card id must exist in fragment_menu, or findViewById returns null and the listener
        // call throws.
        rootView.findViewById<View>(R.id.card_premium).setOnClickListener { v -> openPremium(v) }
        rootView.findViewById<View>(R.id.card_insights).setOnClickListener { v -> openInsights(v) }
        rootView.findViewById<View>(R.id.card_fonts).setOnClickListener { v -> openAwesomeFonts(v) }
        rootView.findViewById<View>(R.id.card_swipe).setOnClickListener { v -> openSwipePhoto(v) }
        rootView.findViewById<View>(R.id.card_grid).setOnClickListener { v -> openGridCrop(v) }
        rootView.findViewById<View>(R.id.card_favourites).setOnClickListener { v -> openFavourites(v) }
        rootView.findViewById<View>(R.id.card_posts_download).setOnClickListener { v -> openPostsDownloader(v) }

        return rootView
    }
}
