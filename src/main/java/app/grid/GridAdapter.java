package app.grid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.GlideHelper;
import app.common.ToastUtil;
import android.widget.Toast;

import com.selsaro.velnodor.R;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A custom RecyclerView.Adapter which displays images in grid.
 */
public final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held, not copied, so changes the caller makes show up after the next notify.
     * Position labels use its current size.
     */
    public final List<Bitmap> images;
    public final Context context;
    /**
     * Read only at bind time, so setClickable affects rows bound after the change.
     */
    public boolean clickable = true;

    public GridAdapter(List<Bitmap> list, Context context) {
        super();
        Intrinsics.checkNotNullParameter(list, "arrayList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.images = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final Bitmap item = this.images.get(position);
        PhotoHolder vholder = (PhotoHolder) holder;
        if (clickable){
            // A tap stores the bitmap in the shared image store and offers it to one target
            // package through a chooser.
            vholder.itemView.setOnClickListener((view) -> {
                // With no launch intent for the package, only a toast is shown and nothing is
                // inserted.
                if (context.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Each tap inserts a new copy of the bitmap, so repeated taps add repeated
                    // entries. A failed insert gives no address, and nothing is shared.
                    String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), item, "Grid Photo", "Grid Photo");
                    if (inserted == null) {
                        ToastUtil.instance.showGenericError(context);
                        return;
                    }
                    Uri uri = Uri.parse(inserted);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.instagram.android");
                    context.startActivity(Intent.createChooser(intent, "Share using"));
                    // Runs 500 ms after the chooser starts, on the thread that created the
                    // Handler, and marks the holder only while it still shows this image.
                    new Handler().postDelayed(() -> {
                        if (holder.getAdapterPosition() == position) markAsShared(holder);
                    }, 500);
                } else {
                    Toast.makeText(context, "Sorry! Instagram was not installed on your device.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // A recycled card may carry the check mark of the image it showed before.
        vholder.getCard().setBackground(vholder.cardBackground);
        GlideHelper.getGlideFromContext(context).load(item).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(vholder.getImage());
        // Labels count down: with 9 images, position 0 shows "9" and position 8 shows "1".
        vholder.getText().setText(String.valueOf(images.size() - position));
    }
    /**
     * Clears the count label and sets the card background to the check drawable. The next bind of
     * the holder restores both.
     */
    private static void markAsShared(RecyclerView.ViewHolder holder){
        PhotoHolder item = (PhotoHolder) holder;
        item.getText().setText("");
        item.getCard().setBackgroundResource(R.drawable.ic_check);
    }
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Every view type gets the same row layout, and onBindViewHolder casts each holder to
     * PhotoHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new PhotoHolder(LayoutInflater.from(this.context).inflate(R.layout.row_grid_item, viewGroup, false));
    }

    public static final class PhotoHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;
        public final CardView card;
        /** The card's own background, before any check mark. */
        public final Drawable cardBackground;

        /**
         * The row layout must contain imageView, textView and cardView of these types, or the
         * casts fail.
         */
        public PhotoHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.image = Objects.requireNonNull(view.findViewById(R.id.imageView));
            this.text = Objects.requireNonNull(view.findViewById(R.id.textView));
            this.card = Objects.requireNonNull(view.findViewById(R.id.cardView));
            this.cardBackground = this.card.getBackground();
        }

        /**
         * Returns card view
         */
        public final CardView getCard() {
            return this.card;
        }

        /**
         * Returns instagram image view
         */
        public final ImageView getImage() {
            return this.image;
        }

        /**
         * Returns index of instagram image
         */
        public final TextView getText() {
            return this.text;
        }
    }
}
