/*
 * Shows a 3-column grid of story media parsed from a JSON array string handed in through fragment
 * arguments. Factory.create stores the data and the username in the arguments, and onCreate reads
 * them back. onCreateView inflates the layout, then builds the views and adapter, sets up clicks
 * and parses the data, in that order. Entries without an image URL are dropped. A tap opens the
 * video player when the item has a video URL, and the full image view otherwise. If parsing fails,
 * including when no data argument was given, the error view is shown.
 */
package app.velnodor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;
import app.model.StoryItem;

import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import story.ui.StoryAdapter;

public final class MediaListFragment extends Fragment {
    public static final Factory factory = new Factory();
    public View emptyView;
    public View errorView;
    public ProgressBar progressBar;
    /**
     * The raw JSON array text. It stays unset when the fragment has no arguments, and getData()
     * then throws.
     */
    public String data;
    public String username;
    public RecyclerView recyclerView;

    public StoryAdapter adapter;
    /**
     * The same list object is handed to the adapter. loadItems() fills it, and the click handler
     * indexes into it by position.
     */
    public ArrayList<StoryItem> items = new ArrayList<StoryItem>();
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String s = bundle.getString("data");
            // An absent value becomes an empty string. That is not a JSON array, so the parse in
            // loadItems() fails and is caught, and errorView shows instead of emptyView.
            setData(s == null ? "" : s);
            String username = bundle.getString("username");
            // Without a username argument, "sample_user" is used.
            setUsername(username == null ? "sample_user" : username);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        setRootView(inflater.inflate(R.layout.fragment_list, container, false));

        // initViews() must run first, because the calls after it use the views and adapter it
        // assigns.
        initViews();
        setupListeners();
        setupItemClicks();
        loadItems();
        return getRootView();
    }

    public final void setupListeners() {
    }

    public final void initViews() {
        this.progressBar = getRootView().findViewById(R.id.progressBar);
        this.emptyView = getRootView().findViewById(R.id.emptyView);
        this.errorView = getRootView().findViewById(R.id.errorView);
        this.recyclerView = getRootView().findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // The adapter gets items while the list is still empty; loadItems() fills it later and
        // notifies the adapter.
        this.adapter = new StoryAdapter(this.items, requireContext());
        this.recyclerView.setAdapter(this.adapter);
    }

    public final void setupItemClicks() {
        // Tells RecyclerView that its own size does not depend on the adapter's contents.
        this.recyclerView.setHasFixedSize(true);
        this.adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This assumes the adapter's position matches the index in items.
                StoryItem item = items.get(position);
                // Videos open in the player, everything else in the full image view
                if (item.getVideoUrl() != null) {
                    Intent intent = new Intent(requireContext(), VideoPlayerActivity.class);
                    // media_link is sent as an explicit null, and the link travels as video_url.
                    intent.putExtra("media_link", (String) null);
                    intent.putExtra("video_url", item.getVideoUrl());
                    intent.putExtra("username", getUsername());
                    startActivity(intent);
                    return;
                }
                // The filter in loadItems() keeps only items with an image URL, so this extra is
                // never null.
                Intent intent = new Intent(requireContext(), FullImageActivity.class);
                intent.putExtra("image", item.getImageUrl());
                intent.putExtra("username", getUsername());
                startActivity(intent);
            }
        });
    }

    public final void loadItems() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        try {
            // Input that is not a JSON array, such as "" or "{}", throws a JSONException. An unset
            // data field throws UninitializedPropertyAccessException. Both go to the catch block.
            JSONArray dataArray = new JSONArray(getData());
            for (int index = 0; index < dataArray.length(); index++) {
                // An entry that is not an object throws here and stops the loop. Items added
                // before it stay in the list, but notifyDataSetChanged() is skipped and the error
                // view shows.
                StoryItem storyItem = StoryItem.parser.parseFromFeed(dataArray.getJSONObject(index));
                storyItem.setId(5);
                // An entry is dropped when its image URL is null, even if it has a video URL;
                // three entries with one missing image give two rows.
                if (storyItem.getImageUrl() != null) {
                    this.items.add(storyItem);
                }
            }
            // Valid but empty input such as "[]" shows the empty view, not the error view.
            if (this.items.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
            this.adapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    public final String getData() {
        String str = this.data;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("data");
        return null;
    }

    public final ArrayList<StoryItem> getItems() {
        return this.items;
    }

    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rootView");
        return null;
    }

    public final String getUsername() {
        String str = this.username;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("username");
        return null;
    }

    public final void setData(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.data = str;
    }

    public final void setRootView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.rootView = view;
    }

    public final void setUsername(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.username = str;
    }

    public static final class Factory {
        /**
         * The keys "data" and "username" must match the ones onCreate reads. Fragment arguments
         * are kept when the fragment is recreated.
         */
        public final MediaListFragment create(String data, String username) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(username, "username");
            MediaListFragment fragment = new MediaListFragment();
            Bundle args = new Bundle();
            args.putString("data", data);
            args.putString("username", username);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
