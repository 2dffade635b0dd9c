/*
 * Shows a three-column grid of users who have stories, fetched from the reels tray endpoint, and
 * opens a user's stories when a cell is tapped. onCreate wires the views, then the tap listener,
 * then the first load. That order matters because loading touches the error view and refresh
 * spinner that initViews looks up. Each load, whether from onCreate or a pull-to-refresh, queues a
 * request whose reply goes to handleResponse, which refills the list shared with the adapter. The
 * raw reply is kept so the report menu item can send it to the server log.
 */
package com.prinotor.instantdp2020.app.ui.stories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.selsaro.velnodor.R;

import story.ui.UserListAdapter;

import app.common.AdsConfig;
import app.common.BaseActivity;
import app.common.ServerLogger;
import app.common.ThemeUtil;
import app.common.ToastUtil;

import app.instagram.DeviceHeaderRequest;
import app.instagram.InstagramUrls;
import app.instagram.LoginErrorHandler;

import java.util.ArrayList;
import java.util.Objects;

import listener.ItemClickListener;

import app.model.UserProfile;

import network.NetworkManager;
import network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoryFeedActivity extends BaseActivity {

    public AdView adView;
    public RecyclerView recyclerView;
    public UserListAdapter adapter;
    public View emptyView, errorView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter's constructor; handleResponse refills this same instance
     * with clear and add rather than assigning a new list, then notifies the adapter.
     */
    public ArrayList<UserProfile> stories = new ArrayList<>();

    /**
     * Last raw reply from the reels request, null until one arrives; the report menu item logs it.
     */
    public String response;

    public final void initViews() {
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = findViewById(R.id.adView);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new UserListAdapter(stories, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        emptyView = findViewById(R.id.emptyView);
        errorView = findViewById(R.id.errorView);

        ThemeUtil.instance.applyRefreshColors(swipeRefreshLayout);

        final Activity activity = this;
        // Each pull-to-refresh reruns the whole load, which restarts the spinner and hides the
        // error view if the network is up.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshStories(activity));
    }

    public final void initItemClickListener() {
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the stories list directly, so it stays valid only while
                // that list matches what the adapter is showing.
                UserProfile story = stories.get(position);
                Activity activity = StoryFeedActivity.this;

                Bundle bundle = new Bundle();
                bundle.putString("action", "click_story_feed_user");
                getFirebaseAnalytics().logEvent("stories", bundle);

                Intent storyIntent = new Intent(StoryFeedActivity.this, StoryActivity.class);
                // The user's pk is passed under the story_id extra.
                storyIntent.putExtra("story_id", story.getPk());
                activity.startActivity(storyIntent);
            }
        });
    }

    public final void loadStories() {
        final Activity activity = this;
        // Success passes the body to handleResponse through the static helper; a failure goes to
        // LoginErrorHandler, whose callback shows the error view and stops the spinner.
        DeviceHeaderRequest reelsRequest = new DeviceHeaderRequest(this, InstagramUrls.instance.getReelsTrayUrl(),
                response -> handleResponse(activity, response), new LoginErrorHandler(this, new LoginErrorHandler.ErrorCallback() {
            @Override
            public void onErrorReceived() {
                errorView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }));

        // The request is queued only when a network is available; otherwise the user gets a toast
        // and the activity closes itself, even when this runs from a later pull-to-refresh.
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            NetworkManager.getInstance(this).addToRequestQueue(reelsRequest);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
            ToastUtil.instance.showNoInternetToast(this);
            finish();
        }
    }

    /**
     * Static bridge for the refresh lambda; any Activity that is not a StoryFeedActivity is
     * ignored.
     */
    private static void refreshStories(Activity activity) {
        if (activity instanceof StoryFeedActivity) {
            ((StoryFeedActivity) activity).loadStories();
        }
    }

    private static void handleResponse(Activity activity, String response) {
        if (activity instanceof StoryFeedActivity) {
            ((StoryFeedActivity) activity).handleResponse(response);
        }
    }

    /**
     * Resets the list and all status views before parsing, so each reply replaces the previous
     * one. Example: a tray of three entries, where one has an empty pk and one lacks a user
     * object, leaves one user shown.
     */
    private void handleResponse(String response) {
        this.response = response;
        stories.clear();
        System.out.println("response-->" + response);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        try {
            JSONObject responseObject = new JSONObject(response);
            // Any status other than ok leaves the list empty, which falls through to showing the
            // empty view.
            if (Objects.equals(responseObject.getString("status"), "ok")) {
                JSONArray stories = responseObject.getJSONArray("tray");
                for (int i = 0; i < stories.length(); i++) {
                    JSONObject storyObject = stories.getJSONObject(i);

                    // Per-entry try, so one malformed tray item is skipped without dropping the
                    // rest.
                    try {
                        UserProfile storyUserProfile = UserProfile.parser.parseByPk(storyObject.getJSONObject("user"));
                        if (storyUserProfile.getPk().length() > 0) {
                            this.stories.add(storyUserProfile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (this.stories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_feed);

        initViews();
        initItemClickListener();
        loadStories();

        Bundle bundle = new Bundle();
        bundle.putString("action", "open_story_feed");
        getFirebaseAnalytics().logEvent("stories", bundle);
        // The banner uses the adView found in initViews, so this must come after it.
        AdsConfig.instance.loadBanner(adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The report item sends the kept raw reply only once a reply has arrived; any other item,
        // including the up arrow enabled in initViews, closes the screen.
        if (id == R.id.menu_report) {
            if (response != null) {
                ServerLogger.instance.sendLog(this, "story_response", response);
            }
        } else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public final View getErrorView() {
        return errorView;
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final ArrayList<UserProfile> getStories() {
        return stories;
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public final void setAdView(AdView adView) {
        this.adView = adView;
    }

    public final void setAdapter(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public final void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public final AdView getAdView() {
        return adView;
    }

    public final UserListAdapter getAdapter() {
        return adapter;
    }

    public final View getEmptyView() {
        return emptyView;
    }
}
