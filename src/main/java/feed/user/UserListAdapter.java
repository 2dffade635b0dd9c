/*
 * Binds a list of Favourite entries to RecyclerView rows of two kinds: user rows showing a
 * circular avatar and username, and ad rows that load an ad with a request built by AdsConfig.
 * onCreateViewHolder inflates a layout chosen by view type, and onBindViewHolder casts the holder
 * according to its own type before filling it. User-row clicks go to the listener with the bound
 * position, so setListener must be called before any user row is clicked.
 */
package feed.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;
import java.util.Objects;

import app.common.AdsConfig;
import com.bumptech.glide.Glide;
import feed.model.Favourite;
import kotlin.jvm.internal.Intrinsics;
import listener.ItemClickListener;

/**
 * UserListAdapter
 * - Shows mixed list of users and ADS.
 * - Uses two view types: TYPE_USER (normal user row) and TYPE_AD (ad row).
 */
public final class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder treats any view type other than TYPE_AD as a user row, while
     * onBindViewHolder fills only these two values.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_AD = 1;

    public final Context context;
    public final List<Favourite> users;
    /**
     * Null until setListener runs; getListener throws in that state.
     */
    public ItemClickListener listener;

    /**
     * Both arguments are checked by the Kotlin runtime, which throws on null.
     */
    public UserListAdapter(List<Favourite> arrayList, Context context) {
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.users = arrayList;
        this.context = context;
    }

    /**
     * A null listener is rejected, so once set the listener can be replaced but not cleared.
     */
    public final void setListener(ItemClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        return users.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Favourite user = users.get(position);

        // The switch uses the holder's type, which is the type it was created with. A type other
        // than 0 or 1 gets a UserViewHolder from onCreateViewHolder but no binding here.
        switch (holder.getItemViewType()) {
            case TYPE_USER:
                UserViewHolder viewHolder = (UserViewHolder) holder;
                // The listener is looked up when the click happens, not at bind time, so one set
                // after binding still gets clicks. The position passed is the one this row was
                // bound with.
                viewHolder.itemView.setOnClickListener(v -> getListener().onItemClick(v, position));
                // Glide crops the image to a circle and shows the placeholder drawable until the
                // URL has loaded.
                Glide.with(context).load(user.getProfilePicUrl())
                        .circleCrop()
                        .placeholder(R.drawable.placeholder)
                        .into(viewHolder.getAvatar());
                viewHolder.getUsernameView().setText(user.getUsername());
                // INVISIBLE keeps the badge's space in the row, while GONE removes the full-name
                // view from layout entirely.
                viewHolder.getVerifiedBadge().setVisibility(View.INVISIBLE);
                viewHolder.getFullNameView().setVisibility(View.GONE);

                // Animation when the item appears
                viewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_rise));
                break;
            case TYPE_AD:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // A new ad load starts on every bind, including when a recycled ad holder is
                // rebound to another position.
                adViewHolder.getAdView().loadAd(AdsConfig.instance.buildAdRequest());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // attachToRoot is false in both inflations because RecyclerView attaches the row view
        // itself.
        if (viewType == TYPE_AD) {
            // Ads row
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.row_ad, parent, false));
        }
        // Regular user row
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.row_multipurpose_user, parent, false));
    }

    /**
     * Returns the listener or throws UninitializedPropertyAccessException when setListener has not
     * been called.
     */
    public final ItemClickListener getListener() {
        ItemClickListener itemClickListener = this.listener;
        if (itemClickListener != null) {
            return itemClickListener;
        }
        // This call throws, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("listener");
        return null;
    }

    /**
     * UserViewHolder
     * Holds references to widgets inside row_multipurpose_user.xml
     */
    public static final class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor so that binding reuses them instead of searching the
         * view tree each time.
         */
        public final ImageView avatar;
        public final ImageView verifiedBadge;
        public final TextView fullNameView;
        public final TextView usernameView;

        public UserViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Throws if the layout lacks an id, so row_multipurpose_user must contain all four
            // views.
            this.avatar = Objects.requireNonNull(view.findViewById(R.id.imageView));
            this.verifiedBadge = Objects.requireNonNull(view.findViewById(R.id.iv_verified));
            this.fullNameView = Objects.requireNonNull(view.findViewById(R.id.tv_full_name));
            this.usernameView = Objects.requireNonNull(view.findViewById(R.id.tv_username));
        }

        public final TextView getFullNameView() {
            return this.fullNameView;
        }

        public final ImageView getAvatar() {
            return this.avatar;
        }

        public final TextView getUsernameView() {
            return this.usernameView;
        }

        public final ImageView getVerifiedBadge() {
            return this.verifiedBadge;
        }
    }

    /**
     * AdViewHolder
     * Holds AdView instance so we can reuse for loading ads.
     */
    public static final class AdViewHolder extends RecyclerView.ViewHolder {

        public AdView adView;

        public AdViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            // Throws if row_ad has no view with the adView id.
            this.adView = Objects.requireNonNull(view.findViewById(R.id.adView));
        }

        public final AdView getAdView() {
            return this.adView;
        }
    }
}
