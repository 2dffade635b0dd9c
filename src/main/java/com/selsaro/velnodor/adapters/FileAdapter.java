/*
 * Shows a list of local files, each row holding the file name and a thumbnail that Glide loads
 * from disk. The caller's list is stored by reference in the public items field, so changes to it
 * show up once the adapter is notified. A listener must be set through setListner before the first
 * tap, because each holder forwards taps and long presses to it with the row's adapter position.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.CustomViewHolder> {

    public ArrayList<File> items;
    private Context mContext;
    AdapterOnClickListener listner;

    public FileAdapter(Context context, ArrayList<File> items) {
        this.items = items;
        this.mContext = context;
    }

    public void setListner(AdapterOnClickListener listner) {
        this.listner = listner;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout params declared on the row's root in XML are
        // not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_file, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FileAdapter.CustomViewHolder viewHolder, int i) {
        File file = items.get(i);
        viewHolder.content.setText(file.getName());
        // Decodes the file at 140 by 140 pixels and caches both the source and the resized result
        // on disk, so a rebind can skip decoding. Unreadable files show the placeholder.
        GlideApp.with(mContext).load(file.getAbsoluteFile())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(140, 140)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        ImageView imageView;

        public CustomViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            imageView = (ImageView) view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) if the row was removed before
                    // the tap was handled, so the listener must expect that value.
                    listner.onClick(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listner.onLongClick(v, getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }
}
