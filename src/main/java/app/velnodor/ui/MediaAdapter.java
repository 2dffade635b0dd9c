/*
 * Fills a RecyclerView from a list of HighlightItem, and each item's id also serves as its row
 * view type. Highlight rows load the item's image through Glide with rounded corners and show its
 * title. Ad rows load a new banner ad request and play a rise animation. Clicks and long clicks on
 * highlight rows go to an ItemClickListener that must be set through setListener(). The adapter
 * keeps the caller's list object itself, so the row count and types are read from it again on each
 * call.
 */
package app.velnodor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AdsConfig;
import app.common.GlideHelper;
import listener.ItemClickListener;
import app.model.HighlightItem;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rows depend on each item's view type. In onCreateViewHolder(), 0 inflates a highlight row, 1 an
 * ad row, and any other value falls back to a highlight row.
 */
public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<HighlightItem> items;
    public final Context context;
    /**
     * Null until setListener() is called; getListener() throws
     * UninitializedPropertyAccessException while it is unset.
     */
    public ItemClickListener listener;

    public MediaAdapter(List<HighlightItem> arrayList, Context context) {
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
        Intrinsics.throwUninitializedPropertyAccessException("listener");
        return null;
    }

    public final void setListener(ItemClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The item's id is returned unchanged, for example id 1 gives an ad row and id 7 a
        // highlight row.
        return this.items.get(i).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        final HighlightItem item = this.items.get(i);
        // The holder's type is the id returned by getItemViewType(), so the cast below matches the
        // holder built in onCreateViewHolder().
        switch (viewHolder.getItemViewType()) {
            // Any type other than 1 was given a highlight row in onCreateViewHolder.
            default:
            case 0:
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Both click callbacks report the position captured when this row was bound.
                // The listener is read at click time, so setListener() must be called before the
                // first click, not before binding.
                holder.itemView.setOnClickListener(view -> getListener().onItemClick(view, i));
                holder.itemView.setOnLongClickListener(view -> {
                    getListener().onItemLongClick(view, i);
                    // Consumed, so no click follows the long press.
                    return true;
                });
                // Corner radius is 4 with margin 0. With DiskCacheStrategy.NONE nothing is written
                // to the disk cache, so each bind loads the image again unless memory still holds
                // it. The placeholder shows while loading and also on failure.
                GlideHelper.getGlideFromContext(this.context).load(item.getImageUrl()).transform(new RoundedCornersTransformation(4, 0)).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.placeholder).placeholder(R.drawable.placeholder)
                        .into(holder.getImageView());
                holder.getTitleView().setText(item.getTitle());
                return;
            case 1:
                AdViewHolder adHolder = (AdViewHolder) viewHolder;
                // A new ad request is made on every bind, including when a recycled holder is
                // bound again.
                adHolder.getAdView().loadAd(AdsConfig.instance.buildAdRequest());
                adHolder.itemView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
                return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView adds the row view itself.
                return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_highlight, parent, false));
            case 1:
                return new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_ad, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_highlight, parent, false));
        }
    }

    /**
     * Looks up the image and title views once per holder; requireNonNull fails at creation if
     * row_highlight lacks either id.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.imageView = Objects.requireNonNull(view.findViewById(R.id.imageView));
            this.titleView = Objects.requireNonNull(view.findViewById(R.id.tv_title));
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View ad = itemView.findViewById(R.id.adView);
            // Throws if row_ad has no adView id. The cast below throws ClassCastException if that
            // view is not an AdView.
            Intrinsics.checkNotNullExpressionValue(ad, "itemView.findViewById(R.id.adView)");
            this.adView = (AdView) ad;
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }
}
