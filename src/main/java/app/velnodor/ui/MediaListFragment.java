package app.velnodor.ui;

import android.content.Context;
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

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import story.ui.StoryAdapter;

/**
 * Shows the stories from a JSON array, passed in the arguments, as a three-column grid. A tap
 * opens the video player or the full image screen.
 */
public final class MediaListFragment extends Fragment {
    public static final Factory factory = new Factory(null);
    public View emptyView;
    public View errorView;
    public ProgressBar progressBar;
    public String data;
    public String username;
    public RecyclerView recyclerView;

    public StoryAdapter adapter;
    public ArrayList<StoryItem> items = new ArrayList<StoryItem>();
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, neither data nor username is set. Factory.create() always supplies
        // both keys.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String s = bundle.getString("data");
            // An absent value becomes an empty string. That is not a JSON array, so the parse in
            // loadItems() fails and is caught, and errorView shows instead of emptyView.
            setData(s == null ? "" : s);
            String username = bundle.getString("username");
            // A missing username falls back to "sample_user", which is then passed on to the
            // viewers.
            setUsername(username == null ? "sample_user" : username);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_list, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…t_list, container, false)");
        setRootView(inflate);

        // Order matters. initViews() creates recyclerView and adapter, and setupItemClicks() and
        // loadItems() both read them.
        initViews();
        setupListeners();
        setupItemClicks();
        loadItems();
        return getRootView();
    }

    public final void setupListeners() {
    }

    public final void initViews() {
        View findViewById = getRootView().findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.progressBar)");
        this.progressBar = (ProgressBar) findViewById;
        View findViewById2 = getRootView().findViewById(R.id.emptyView);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.emptyView)");
        this.emptyView = findViewById2;
        View findViewById3 = getRootView().findViewById(R.id.errorView);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.errorView)");
        this.errorView = findViewById3;
        View findViewById4 = getRootView().findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "rootView.findViewById(R.id.recyclerView)");
        RecyclerView recyclerView2 = (RecyclerView) findViewById4;
        this.recyclerView = recyclerView2;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView2 = null;
        }
        Context requireContext = requireContext();
        recyclerView2.setLayoutManager(new GridLayoutManager(requireContext, 3));
        ArrayList<StoryItem> arrayList = this.items;
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        // The adapter is built from this.items. loadItems() later adds to that list and then calls
        // the adapter once.
        StoryAdapter storyAdapter = new StoryAdapter(arrayList, requireContext2);
        this.adapter = storyAdapter;
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView3 = null;
        }
        if (storyAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            storyAdapter = null;
        }
        recyclerView3.setAdapter(storyAdapter);
    }

    public final void setupItemClicks() {
        RecyclerView recyclerView2 = this.recyclerView;
        StoryAdapter storyAdapter = null;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView2 = null;
        }
        recyclerView2.setHasFixedSize(true);
        StoryAdapter storyAdapter2 = this.adapter;
        if (storyAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            storyAdapter = storyAdapter2;
        }
        storyAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Fragment onItemClick;
                Intrinsics.checkNotNullParameter(view, "view");
                // The position indexes items directly, so it must match the adapter's order over
                // the same list.
                StoryItem item = items.get(i);
                Intrinsics.checkNotNullExpressionValue(item, "items[position]");
                StoryItem item2 = item;
                // Videos open in the player, everything else in the full image view
                if (item2.getVideoUrl() != null) {
                    String videoUrl = item2.getVideoUrl();

                    Intrinsics.checkNotNull(videoUrl);
                    Intent intent = new Intent(requireContext(), VideoPlayerActivity.class);
                    // media_link is always sent as an explicit null next to video_url.
                    intent.putExtra("media_link", (String) null);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("username", getUsername());
                    onItemClick = MediaListFragment.this;
                    onItemClick.startActivity(intent);
                    return;
                }
                String imageUrl = item2.getImageUrl();

                // This branch relies on loadItems() keeping only entries with a non-null image
                // URL.
                Intrinsics.checkNotNull(imageUrl);
                Intent intent2 = new Intent(requireContext(), FullImageActivity.class);
                intent2.putExtra("image", imageUrl);
                intent2.putExtra("username", getUsername());
                onItemClick = MediaListFragment.this;
                onItemClick.startActivity(intent2);
            }
        });
    }

    public final void loadItems() {
        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar2 = null;
        }
        // The bar is hidden again right away. The parse below runs synchronously, so the bar is
        // never visible while it runs.
        progressBar2.setVisibility(View.VISIBLE);
        ProgressBar progressBar3 = this.progressBar;
        if (progressBar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar3 = null;
        }
        progressBar3.setVisibility(View.GONE);
        try {
            JSONArray dataArray = new JSONArray(getData());
            int length = dataArray.length();
            int index = 0;
            while (index < length) {
                int i = index + 1;
                JSONObject dataObject = dataArray.getJSONObject(index);
                StoryItem.StoryParser storyParser = StoryItem.parser;
                Intrinsics.checkNotNullExpressionValue(dataObject, "dataObject");
                StoryItem storyItem = storyParser.parseFromFeed(dataObject);
                // Every parsed entry gets view type 5, whatever the feed contains.
                storyItem.setId(5);
                // Entries without an image URL are dropped, even when they carry a video URL.
                if (storyItem.getImageUrl() != null) {
                    this.items.add(storyItem);
                }
                index = i;
            }
            // emptyView is only ever made visible here, never hidden. It appears when no entry had
            // an image.
            if (this.items.size() == 0) {
                View emptyView2 = this.emptyView;
                if (emptyView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyView");
                    emptyView2 = null;
                }
                emptyView2.setVisibility(View.VISIBLE);
            }
            StoryAdapter storyAdapter = this.adapter;
            if (storyAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                storyAdapter = null;
            }
            // This runs once, after the whole array has been added.
            storyAdapter.notifyDataSetChanged();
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
        public Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final MediaListFragment create(String data, String username) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(username, "username");
            MediaListFragment fragment = new MediaListFragment();
            Bundle args = new Bundle();
            // Both values travel in the arguments bundle, which onCreate() reads back, so they
            // survive fragment recreation.
            args.putString("data", data);
            args.putString("username", username);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
