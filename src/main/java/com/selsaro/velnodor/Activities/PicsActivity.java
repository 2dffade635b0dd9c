/*
 * Shows one user's posts in a two-column grid, paged from a POST endpoint. The user arrives as
 * JSON in the "user" extra. loadData sends the username and the max_id cursor, appends the
 * returned media to the shared pictures list, and stores the next cursor and has_next_page.
 * Scrolling to the bottom asks for the next page, and pull-to-refresh resets the cursor and the
 * list. A tap shows an interstitial ad and opens the post in a viewer chosen by its media type.
 */
package com.selsaro.velnodor.Activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppFields;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.Picture;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PictureAdapter;
import network.ApiJsonRequest;
import network.NetworkManager;
import com.selsaro.velnodor.utils.App;
import com.selsaro.velnodor.utils.InternetConnectionCheck;
import com.selsaro.velnodor.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicsActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    PictureAdapter adapter;
    String username, password;
    InstaUser user;
    /**
     * Paging cursor sent with each request; empty means the first page. Each successful response
     * replaces it.
     */
    private String max_id = "";
    /**
     * Set from each successful response; the scroll listener loads more only while it is true.
     */
    private boolean has_next_page = false;

    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Picture> pictures = new ArrayList<>();
    InterstitialAd mInterstitialAd;
    /**
     * Counts taps that opened a post; onResume uses it to decide when to load a fresh
     * interstitial.
     */
    int adCount = 0;
    View emptyView, errorView;

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when the count is a multiple of three: after 0, 3 or 6 taps an ad is
        // requested, while resuming after 1 or 2 taps loads nothing.
        if (adCount % 3 == 0) {
            loadInterstitialAds();
        }
    }


    private void loadInterstitialAds() {
        mInterstitialAd.loadAd(App.adRequest);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pics);
        SharedPref.init(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        AppUtils.setColorScheme(swipeRefreshLayout);
        emptyView = findViewById(R.id.emptyView);
        errorView = findViewById(R.id.errorView);

        recyclerView = (RecyclerView) findViewById(R.id.pics_list);
        recyclerView.setLayoutManager(new GridLayoutManager(PicsActivity.this, 2));
        adapter = new PictureAdapter(PicsActivity.this, pictures);
        recyclerView.setAdapter(adapter);

        AppUtils.showBannerAds((AdView) findViewById(R.id.adView));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_more_interstitial));
        mInterstitialAd.loadAd(App.adRequest);

        // Assumes extras exist; the "user" string is Gson JSON of InstaUser. A private account
        // gets no request, so the grid stays empty.
        if (getIntent().getExtras().getString("user") != null) {
            String data = getIntent().getExtras().getString("user");
            user = new Gson().fromJson(data, InstaUser.class);
            pictures.clear();
            if (!user.isIs_private())
                loadData();
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive direction asks whether the list can still scroll down, so false
                // during a downward drag means the bottom was reached.
                if (dy > 0 && !recyclerView.canScrollVertically(130)) {
                    try {
                        System.out.println("loadMore!!!!");
                        // A page still loading (the spinner on) is not asked for again.
                        if (has_next_page && !swipeRefreshLayout.isRefreshing())
                            loadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the next request fetch the first page. Clearing the
                // list first keeps old pages from staying above the new ones.
                max_id = "";
                pictures.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Picture picture = pictures.get(pos);
                // Every tap tries to show the interstitial, then increments adCount before opening
                // the viewer.
                AppUtils.showInterstitialAds(mInterstitialAd);
                adCount++;
                gotoNextPage(picture);
            }

            @Override
            public void onLongClick(View view, int pos) {

            }
        });
    }

    private void gotoNextPage(Picture picture) {
        if (picture != null) {
            // Compares exact lowercase strings; any other type falls to the single-image viewer.
            // The carousel extra is sent in its toString form, and only when present.
            if (picture.getMedia_type().equals("sidecar")) { //Multiple PICTURES
                Intent intent = new Intent(PicsActivity.this, MultiplePicsActivity.class);
                intent.putExtra("code", picture.getShort_code());
                intent.putExtra("username", picture.getUsername());
                if (picture.getCarousel() != null)
                    intent.putExtra("carousel", picture.getCarousel().toString());
                startActivity(intent);
            } else if (picture.getMedia_type().equals("video")) {//VIDEOS
                Intent intent = new Intent(PicsActivity.this, VideoShowActivity.class);
                if (picture.getGet_link() != null)
                    intent.putExtra("media_link", picture.getGet_link());
                if (picture.getVideo_url()!=null)
                    intent.putExtra("video_url",picture.getVideo_url());
                intent.putExtra("username", picture.getUsername());
                startActivity(intent);
            } else {//SINGLE PICTURE
                Intent intent = new Intent(PicsActivity.this, FullImageActivity.class);
                intent.putExtra("image", picture.getImage());
                intent.putExtra("username", picture.getUsername());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        swipeRefreshLayout.setRefreshing(true);

        // The body is {query: username, max_id: cursor}. If a put fails, it is only logged and the
        // request goes out with whatever was added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("query", user.getUsername());
            jsonObject.put("max_id", max_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiJsonRequest networkRequest = new ApiJsonRequest(Request.Method.POST, AppFields.GET_PICS, jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // When status is false, nothing is appended and the cursor and has_next_page
                    // keep their old values.
                    if (response.getBoolean("status")) {
                        has_next_page = response.getBoolean("has_next_page");
                        max_id = response.getString("max_id");
                        JSONArray jsonArray = response.getJSONArray("media");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each media entry is mapped by Gson and tagged with the listed user's
                            // name, which gotoNextPage forwards to the viewer.
                            Picture picture = new Gson().fromJson(object.toString(), Picture.class);
                            picture.setUsername(user.getUsername());
                            System.out.println("data->" + picture.getCaption());
                            pictures.add(picture);
                        }


                    }
                    // The empty view reflects the whole accumulated list, not just this page.
                    emptyView.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped key lands here: the error view shows, and items parsed
                    // before it stay in the list and are still displayed by the notify below.
                    errorView.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                errorView.setVisibility(View.VISIBLE);
            }
        });
        // Offline, the request is never queued; the spinner is stopped and the error view shown.
        // Online, any earlier error view is hidden first.
        if (InternetConnectionCheck.isInternetAvailable(PicsActivity.this)) {
            errorView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            NetworkManager.getInstance(PicsActivity.this).addToRequestQueue(networkRequest);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
        }
    }

}
