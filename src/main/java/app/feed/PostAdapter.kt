/*
 * Shows a list of MediaPost items in a RecyclerView, using each item's getId() as its view type.
 * The two AdsConfig interval values select a native ad row or a banner row, and every other value
 * gets a post preview row, but only type 0 has its post content bound. onCreateViewHolder picks
 * the holder class from the type, and onBindViewHolder casts the holder back using the same
 * comparisons, so the two methods must agree on the mapping.
 */
package app.feed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdView
import com.selsaro.velnodor.R
import media.MediaUrls
import listener.ItemClickListener
import app.model.MediaPost
import app.common.AdsConfig
import app.common.GlideHelper
import app.common.AppLogger as Logger

class PostAdapter(private val arrayList: List<MediaPost>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be assigned before the first click or long press on a post row, because the handlers
     * set in onBindViewHolder read it only when the event fires.
     */
    lateinit var listener: ItemClickListener


    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var adView: AdView? = view.findViewById(R.id.adView)
    }

    override fun getItemCount() = arrayList.size

    /**
     * RecyclerView reuses a holder only for items with an equal id, and onCreateViewHolder maps
     * that id to a layout.
     */
    override fun getItemViewType(position: Int) = arrayList[position].getId()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = arrayList[position]
        val type = item.getId()

        if (type == 0) {
            holder as PostViewHolder
            // The lambdas capture the position at bind time, and that position is what the
            // listener receives.
            try {
                (holder.itemView).setOnClickListener{ listener.onItemClick(it, position) }
                (holder.itemView).setOnLongClickListener{
                    listener.onItemLongClick(it, position)
                    // Consumed, so no click follows the long press.
                    true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (type == AdsConfig.instance.rewardedInterval) {
                Logger.instance.logWithTag("Post adapter", "Image ko holder ma ad!!")
            }

            val imageUrl = MediaUrls.resolve(item.previewUrl)
            try {
                // Glide decodes the preview at 200 by 200 pixels with no disk caching, and shows
                // the placeholder both while loading and if the load fails.
                GlideHelper.getGlideFromContext(context).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(200, 200)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every branch sets the badge's visibility because holders are reused; without the
            // GONE case, a recycled row would keep the badge from an earlier carousel or video
            // post.
            when (item.mediaType) {
                "sidecar" -> {
                    holder.multipleImageView.visibility = View.VISIBLE
                    holder.multipleImageView.setImageResource(R.drawable.ic_photo_carousel)
                }
                "video" -> {
                    holder.multipleImageView.visibility = View.VISIBLE
                    holder.multipleImageView.setImageResource(R.drawable.ic_video)
                }
                else -> {
                    holder.multipleImageView.visibility = View.GONE
                }
            }
        } else if (type == AdsConfig.instance.interstitialInterval) {
            holder as AdViewHolder
            // The adView lookup is nullable but asserted here, so the row_ad layout must contain
            // R.id.adView.
            holder.adView!!.loadAd(AdsConfig.instance.buildAdRequest())
            holder.itemView.animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_rise)
        } else if (type == AdsConfig.instance.rewardedInterval) {
            holder as NativeAdViewHolder
            AdLoader.Builder(context, context.getString(R.string.ad_native_row)).build().loadAd(AdsConfig.instance.buildAdRequest())

            // INVISIBLE hides the template but keeps its space in the row while the loading layout
            // shows.
            holder.loadingLayout.visibility=View.VISIBLE
            holder.template.visibility=View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // rewardedInterval gets the native ad row and interstitialInterval the banner row; every
        // other view type inflates the post row.
        if (viewType == AdsConfig.instance.rewardedInterval) {
            val view = LayoutInflater.from(context).inflate(R.layout.row_ad_native_small, parent, false)
            return NativeAdViewHolder(view)
        }
        if (viewType == AdsConfig.instance.interstitialInterval) {
            return AdViewHolder(LayoutInflater.from(context).inflate(R.layout.row_ad, parent, false))
        }
        val view = LayoutInflater.from(context).inflate(R.layout.row_post_preview, parent, false)
        return PostViewHolder(view)
    }


    class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both lookups are asserted non-null, so a layout without these ids throws as soon as the
         * holder is created.
         */
        val template=view.findViewById<View>(R.id.my_template)!!
        val loadingLayout=view.findViewById<View>(R.id.layout_loading_ads)!!
    }


    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView=view.findViewById<ImageView>(R.id.imageView)!!
        val multipleImageView =view.findViewById<ImageView>(R.id.iv_multiple)!!
    }

}
