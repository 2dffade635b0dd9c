/*
 * Lists each FontItem's text in its own row. The item list is fixed at construction and kept as
 * given, so changes to it show only after a notify. Taps reach the listener only once one is set.
 */
package textstyle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsaro.velnodor.R
import listener.ItemClickListener

/** The styled texts, one per row; a tap goes to the listener. */
class FontsAdapter(private val items: ArrayList<FontItem>, private val context: Context) :
    RecyclerView.Adapter<FontsAdapter.FontHolder>() {
    private var listener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FontHolder(LayoutInflater.from(context).inflate(R.layout.row_font, parent, false))

    override fun onBindViewHolder(holder: FontHolder, position: Int) {
        holder.text.text = items[position].text
        // The position comes from the holder at tap time, so it matches the row's current place in
        // the list.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    class FontHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.textView)
    }
}
