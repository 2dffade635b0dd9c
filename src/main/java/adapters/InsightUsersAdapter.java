/*
 * Binds a list of InsightUser rows into the shared multipurpose user row, showing only the
 * circle-cropped avatar and the user name. The adapter keeps the caller's list and context as
 * given. The listener is set separately and gets the tapped row's current adapter position, which
 * the caller maps back into its own list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selsaro.velnodor.R;

import java.util.List;

import feed.model.InsightUser;
import listener.ItemClickListener;

/**
 * The users of one insight: avatar and user name; a tap goes to the listener.
 */
public final class InsightUsersAdapter extends RecyclerView.Adapter<InsightUsersAdapter.UserHolder> {
    private final List<InsightUser> users;
    private final Context context;
    /**
     * Set after construction through setItemClickListener; onBindViewHolder hands every tap to it,
     * so it has to be set before rows can be tapped.
     */
    private ItemClickListener listener;

    public InsightUsersAdapter(List<InsightUser> users, Context context) {
        this.users = users;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the parent's layout params apply
        // while the RecyclerView attaches the row itself.
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.row_multipurpose_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        InsightUser user = users.get(position);
        // The position is read at tap time through getAdapterPosition rather than captured at bind
        // time, so it follows later moves of the row.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.username.setText(user.getUsername());
        // The shared row also carries a full name and a verified badge. The full name is removed
        // from the layout, while the badge only turns invisible and keeps its space.
        holder.itemView.findViewById(R.id.tv_full_name).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.iv_verified).setVisibility(View.INVISIBLE);
        Glide.with(context).load(user.getProfilePicUrl()).circleCrop().placeholder(R.drawable.placeholder).into(holder.avatar);
    }

    /**
     * Caches the avatar and user-name views, looked up once per inflated row.
     */
    static final class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView username;

        UserHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.imageView);
            username = view.findViewById(R.id.tv_username);
        }
    }
}
