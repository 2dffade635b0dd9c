/*
 * Shows the items of one multi-item post in a two-column grid and opens a viewer for whichever
 * item is tapped. onCreate builds the views, then readIntentExtras picks the data source: a
 * carousel JSON string passed in the intent is parsed locally by parseCarouselItems, otherwise
 * fetchPosts requests the post JSON by its shortcode and reads its sidecar children. Both paths
 * clear and refill the posts list that initViews handed to the adapter, then call
 * notifyDataSetChanged. Swipe-to-refresh reruns whichever path applies. launchViewer routes a
 * tapped item by its media type, reopening this same screen for nested sidecars.
 */
package com.prinotor.instantdp2020.app.ui.multi_posts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.PostAdapter;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.prinotor.instantdp2020.app.ui.video.VideoPlayerActivity;

import app.common.AdsConfig;
import app.common.BaseActivity;
import app.common.JsonHelper;
import app.common.ThemeUtil;
import app.common.ToastUtil;

import app.instagram.InstagramUrls;

import java.util.ArrayList;

import listener.ItemClickListener;

import app.model.MediaPost;
import app.model.UserProfile;

import network.ApiJsonRequest;
import network.NetworkManager;
import network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiPostsActivity extends BaseActivity {

    public AdView adView;
    /**
     * Shortcode of the post. fetchPosts substitutes it into the post URL, so readIntentExtras must
     * set it before any fetch.
     */
    public String code;
    public PostAdapter adapter;
    /**
     * Non-null only when the intent carried parseable carousel JSON. A refresh then reparses this
     * array instead of going to the network.
     */
    public JSONArray carousel;
    public View emptyView;
    public View errorView;
    /**
     * Backing list for the grid. Item click positions index into it directly, so every change to
     * it is followed by notifyDataSetChanged.
     */
    public ArrayList<MediaPost> posts = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public UserProfile user;

    public final PostAdapter getAdapter() {
        return this.adapter;
    }

    public final View getEmptyView() {
        return this.emptyView;
    }

    public final View getErrorView() {
        return this.errorView;
    }

    public final ArrayList<MediaPost> getPosts() {
        return this.posts;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    public final UserProfile getUserProfile() {
        return this.user;
    }

    /**
     * Sidecar items reopen this activity with the shortcode, the user JSON and the children
     * serialised as the carousel extra. If getChildren is null, the extra is null and the new
     * screen falls back to fetchPosts by shortcode. Videos go to the player with the owner id as
     * media_link and the video URL. Every other type opens the display URL full-screen. Both of
     * these pass the username.
     */
    public final void launchViewer(MediaPost post) {
        String media_type = post.getMediaType();
        String extraValue = null;
        Intent intent;
        if ("sidecar".equals(media_type)) {
            if (post.getChildren() != null) {
                extraValue = String.valueOf(post.getChildren());
            }

            intent = new Intent(this, MultiPostsActivity.class);
            intent.putExtra("code", post.getShortcode());
            intent.putExtra("user", JsonHelper.instance.toJson(getUserProfile()));
            intent.putExtra("carousel", extraValue);
        } else if ("video".equals(media_type)) {
            String owner = null;
            if (post.getOwnerId() != null) {
                owner = post.getOwnerId();
            }

            if (post.getVideoUrl() != null) {
                extraValue = post.getVideoUrl();
            }

            intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("media_link", owner);
            intent.putExtra("video_url", extraValue);
            intent.putExtra("username", getUserProfile().getUsername());
            // The video branch starts its own activity and returns, so the shared startActivity
            // below serves only the sidecar and image branches.
            this.startActivity(intent);
            return;
        } else {
            intent = new Intent(this, FullImageActivity.class);
            intent.putExtra("image", post.getDisplayUrl());
            intent.putExtra("username", getUserProfile().getUsername());
        }

        this.startActivity(intent);

    }

    /**
     * Needs a user extra holding UserProfile JSON that Gson can read. Without it, or when the
     * carousel string fails to parse as a JSON array, control falls through to the error toast and
     * finish. The user is set before either load path because both copy its username onto every
     * post.
     */
    public final void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if ((extras != null ? extras.get("user") : null) != null) {
            this.code = this.getIntent().getExtras().getString("code");
            UserProfile userProfile = new Gson().fromJson(this.getIntent().getExtras().getString("user"), UserProfile.class);
            this.setUser(userProfile);
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setTitle(this.getUserProfile().getUsername());
            // No carousel extra means the items are fetched from the network by code. A present
            // one is parsed locally and the fetch is skipped.
            if (this.getIntent().getExtras().getString("carousel") == null) {
                this.fetchPosts();
                return;
            }
            try {
                this.carousel = new JSONArray(this.getIntent().getExtras().getString("carousel"));
                this.parseCarouselItems();
                return;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // Missing user or unreadable carousel: report and close the screen.
        ToastUtil.instance.showGenericError(this);
        this.finish();

    }

    /**
     * Must run before readIntentExtras, since both load paths use the refresh layout, empty view
     * and adapter created here.
     */
    public final void initViews() {

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.swipeRefreshLayout = ((SwipeRefreshLayout)this.findViewById(R.id.swipeRefresh));
        ThemeUtil.instance.applyRefreshColors(this.getSwipeRefreshLayout());
        this.emptyView = this.findViewById(R.id.emptyView);
        View adContainer = this.findViewById(R.id.adView);
        this.adView = (AdView)adContainer;
        this.errorView = this.findViewById(R.id.errorView);
        View listView = this.findViewById(R.id.pics_list);
        this.recyclerView = (RecyclerView)listView;
        this.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
        this.adapter = new PostAdapter(this.posts, this);
        this.getRecyclerView().setAdapter(this.getAdapter());
    }

    public final void setupListeners() {
        // Refresh uses the same source choice as startup: a stored carousel is reparsed, otherwise
        // the post is fetched again.
        this.getSwipeRefreshLayout().setOnRefreshListener(() -> {
            if (MultiPostsActivity.this.carousel != null) {
                MultiPostsActivity.this.parseCarouselItems();
            } else {
                MultiPostsActivity.this.fetchPosts();
            }
        });

        this.getRecyclerView().setHasFixedSize(true);
        this.getAdapter().setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes posts directly, so the adapter must be showing this
                // same list. Long presses do nothing.
                launchViewer(posts.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * A carousel item with media_type 1 becomes an image post using the URL of the first
     * image_versions2 candidate. media_type 2 becomes a video post with that candidate as display
     * image and the first video_versions URL. Any other type is skipped. An image item missing a
     * key throws to the outer catch and ends the loop, keeping only earlier items. A broken video
     * item is caught inside, so only that item is dropped. Example: [image, broken video, image]
     * yields two posts, while [broken image, video] yields none.
     */
    public final void parseCarouselItems() {
        this.getSwipeRefreshLayout().setRefreshing(false);
        this.posts.clear();

        try {
            int counter = 0;
            JSONArray items = this.carousel;
            int limit = items.length();
            while (counter < limit) {
                JSONObject item = this.carousel.getJSONObject(counter);
                ++counter;
                MediaPost memberpost = new MediaPost();
                memberpost.setId(item.getString("id"));
                memberpost.setUsername(getUserProfile().getUsername());
                if(item.getInt("media_type") == 1) {
                    memberpost.setMediaType("image");
                    JSONArray candidates = item.getJSONObject("image_versions2").getJSONArray("candidates");
                    JSONObject firstCandidate = candidates.getJSONObject(0);
                    memberpost.setDisplayUrl(firstCandidate.getString("url"));
                    this.posts.add(memberpost);
                } else if(item.getInt("media_type") == 2) {
                    try {
                        memberpost.setMediaType("video");
                        memberpost.setDisplayUrl(item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
                        memberpost.setVideoUrl(item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                        this.posts.add(memberpost);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (this.posts.size() == 0) {
            this.getEmptyView().setVisibility(View.VISIBLE);
        }

        this.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the URL by replacing the {code} placeholder with the current shortcode, then queues a
     * JSON request. The success callback rebuilds posts from
     * graphql.shortcode_media.edge_sidecar_to_children.edges and tags each parsed node with the
     * profile's username. A missing JSON key leaves posts empty or holding only the nodes parsed
     * before the failure.
     */
    public final void fetchPosts() {
        String requestUrl = InstagramUrls.instance.getPostJsonUrl().replace("{code}", code);
        ApiJsonRequest jsonRequest = new ApiJsonRequest(0, requestUrl, null, obj -> {
            getSwipeRefreshLayout().setRefreshing(false);
            posts.clear();

            try {
                JSONArray edges = obj.getJSONObject("graphql").getJSONObject("shortcode_media").getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                int count = edges.length();

                for (int i = 0; i < count; i++) {
                    JSONObject picObject = edges.getJSONObject(i).getJSONObject("node");
                    MediaPost post = MediaPost.parser.parse(picObject);
                    post.setUsername(getUserProfile().getUsername());
                    System.out.println("data->" + post.getCaption());
                    // With four edges, indices 0 and 3 each get a default entry after them, giving
                    // six list entries in all.
                    posts.add(post);
                    // A default entry follows the first item and every third one after it.
                    if(i % 3 == 0) posts.add(MediaPost.parser.createDefault());
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Here the empty view is also hidden when items exist, so a successful refresh clears
            // an earlier empty state.
            if (posts.size() == 0) {
                getEmptyView().setVisibility(View.VISIBLE);
            } else {
                getEmptyView().setVisibility(View.GONE);
            }

            getAdapter().notifyDataSetChanged();
        }, error -> {
            // A failed request keeps whatever posts are already listed and only shows the error
            // view.
            System.out.println("multiposts error-->" + error.getMessage());
            getSwipeRefreshLayout().setRefreshing(false);
            getErrorView().setVisibility(View.VISIBLE);
        });
        // Without a network the request is never queued. With one, the error view is cleared and
        // the spinner runs until a callback stops it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            this.getErrorView().setVisibility(View.GONE);
            this.getSwipeRefreshLayout().setRefreshing(true);
            NetworkManager.getInstance(this).addToRequestQueue(jsonRequest);
        } else {
            this.getSwipeRefreshLayout().setRefreshing(false);
            this.getErrorView().setVisibility(View.VISIBLE);

        }
    }

    public final void setAdapter(PostAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public final void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public final void setUser(UserProfile user) {
        this.user = user;
    }

    /**
     * Order matters. The layout must exist before initViews finds its views, and those views must
     * exist before readIntentExtras loads data into them. setupAds also needs the adView that
     * initViews finds.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_multi_posts);
        this.initViews();
        this.readIntentExtras();
        this.setupListeners();
        this.setupAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // A match on this item id closes the screen; other items go to the superclass.
        if (item.getItemId() == 16908332) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public final void setupAds() {
        AdsConfig.instance.loadBanner(adView);
    }
}
