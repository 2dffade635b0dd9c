/*
 * Binds each Story to a row showing its user's name and round avatar. On a tap it turns that whole
 * Story into JSON with Gson and starts StoryActivity with it in the "story" extra. The adapter
 * keeps the list it is handed, so the caller's later changes to that list show only after a notify
 * call.
 */
package com.selsaro.velnodor.adapters.logged;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.logged.StoryActivity;
import com.selsaro.velnodor.POJO.logged.Story;
import com.selsaro.velnodor.R;

import java.util.ArrayList;

/**
 * The stories tray: one row a user; a tap opens that user's story.
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {
    /**
     * Used for Glide loads and to start StoryActivity from a tap; inflation uses the parent's
     * context instead.
     */
    Context context;
    ArrayList<Story> stories;

    public StoryAdapter(Context context, ArrayList<Story> stories) {
        this.context = context;
        this.stories = stories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse the search-user row layout, and ViewHolder looks up its image and usernameTv
        // views, so that layout must keep those ids.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Story story = stories.get(position);
        holder.username.setText(story.getUser().getUsername());
        Glide.with(context).load(story.getUser().getProfile_pic_url()).circleCrop().placeholder(R.drawable.placeholder).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The story is the one captured at bind time, and it travels as JSON text because
                // the extra holds a String.
                context.startActivity(new Intent(context, StoryActivity.class).putExtra("story", new Gson().toJson(story)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView username;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            username = itemView.findViewById(R.id.usernameTv);
        }
    }
}
