/*
 * Shows the stored recent searches in a two-column staggered grid and lets the user open a
 * profile, delete one entry or clear the whole history. The database is opened in onCreate.
 * onCreateView then builds the views and listeners and loads the data, and onResume loads it
 * again. Every deletion runs on the IO dispatcher, logs a SEARCH analytics event and then calls
 * loadData. loadData reads all rows off the main thread and refills the shared items list on the
 * main thread before notifying the adapter.
 */
package recent

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.profile.ProfileActivity
import com.prinotor.instantdp2020.database.InstantRoomDatabase
import app.common.JsonHelper
import app.model.UserProfile
import feed.model.SearchItem
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import appcontext.AppContextHolder
import listener.ItemClickListener

class RecentSearchesFragment : Fragment() {
  companion object {
    fun create(): RecentSearchesFragment =
      RecentSearchesFragment()
  }

  lateinit var rootView : View

  lateinit var emptyView : View

  /**
   * Click and long-click positions index into this list, so it must hold exactly the rows the
   * adapter is showing.
   */
  val items = ArrayList<SearchItem>()

  lateinit var database : InstantRoomDatabase

  private lateinit var adapter : RecentSearchesAdapter

  lateinit var firebaseAnalytics: FirebaseAnalytics

  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    // onCreate runs before onCreateView, so the database is ready when loadData is first called
    // there.
    database =
        InstantRoomDatabase.getDatabase(AppContextHolder.getContext())
  }

  override fun onCreateView(
    inflater : LayoutInflater,
    container : ViewGroup?,
    savedInstanceState : Bundle?
  ) : View? {

    rootView =
        inflater.inflate(R.layout.fragment_recent_searches, container, false)
    this.firebaseAnalytics = FirebaseAnalytics.getInstance(AppContextHolder.getContext())
    // initViews must run before loadData, which uses the adapter and emptyView that initViews
    // assigns.
    initViews()
    initListeners()
    loadData()
    return rootView
  }

  override fun onResume() {
    super.onResume()
    // Together with the call in onCreateView, the first showing loads twice; returning to the
    // fragment re-reads the stored searches.
    loadData()
  }

  fun initViews() {
    rootView.findViewById<RecyclerView>(R.id.recyclerView).let {
      emptyView = rootView.findViewById(R.id.emptyView)

      adapter = RecentSearchesAdapter(AppContextHolder.getContext())
      adapter.let { ad ->
        ad.setItems(this.items)
        ad.setItemClickListener(object : ItemClickListener {
          override fun onItemClick(view : View, position : Int) {
            val bundle = Bundle()
            bundle.putString("action", "click_recent_user")
            // The action parameter tells this click apart from the two delete actions, which log
            // the same event name.
            this@RecentSearchesFragment.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)

            // The profile is built from the row at the clicked position and sent to
            // ProfileActivity as JSON in the "user" extra.
            val user = UserProfile(this@RecentSearchesFragment.items[position])

            startActivity(
              Intent(requireContext(), ProfileActivity::class.java).also {
                it.putExtra("user", JsonHelper.instance.toJson(user))
              }
            )
          }
          override fun onItemLongClick(view : View, position : Int) {
            // The row is taken now; the list may be reloaded while the dialog is open.
            val item = this@RecentSearchesFragment.items[position]
            // With cancelable set to false, the dialog closes only through its Yes or Cancel
            // button.
            AlertDialog.Builder(requireContext()).setTitle(R.string.dialog_title_delete_search_history)
                .setMessage(R.string.dialog_message_delete_search_one).setCancelable(false)
                .setPositiveButton(
                R.string
                    .dialog_action_yes) { dialogInterface, which ->
              dialogInterface.cancel()
              // loadData follows the delete in the same coroutine, so the reload starts only after
              // the delete call returns.
              lifecycleScope.launch(IO) {
                val bundle = Bundle()
                bundle.putString("action", "clear_one_username")
                this@RecentSearchesFragment.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
                // Deletes by the id of the row captured at long-click time, not by position, so a
                // reload while the dialog is open cannot target the wrong row.
                database.searchDao.deleteUsername(item.id)
                loadData()
              }
            }.setNegativeButton(R.string.dialog_action_cancel) { dialogInterface, which ->
              dialogInterface.cancel();
            }.create().show()
          }
        })
        it.adapter = ad
        // Two columns, laid out top to bottom.
        it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
      }
    }
  }

  fun initListeners() {
    rootView.findViewById<View>(R.id.clearHistoryButton).setOnClickListener {
      AlertDialog.Builder(requireContext()).setTitle(R.string.dialog_title_delete_search_history)
          .setMessage(R.string.dialog_message_delete_search_history).setCancelable(false).setPositiveButton(
              R.string.dialog_action_yes) { dialogInterface, which ->
        dialogInterface.cancel()
        // The order matches the single delete: log, delete all rows, then reload, so that loadData
        // finds no rows and shows emptyView.
        lifecycleScope.launch(IO) {
          val bundle = Bundle()
          bundle.putString("action", "clear_usernames")
          this@RecentSearchesFragment.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
          database.searchDao.deleteAll()
          loadData()
        }
      }.setNegativeButton(R.string.dialog_action_cancel) { dialogInterface, which ->
        dialogInterface.cancel()
      }.create().show()
    }
  }

  // Reloads the stored searches in the background, then refreshes the list on the main thread
  private fun loadData() {
    // lifecycleScope ties both coroutines to the fragment's lifecycle, so a pending reload is
    // cancelled when the fragment is destroyed.
    lifecycleScope.launch(IO){
      val stored = database.searchDao.getAll()
      // items is the list handed to the adapter in initViews, so it is refilled in place rather
      // than replaced, on the main thread where the adapter reads it.
      lifecycleScope.launch(Main){
        items.clear()
        items.addAll(stored)
        adapter.notifyDataSetChanged()
        // For example, after clearing the history the list holds zero items and emptyView becomes
        // VISIBLE; with one or more rows it is GONE.
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
      }
    }
  }
}
