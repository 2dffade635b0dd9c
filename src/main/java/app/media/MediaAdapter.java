/*
 * Feeds a RecyclerView with downloaded media thumbnails and banner ad rows from one shared list.
 * Each item's id, inherited from its base model, serves as the view type, so onCreateViewHolder
 * inflates an ad row for 1 and a media row otherwise, and onBindViewHolder binds by that same
 * type. Media rows load their image through Glide, show a video badge for mp4 files and forward
 * clicks and long clicks to the listener; bound rows then get a rise animation. setListener must
 * be called before the first click.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import listener.ItemClickListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.common.AdsConfig;
import app.common.GlideHelper;
import app.common.AppLogger;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes the caller makes to the list show up here and
     * positions index it directly.
     */
    public final List<DownloadedMedia> items;
    public final Context context;
    public ItemClickListener listener;

    public MediaAdapter(List<DownloadedMedia> arrayList, Context context) {
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = arrayList;
        this.context = context;
    }

    public final ItemClickListener getListener() {
        ItemClickListener itemClickListener = this.listener;
        if (itemClickListener != null) {
            return itemClickListener;
        }
        // Throws when setListener was never called; the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("listener");
        return null;
    }

    public final void setListener(ItemClickListener mListener) {
        Intrinsics.checkNotNullParameter(mListener, "<set-?>");
        this.listener = mListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item id doubles as the view type: 1 yields an ad row and 0 a fully bound media row.
        return this.items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        DownloadedMedia item = this.items.get(position);
        if (viewHolder.getItemViewType() == 0) {
            MediaViewHolder holder = (MediaViewHolder) viewHolder;
            // The lambdas capture the position at bind time, so a click reports the index this row
            // had when it was last bound.
            holder.itemView.setOnClickListener(view -> getListener().onItemClick(view, position));
            holder.itemView.setOnLongClickListener(view -> {
                getListener().onItemLongClick(view, position);
                return true;
            });
            // Rounds corners with radius 8 and margin 0, skips the disk cache, decodes at 200 by
            // 200 and shows the placeholder while loading and on failure.
            GlideHelper.getGlideFromContext(this.context).load(item.getPath()).transform(new RoundedCornersTransformation(8, 0)).diskCacheStrategy(DiskCacheStrategy.NONE).override(200, 200).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(holder.getImageView());
            AppLogger.instance.logDebug(item.getType());
            String type = item.getType();
            // Only "mp4" shows the video badge; every other type, including unknown ones, hides
            // it, which also clears a badge left over when a recycled holder last showed a video.
            switch (type) {
                case "mp4":
                    holder.getIconMultiple().setVisibility(View.VISIBLE);
                    holder.getIconMultiple().setImageResource(R.drawable.ic_video);
                    break;
                case "jpg":
                case "png":
                case "jpeg":
                default:
                    holder.getIconMultiple().setVisibility(View.GONE);
                    break;
            }
        } else if (viewHolder.getItemViewType() == 1) {
            AdViewHolder adHolder = (AdViewHolder) viewHolder;
            // A fresh ad request is made on every bind, including rebinds of a recycled ad row.
            adHolder.getAdView().loadAd(AdsConfig.instance.buildAdRequest());
        } else {
            // Unknown view types are left untouched and get no animation.
            return;
        }
        viewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        if (viewType != 1) {
            return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_downloaded_media, viewGroup, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_ad, viewGroup, false));
        }
    }

    public static final class MediaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconMultiple;
        private final ImageView imageView;

        public MediaViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // requireNonNull makes a layout lacking these views fail when the holder is created
            // rather than on first bind.
            this.imageView = Objects.requireNonNull(view.findViewById(R.id.imageView));
            this.iconMultiple = Objects.requireNonNull(view.findViewById(R.id.iv_multiple));
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final ImageView getIconMultiple() {
            return this.iconMultiple;
        }
    }

    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Fails at creation if the ad layout lacks the adView.
            this.adView = Objects.requireNonNull(itemView.findViewById(R.id.adView));
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }
}
