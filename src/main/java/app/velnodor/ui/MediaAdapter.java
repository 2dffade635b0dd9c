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
import app.listener.ItemClickListener;
import app.model.HighlightItem;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;

import nc.i_2;

import x2.j_2;

/**
 * Rows depend on each item's view type. In p(), 0 inflates a highlight row, 1 an ad row, and any
 * other value falls back to a highlight row.
 */
public final class MediaAdapter extends RecyclerView.h_2<RecyclerView.e0_2> {
    public final List<HighlightItem> items;
    public final Context context;
    public ItemClickListener listener;

    public MediaAdapter(List<HighlightItem> arrayList, Context context) {
        i_2.f(arrayList, "arrayList");
        i_2.f(context, "context");
        this.items = arrayList;
        this.context = context;
    }

    public final ItemClickListener getListener() {
        ItemClickListener itemClickListener = this.listener;
        if (itemClickListener != null) {
            return itemClickListener;
        }
        i_2.s("listener");
        return null;
    }

    public final void setListener(ItemClickListener listener) {
        i_2.f(listener, "<set-?>");
        this.listener = listener;
    }

    @Override
    public int f() {
        return this.items.size();
    }

    @Override
    public int h(int i) {
        // The type comes from the item itself, so the contents of the list decide where ad rows
        // appear.
        return this.items.get(i).getViewType();
    }

    @Override
    public void n(RecyclerView.e0_2 viewHolder, final int i) {
        i_2.f(viewHolder, "holder");
        final HighlightItem item = this.items.get(i);
        switch (viewHolder.l()) {
            case 0:
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Both click callbacks report the position captured when this row was bound.
                holder.a.setOnClickListener(view -> {
                    // The listener is read at click time, so setListener() must be called before
                    // the first click, not before binding.
                    ItemClickListener listener = getListener();
                    i_2.e(view, "it");
                    listener.onItemClick(view, i);
                });
                holder.a.setOnLongClickListener(view -> {
                    ItemClickListener listener = getListener();
                    i_2.e(view, "it");
                    listener.onItemLongClick(view, i);
                    // Returning false reports the long press as not consumed.
                    return false;
                });
                GlideHelper.getGlideFromContext(this.context).F(item.getImageUrl()).q0(new ac.b_2(4, 0)).g(j_2.b).k(R.drawable.placeholder).d0(R.drawable.placeholder)
                        .G0(holder.getImageView());
                holder.getTitleView().setText(item.getTitle());
                return;
            case 1:
                AdViewHolder holder1 = (AdViewHolder) viewHolder;
                AdView adView = holder1.getAdView();
                // A new ad request is issued on every bind, including when a recycled ad row
                // scrolls back into view.
                adView.b(AdsConfig.instance.buildAdRequest());
                // The rise animation is attached again on each bind of an ad row.
                holder1.a.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
                return;
            default:
                return;
        }
    }

    @Override
    public RecyclerView.e0_2 p(ViewGroup parent, int viewType) {
        i_2.f(parent, "parent");
        switch (viewType) {
            case 0:
                View inflate = LayoutInflater
                        .from(this.context)
                        .inflate(R.layout.row_highlight, parent, false);
                i_2.e(inflate, "from(context).inflate(R.…highlight, parent, false)");
                return new ItemViewHolder(inflate);
            case 1:
                View inflate2 = LayoutInflater.from(this.context).inflate(R.layout.row_ad, parent, false);
                i_2.e(inflate2, "from(context).inflate(R.…ut.row_ad, parent, false)");
                return new AdViewHolder(inflate2);
            default:
                View inflate3 = LayoutInflater.from(this.context).inflate(R.layout.row_highlight, parent, false);
                i_2.e(inflate3, "from(context).inflate(R.…highlight, parent, false)");
                return new ItemViewHolder(inflate3);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.e0_2 {
        public final ImageView imageView;
        public final TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            i_2.f(view, "view");
            // row_highlight must provide imageView and tv_title, and the casts assume an ImageView
            // and a TextView.
            View v = view.findViewById(R.id.imageView);
            i_2.c(v);
            this.imageView = (ImageView) v;
            View v2 = view.findViewById(R.id.tv_title);
            i_2.c(v2);
            this.titleView = (TextView) v2;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    public static final class AdViewHolder extends RecyclerView.e0_2 {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            i_2.f(itemView, "itemView");
            // row_ad must contain an AdView with id adView, or the cast fails.
            View ad = itemView.findViewById(R.id.adView);
            i_2.e(ad, "itemView.findViewById(R.id.adView)");
            this.adView = (AdView) ad;
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }
}
