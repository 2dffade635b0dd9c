package pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selsaro.velnodor.R

/**
 * One page of text from a string array (the intro pages by default): its title and text are the
 * lines of the entry at the page's position; a position past the array shows nothing.
 */
class PageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_page, container, false)
        val pages = resources.getStringArray(requireArguments().getInt(PAGES))
        val page = pages.getOrNull(requireArguments().getInt(POSITION))?.split("\n", limit = 2) ?: emptyList()
        view.findViewById<TextView>(R.id.tv_title).text = page.getOrNull(0)
        view.findViewById<TextView>(R.id.tv_text).text = page.getOrNull(1)
        return view
    }

    companion object {
        private const val POSITION = "position"
        private const val PAGES = "pages"

        @JvmOverloads
        fun newInstance(position: Int, pages: Int = R.array.onboarding_pages) = PageFragment().apply {
            arguments = Bundle().apply {
                putInt(POSITION, position)
                putInt(PAGES, pages)
            }
        }
    }
}
