/*
 * Shows the signed-in account's story tray in a three-column grid, and a sign-in panel when no
 * account is active. onResume checks the active accounts on the IO dispatcher. It then switches to
 * the main thread, toggles the panel and, when signed in, queues a reels-tray request. The
 * response rebuilds the stories list that the adapter and the click listener share, and a tap
 * opens StoryActivity with that user's pk and name.
 */
package app.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.instagram.DeviceHeaderRequest
import app.instagram.InstagramUrls
import app.instagram.LoginErrorHandler
import app.model.UserProfile
import com.prinotor.instantdp2020.app.ui.login_prompt.LoginPromptActivity
import com.prinotor.instantdp2020.app.ui.stories.StoryActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import com.selsaro.velnodor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.ItemClickListener
import network.NetworkManager
import org.json.JSONObject
import story.ui.UserListAdapter

/**
 * Home tab 3: the stories tray of the signed-in account, as StoryFeedActivity shows it; a tap
 * opens that user's stories. Without an account it offers to sign in.
 */
class FourthTabFragment : Fragment() {
    /**
     * Shared by reference with UserListAdapter and the click listener, so it is cleared and
     * refilled in place rather than replaced.
     */
    val stories = ArrayList<UserProfile>()
    private lateinit var adapter: UserListAdapter
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false)
        // The layout's pull-to-refresh serves the older stories tab only.
        rootView.findViewById<View>(R.id.swipeRefreshLayout).isEnabled = false
        adapter = UserListAdapter(stories, requireContext())
        adapter.setListener(object : ItemClickListener {
            // position indexes stories directly, which holds because the adapter's rows mirror
            // this list one to one.
            override fun onItemClick(view: View, position: Int) {
                startActivity(Intent(requireContext(), StoryActivity::class.java)
                    .putExtra("story_id", stories[position].pk).putExtra("username", stories[position].username))
            }
        })
        rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = this@FourthTabFragment.adapter
        }
        rootView.findViewById<View>(R.id.button_sign_in).setOnClickListener {
            startActivity(Intent(requireContext(), LoginPromptActivity::class.java))
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        val database = InstantRoomDatabase.getDatabase(requireContext())
        // The check runs on every resume, so signing in on another screen and coming back shows
        // the tray without recreating the fragment. The database read stays off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val signedIn = database.igAccountDao.active.isNotEmpty()
            // View changes need the main thread, so the result is handed back through a second
            // launch.
            lifecycleScope.launch(Dispatchers.Main) {
                rootView.findViewById<View>(R.id.layout_sign_in).visibility = if (signedIn) View.GONE else View.VISIBLE
                if (signedIn) loadTray()
            }
        }
    }

    private fun loadTray() {
        // Each response replaces the whole list. A tray entry whose parsed user has an empty pk is
        // skipped: for example, 5 entries with one lacking a pk give 4 cells.
        val request = DeviceHeaderRequest(requireContext(), InstagramUrls.instance.reelsTrayUrl, { response ->
            stories.clear()
            val tray = JSONObject(response).getJSONArray("tray")
            for (i in 0 until tray.length()) {
                val user = UserProfile.parser.parseByPk(tray.getJSONObject(i).getJSONObject("user"))
                if (user.pk.isNotEmpty()) stories.add(user)
            }
            adapter.notifyDataSetChanged()
            // The empty view appears only after a response arrives with no usable users. Request
            // errors go to LoginErrorHandler instead and leave the list as it was.
            rootView.findViewById<View>(R.id.emptyView).visibility = if (stories.isEmpty()) View.VISIBLE else View.GONE
        }, LoginErrorHandler(requireContext(), null))
        NetworkManager.getInstance(requireContext()).addToRequestQueue(request)
    }
}
