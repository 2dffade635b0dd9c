/*
 * Feeds a RecyclerView from a list of UserProfile, using each profile's id as its view type: 1
 * gives an ad banner row and any other value a user row. onCreateViewHolder inflates the layout
 * for the type. onBindViewHolder then loads a banner for ads, or for type 0 fills the
 * circle-cropped avatar, username and full name, and adds the rise animation and a click handler.
 * Taps go to the listener, which must be set through setListener first.
 */
package story.ui;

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
import app.model.UserProfile;

import listener.ItemClickListener;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import media.MediaUrls;

public final class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Null until setListener is called; getListener throws while it is unset.
     */
    public ItemClickListener listener;
    public final List<UserProfile> users;

    public UserListAdapter(List<? extends UserProfile> arrayList, Context context) {
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(context, "context");
        // The cast only changes the static element type. The adapter reads from the list, never
        // adds to it, and keeps the caller's list rather than a copy.
        this.users = (List<UserProfile>) arrayList;
        this.context = context;
    }

    /**
     * throwUninitializedPropertyAccessException always throws, so the return null after it is
     * never reached.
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
        return this.users.size();
    }

    /**
     * The profile id is used as the view type as is; for example, id 1 yields an ad row and id 0 a
     * bound user row.
     */
    @Override
    public int getItemViewType(int position) {
        return this.users.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        UserProfile userProfile = this.users.get(position);
        int itemViewType = holder.getItemViewType();
        // Type 0 binds a user row and type 1 loads a banner. Any other type is created as a user
        // row by onCreateViewHolder but returns here without binding.
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                return;
            }
            AdsConfig.instance.loadBanner(((AdHolder) holder).getAdView());
            return;
        }
        UserHolder userHolder = (UserHolder) holder;
        // The tap reports the position captured when this row was bound. The listener is fetched
        // at tap time, so setListener may be called after binding.
        userHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemClickListener listener = UserListAdapter.this.getListener();
                Intrinsics.checkNotNullExpressionValue(v, "it");
                listener.onItemClick(v, position);
            }
        });
        // The URL goes through MediaUrls.resolve before loading, and the placeholder shows until
        // the image arrives.
        String imageUrl = MediaUrls.resolve(userProfile.getProfilePicUrl());
        GlideHelper.getGlideFromContext(this.context).load(imageUrl).circleCrop().placeholder(R.drawable.placeholder).into(userHolder.getAvatarView());
        userHolder.getUsernameView().setText(userProfile.getUsername());
        userHolder.getFullNameView().setText(userProfile.getFullName());
        userHolder.itemView.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.item_animation_rise));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Anything but 1, including unexpected values, gets the user row layout.
        if (viewType != 1) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.row_story_user, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…tory_user, parent, false)");
            return new UserHolder(view);
        }
        View adRow = LayoutInflater.from(this.context).inflate(R.layout.row_ad, parent, false);
        Intrinsics.checkNotNullExpressionValue(adRow, "from(context).inflate(R.\u2026ut.row_ad, parent, false)");
        return new AdHolder(adRow);
    }

    /**
     * Finds the banner view once per holder; the null check throws if row_ad lacks R.id.adView.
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
     * Caches the three views of row_story_user; checkNotNull throws if the layout lacks imageView,
     * tv_full_name or tv_username.
     */
    public static final class UserHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        public final TextView fullNameView;
        public final TextView usernameView;

        public UserHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View avatar = view.findViewById(R.id.imageView);
            Intrinsics.checkNotNull(avatar);
            this.avatarView = (ImageView) avatar;
            View fullName = view.findViewById(R.id.tv_full_name);
            Intrinsics.checkNotNull(fullName);
            this.fullNameView = (TextView) fullName;
            View username = view.findViewById(R.id.tv_username);
            Intrinsics.checkNotNull(username);
            this.usernameView = (TextView) username;
        }

        public final TextView getFullNameView() {
            return this.fullNameView;
        }

        public final ImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getUsernameView() {
            return this.usernameView;
        }
    }
}
