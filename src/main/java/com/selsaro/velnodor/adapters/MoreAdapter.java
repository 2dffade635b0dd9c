/*
 * Lays out a menu-style list in which each MoreItem's view type picks its row: 0 gives an
 * icon-and-title item and any other value gives a header row. getItemViewType passes that type to
 * RecyclerView, which hands it back to onCreateViewHolder, so the layout chosen and the cast in
 * onBindViewHolder always come from the same field. Rows of both kinds report taps to one
 * listener, which must be set before a tap happens.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.MoreItem;
import com.selsaro.velnodor.R;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<MoreItem> items;
    Context context;
    AdapterOnClickListener listener;

    public void setListener(AdapterOnClickListener listener) {
        this.listener = listener;
    }

    public MoreAdapter(Context context, List<MoreItem> items) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // For a list of [header with type 1, item with type 0], position 0 inflates
        // row_more_item_header and position 1 inflates row_more_item.
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_item, viewGroup, false);
            viewHolder = new MyViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_item_header, viewGroup, false);
            viewHolder = new HeaderViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MoreItem item = items.get(i);
        // The cast is safe because the holder was created for this same view type. A type other
        // than 0 or 1 gets a header holder, but no text is bound to it.
        if(item.getView_type() == 0){
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            myViewHolder.titleTV.setText(item.getName());
            // getImage supplies a drawable resource id, not a URL, so the icon is set directly
            // with no loading step.
            myViewHolder.imageView.setImageResource(item.getImage());
        }
        else if(item.getView_type() == 1){
            HeaderViewHolder header = (HeaderViewHolder) viewHolder;
            header.titleTV.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Runs before onCreateViewHolder for each new row, and its result decides which holder
        // class the later cast expects.
        return items.get(position).getView_type();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleTV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleTV = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleTV;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleTV = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Headers are clickable too, so the listener receives header positions as well
                    // as item positions and must tell them apart itself.
                    listener.onClick(view, getAdapterPosition());
                }
            });
        }
    }
}
