/*
 * Shows purchasable items in rows, each holding the title, description and price of the SkuDetails
 * inside a PurchaseItem. There is only one row type. Taps go to the listener with the row's
 * adapter position, so the listener must be set before the first tap.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.PurchaseItem;
import com.selsaro.velnodor.R;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PurchaseItem> purchaseItems;
    private Context context;
    AdapterOnClickListener listener;

    public void setListener(AdapterOnClickListener listener) {
        this.listener = listener;
    }

    public PurchaseAdapter(Context context, ArrayList<PurchaseItem> purchaseItems) {
        this.purchaseItems = purchaseItems;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_purchase, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Reads the position from the holder rather than from i. During a normal bind the two are
        // equal.
        PurchaseItem picture = purchaseItems.get(viewHolder.getAdapterPosition());
        ViewHolder holder = (ViewHolder) viewHolder;
        // All three lines assume setSkuDetails was called; a PurchaseItem holding null SkuDetails
        // makes this bind throw.
        holder.titleTV.setText(picture.getSkuDetails().getTitle());
        holder.descriptionTV.setText(picture.getSkuDetails().getDescription());
        holder.priceTV.setText(picture.getSkuDetails().getPrice());
    }

    @Override
    public int getItemCount() {
        return purchaseItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, descriptionTV, priceTV;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            descriptionTV = itemView.findViewById(R.id.descriptionTV);
            priceTV = itemView.findViewById(R.id.priceTV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the row view and its current adapter position. That position is -1
                    // if the row has gone.
                    listener.onClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
