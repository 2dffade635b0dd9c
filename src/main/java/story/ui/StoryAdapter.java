/*
 * Feeds a RecyclerView from a list of StoryItem, using each item's id as its view type: 1 gives an
 * ad banner row, 5 a square image row and any other value a regular image row. onCreateViewHolder
 * inflates the layout for the type, and onBindViewHolder fills the holder. Ad rows get a banner;
 * image rows get the resolved image, the rise animation, the video icon and a click handler.
 * Clicks go to the listener, which must be set through setListener before any row is tapped.
 */
package story.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AdsConfig;
import app.common.GlideHelper;
import app.model.StoryItem;

import listener.ItemClickListener;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import media.MediaUrls;

public final class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * The list is held by reference, so the item count and view types follow the caller's list as
     * it stands when the view asks.
     */
    public final List<StoryItem> items;
    /**
     * Null until setListener is called; read it only through getListener.
     */
    public ItemClickListener listener;

    public StoryAdapter(List<StoryItem> arrayList, Context context) {
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = arrayList;
        this.context = context;
    }

    /**
     * throwUninitializedPropertyAccessException always throws, so the trailing return null is
     * never reached and callers never get null.
     */
    public final ItemClickListener getListener() {
        ItemClickListener listener = this.listener;
        if (listener != null) {
            return listener;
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

    /**
     * The item's id becomes the view type directly; for example, an item with id 5 gets the square
     * layout and one with id 1 gets an ad row.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        StoryItem item = this.items.get(position);
        int itemViewType = holder.getItemViewType();
        // Types 0 and 5 go on to image binding and type 1 loads a banner; any other type returns
        // with the row left unbound.
        if (itemViewType != 0 && itemViewType != 5) {
            if (itemViewType == 1) {
                AdsConfig.instance.loadBanner(((AdHolder) holder).getAdView());
                return;
            }
            return;
        }
        ImageHolder imageHolder = (ImageHolder) holder;
        // The handler reports the position captured at bind time and looks up the listener only
        // when the row is tapped.
        imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemClickListener listener = StoryAdapter.this.getListener();
                Intrinsics.checkNotNullExpressionValue(v, "it");
                listener.onItemClick(v, position);
            }
        });
        String imageUrl = MediaUrls.resolve(item.getImageUrl());
        GlideHelper.getGlideFromContext(this.context).load(imageUrl).placeholder(R.drawable.placeholder).into(imageHolder.getImageView());
        // A new animation is attached on every bind, including rebinds of recycled rows.
        imageHolder.itemView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
        // Set both ways because holders are recycled; the icon shows only when the item has a
        // video URL.
        imageHolder.getIconView().setVisibility(item.getVideoUrl() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Only 1 and 5 are special; every other type, including 0, inflates the regular story row.
        if (viewType == 1) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.row_ad, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.\u2026ut.row_ad, parent, false)");
            return new AdHolder(view);
        } else if (viewType != 5) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.row_story_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…tory_item, parent, false)");
            return new ImageHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.row_story_item_square, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…em_square, parent, false)");
            return new ImageHolder(view);
        }
    }

    /**
     * Looks up the banner view once per holder. The null check throws if the layout lacks
     * R.id.adView, and the cast fails if that view is not an AdView.
     */
    public static final class AdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.adView);
            Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.adView)");
            this.adView = (AdView) view;
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }

    /**
     * Both the regular and square story layouts must contain imageView and iv_icon, since
     * checkNotNull throws when either lookup returns null.
     */
    public static final class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View image = view.findViewById(R.id.imageView);
            Intrinsics.checkNotNull(image);
            this.imageView = (ImageView) image;
            View icon = view.findViewById(R.id.iv_icon);
            Intrinsics.checkNotNull(icon);
            this.iconView = (ImageView) icon;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }
}
