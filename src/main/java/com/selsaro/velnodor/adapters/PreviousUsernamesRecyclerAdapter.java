/*
 * Lists earlier usernames, one text row per User, from a list the caller supplies and may leave
 * null. Taps and long presses go to one click listener with the row's adapter position, so that
 * listener must be set before any touch.
 */
package com.selsaro.velnodor.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.R;

import java.util.List;

public class PreviousUsernamesRecyclerAdapter extends RecyclerView.Adapter<PreviousUsernamesRecyclerAdapter.CustomViewHolder> {

    private List<User> contentList;
    private Context mContext;
    AdapterOnClickListener clickListener;

    public void setClickListener(AdapterOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PreviousUsernamesRecyclerAdapter(Context context, List<User> contentList) {
        this.contentList = contentList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout params on the row root in XML are ignored.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recent, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        User user = contentList.get(i);
        // When the username is null, setText is skipped, so a recycled row keeps whatever text it
        // showed last.
        if (user.getUsername() != null) {
            customViewHolder.usernameTV.setText(user.getUsername());
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder, which would
        // otherwise call get on null.
        return (null != contentList ? contentList.size() : 0);
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView usernameTV;

        public CustomViewHolder(View view) {
            super(view);
            usernameTV = (TextView) view.findViewById(R.id.usernameTV);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws if setClickListener was never called, and passes -1 if the row has
                    // already been removed.
                    clickListener.onClick(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onLongClick(v, getAdapterPosition());
                    // Consumed, so no click follows the long press.
                    return true;
                }
            });

        }

    }
}
