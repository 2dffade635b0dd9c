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

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rows depend on each item's view type. In p(), 0 inflates a highlight row, 1 an ad row, and any
 * other value falls back to a highlight row.
 */
public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<HighlightItem> items;
    public final Context context;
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
        // The type comes from the item itself, so the contents of the list decide where ad rows
        // appear.
        return this.items.get(i).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        final HighlightItem item = this.items.get(i);
        switch (viewHolder.getItemViewType()) {
            // Any type other than 1 was given a highlight row in onCreateViewHolder.
            default:
            case 0:
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Both click callbacks report the position captured when this row was bound.
                holder.itemView.setOnClickListener(view -> {
                    // The listener is read at click time, so setListener() must be called before
                    // the first click, not before binding.
                    ItemClickListener listener = getListener();
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    listener.onItemClick(view, i);
                });
                holder.itemView.setOnLongClickListener(view -> {
                    ItemClickListener listener = getListener();
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    listener.onItemLongClick(view, i);
                    // Consumed, so no click follows the long press.
                    return true;
                });
                GlideHelper.getGlideFromContext(this.context).load(item.getImageUrl()).transform(new RoundedCornersTransformation(4, 0)).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.placeholder).placeholder(R.drawable.placeholder)
                        .into(holder.getImageView());
                holder.getTitleView().setText(item.getTitle());
                return;
            case 1:
                AdViewHolder holder1 = (AdViewHolder) viewHolder;
                AdView adView = holder1.getAdView();
                // A new ad request is issued on every bind, including when a recycled ad row
                // scrolls back into view.
                adView.loadAd(AdsConfig.instance.buildAdRequest());
                // The rise animation is attached again on each bind of an ad row.
                holder1.itemView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
                return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        switch (viewType) {
            case 0:
                View inflate = LayoutInflater
                        .from(this.context)
                        .inflate(R.layout.row_highlight, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "from(context).inflate(R.…highlight, parent, false)");
                return new ItemViewHolder(inflate);
            case 1:
                View inflate2 = LayoutInflater.from(this.context).inflate(R.layout.row_ad, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate2, "from(context).inflate(R.…ut.row_ad, parent, false)");
                return new AdViewHolder(inflate2);
            default:
                View inflate3 = LayoutInflater.from(this.context).inflate(R.layout.row_highlight, parent, false);
                Intrinsics.checkNotNullExpressionValue(inflate3, "from(context).inflate(R.…highlight, parent, false)");
                return new ItemViewHolder(inflate3);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // row_highlight must provide imageView and tv_title, and the casts assume an ImageView
            // and a TextView.
            View v = view.findViewById(R.id.imageView);
            Intrinsics.checkNotNull(v);
            this.imageView = (ImageView) v;
            View v2 = view.findViewById(R.id.tv_title);
            Intrinsics.checkNotNull(v2);
            this.titleView = (TextView) v2;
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
            // row_ad must contain an AdView with id adView, or the cast fails.
            View ad = itemView.findViewById(R.id.adView);
            Intrinsics.checkNotNullExpressionValue(ad, "itemView.findViewById(R.id.adView)");
            this.adView = (AdView) ad;
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }
}
