/*
 * Shows user search results mixed with ad rows, choosing each row by the InstaUser's display type:
 * 1 gives an AdView row and 0 gives a user row with a round picture, username, full name and a
 * verified badge. Binding a user row loads the picture through Glide. Binding an ad row asks the
 * shared App.adRequest for an ad each time. A null list shows zero rows, and taps on user rows go
 * to the listener, which must be set before the first tap.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.utils.App;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<InstaUser> searchUserList;
    private Context mContext;
    AdapterOnClickListener listener;

    public void setListener(AdapterOnClickListener listener) {
        this.listener = listener;
    }

    public SearchAdapter(Context mContext, List<InstaUser> searchUserList) {
        this.searchUserList = searchUserList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Reuses the picture ad layout. AdViewHolder expects that layout to contain an AdView with
        // id adView.
        if (i == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture_ad, viewGroup, false);
            return new AdViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search_user, viewGroup, false);
            return new CustomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        InstaUser searchUser = searchUserList.get(i);
        switch (viewHolder.getItemViewType()) {
            case 0:
                CustomViewHolder holder = (CustomViewHolder) viewHolder;
                // The corner radius equals the 320-pixel target size, so the corners round as far
                // as the image allows.
                GlideApp.with(mContext).load(searchUser.getProfile_pic_url())
                        .transform(new RoundedCornersTransformation(320, 0))
                        .override(320, 320)
                        .error(R.drawable.placeholder)
                        .placeholder(R.drawable.placeholder).into(holder.imageView);
                holder.username.setText(searchUser.getUsername());
                // If the verified check throws, the stack trace is printed and the badge keeps
                // whatever visibility a recycled row left it with.
                try {
                    if (searchUser.isIs_verified()) {
                        holder.verifiedIcon.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the badge's space, so unverified rows
                        // line up with verified ones.
                        holder.verifiedIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.fullname.setText(searchUser.getFull_name());
                break;
            // Types other than 0 and 1 get a user holder from onCreateViewHolder but match no case
            // here, so nothing is bound.
            case 1:
                AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                // Runs on every bind, so scrolling an ad row back into view requests a new ad.
                adViewHolder.adView.loadAd(App.adRequest);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so getItemViewType and onBindViewHolder are never reached
        // with it.
        return (null != searchUserList ? searchUserList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Must return only 0 or 1 for each row, since onBindViewHolder handles just those two
        // types.
        return searchUserList.get(position).getDisplay_type();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView, verifiedIcon;
        TextView username, fullname;
        Button viewDP, viewPics;

        public CustomViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            username = (TextView) view.findViewById(R.id.usernameTv);
            fullname = (TextView) view.findViewById(R.id.fullnameTv);
            verifiedIcon = (ImageView) view.findViewById(R.id.verifiedIcon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, getAdapterPosition());
                }
            });

        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        public AdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.adView);
        }

    }
}
