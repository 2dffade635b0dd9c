/*
 * Shows a grid of Picture thumbnails from a list the caller owns. Each Picture's display_type
 * picks the row: 1 inflates an ad layout and any other value inflates a picture row. Only type 0
 * is bound, with a rounded Glide thumbnail and a media-type icon. Taps on picture rows go to the
 * listener, which must be set before the first tap.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.POJO.Picture;
import com.selsaro.velnodor.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Picture> pictures;
    private Context context;
    AdapterOnClickListener listener;

    public void setListener(AdapterOnClickListener listener) {
        this.listener = listener;
    }

    public PictureAdapter(Context context, ArrayList<Picture> pictures) {
        this.pictures = pictures;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any type other than 1 falls through to the picture layout, so a type such as 2 gets a
        // ViewHolder but nothing is bound to it.
        if (i == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture_ad, viewGroup, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture, viewGroup, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Picture picture = pictures.get(i);
        // Switches on the holder's own type rather than reading the Picture again, so the cast
        // below matches the holder that onCreateViewHolder built.
        switch (viewHolder.getItemViewType()) {
            case 0:
                ViewHolder holder = (ViewHolder) viewHolder;
                // Rounds the corners with an 8-pixel radius and no margin, resizes to 200 by 200,
                // and skips the disk cache, so a rebind may fetch the image again.
                GlideApp.with(context).load(picture.getImage())
                        .transform(new RoundedCornersTransformation(8, 0))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .error(R.drawable.placeholder)
                        .placeholder(R.drawable.placeholder)
                        .into(holder.imageView);
                // Recycled holders may have had the icon hidden
                holder.multipleIcon.setVisibility(View.VISIBLE);
                // The string constant comes first, so a null media type cannot throw and simply
                // ends in the else branch.
                if ("sidecar".equals(picture.getMedia_type())) {
                    holder.multipleIcon.setImageResource(R.drawable.ic_multiple);
                } else if ("video".equals(picture.getMedia_type())) {
                    holder.multipleIcon.setImageResource(R.drawable.ic_video);
                }
                else {
                    holder.multipleIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public int getItemViewType(int position) {
        return pictures.get(position).getDisplay_type();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, multipleIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            multipleIcon = itemView.findViewById(R.id.multipleIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole row view rather than the clicked view. Here they are the
                    // same object, because the listener is attached to itemView.
                    listener.onClick(itemView, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holds no views, and onBindViewHolder has no case for it, so an ad row shows only what
     * row_picture_ad inflates.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View v) {
            super(v);
        }

    }
}
