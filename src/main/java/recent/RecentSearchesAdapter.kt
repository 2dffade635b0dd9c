/*
 * Shows saved searches as rows of avatar and user name. The list and the listener are both set
 * after construction: until setItems the list is empty, and until setItemClickListener taps do
 * nothing.
 */
package recent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selsaro.velnodor.R
import feed.model.SearchItem
import listener.ItemClickListener

/** The search history: avatar and user name; taps and long presses go to the listener. */
class RecentSearchesAdapter(private val context: Context) : RecyclerView.Adapter<RecentSearchesAdapter.ItemHolder>() {
    private var items: ArrayList<SearchItem> = ArrayList()
    private var listener: ItemClickListener? = null

    /** Keeps the list itself: changes to it show after a notify. */
    fun setItems(items: ArrayList<SearchItem>) {
        this.items = items
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    /**
     * Inflates with the adapter's context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.row_recent_search, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.username.text = item.username
        Glide.with(context).load(item.profilePicUrl).circleCrop().placeholder(R.drawable.placeholder).into(holder.avatar)
        // adapterPosition is read at click time instead of the bound position, so a row that moved
        // since binding reports where it is now; it is -1 for a row being removed.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            // Returning true marks the long press as handled, so no ordinary click follows it.
            listener?.onItemLongClick(it, holder.adapterPosition)
            true
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.imageView)
        val username: TextView = view.findViewById(R.id.tv_username)
    }
}
