/*
 * Shows one user's media as a two-column grid, fetched page by page through Volley and turned into
 * Picture objects. onCreate parses the user from the "user" extra as Gson JSON, and loadData then
 * requests the first page. Scrolling to the bottom fetches the next page using max_id and
 * has_next_page, while pull-to-refresh clears the list and starts over. Tapping a tile may show an
 * interstitial and opens a carousel, video or full-image screen depending on media type. The
 * pictures list is the same object PictureAdapter displays, so changes to it are followed by
 * notifyDataSetChanged.
 */
package com.selsaro.velnodor.Activities.logged;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.Activities.LoginActivity;
import com.selsaro.velnodor.Activities.MultiplePicsActivity;
import com.selsaro.velnodor.Activities.VideoShowActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.Picture;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PictureAdapter;
import com.selsaro.velnodor.network.InstagramRequest;
import com.selsaro.velnodor.network.InstantApi;
import network.NetworkManager;
import com.selsaro.velnodor.utils.App;
import com.selsaro.velnodor.utils.InternetConnectionCheck;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivatePicsActivity extends AppCompatActivity {

    /**
     * Cursor for the next page, copied from next_max_id. It is sent only while has_next_page is
     * true and is reset to empty on refresh.
     */
    private String max_id = "";
    /**
     * Set from more_available on each ok response. It controls both the max_id query parameter and
     * loading triggered by scrolling; it starts false, so the first request carries no cursor.
     */
    private boolean has_next_page = false;
    InstaUser user;
    View emptyView, errorView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    ArrayList<Picture> pictures = new ArrayList<>();
    PictureAdapter adapter;
    InterstitialAd mInterstitialAd;
    /**
     * Counts taps that tried to show an interstitial; onResume reloads the ad whenever this is a
     * multiple of 3.
     */
    int adCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // adCount starts at 0, so the first resume loads again right after initAdStuff did. After
        // taps, loading happens at 3, 6 and so on: after one tap adCount is 1, and coming back
        // here loads nothing.
        if (adCount % 3 == 0) loadInterstitialAds();
    }

    private void loadInterstitialAds() {

        mInterstitialAd.loadAd(App.adRequest);
    }

    /**
     * adCount rises after the AppUtils call whether or not an ad was actually ready.
     */
    private void showInterstitialAds() {

        AppUtils.showInterstitialAds(mInterstitialAd);
        adCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_pics);
        //Ui
        SharedPref.init(PrivatePicsActivity.this);
        getSupportActionBar().setTitle("Download Pics");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        errorView = findViewById(R.id.errorView);
        recyclerView = findViewById(R.id.pics_list);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PictureAdapter(this, pictures);
        // position indexes pictures directly, so the adapter must list pictures in the same order
        // with no extra rows. The ad is offered before the next screen starts.
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int position) {
                Picture picture = pictures.get(position);
                showInterstitialAds();
                gotoNextPage(picture);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);


        // Must run before loadData and before the first onResume, because onResume calls
        // loadInterstitialAds on mInterstitialAd.
        initAdStuff();
        //Ui end
        if (getIntent().getExtras().getString("user") != null) {

            String userJson = getIntent().getExtras().getString("user");
            // The extra holds an InstaUser as JSON. Its pk builds the request URL, and its
            // username is copied into each Picture.
            user = new Gson().fromJson(userJson, InstaUser.class);
            pictures.clear();
            loadData();
        }
        recyclerView.setHasFixedSize(true);

        // load the next page when scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) { //check for scroll down
                    // CHECK IF YOU ARE AT THE END OF THE LIST
                    if (!recyclerView.canScrollVertically(130)) {
                        try {
                            System.out.println("loadMore!!!!");
                            // A page still loading (the spinner on) is not asked for again.
                            if (has_next_page && !swipeRefreshLayout.isRefreshing()) {
                                loadData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Resets the cursor and empties the grid before reloading, and tells the adapter at once
        // so the old tiles disappear while the spinner runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                max_id = "";
                pictures.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });


    }

    private void initAdStuff() {

        AppUtils.showBannerAds((AdView) findViewById(R.id.adView));

        mInterstitialAd = new InterstitialAd(PrivatePicsActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_more_interstitial));
        loadInterstitialAds();
    }

    /**
     * Media types are the strings set in loadData. "sidecar" opens the carousel screen with the
     * carousel as JSON text, "video" opens the player with whichever links are known, and anything
     * else, including "image", opens the full-image screen. Null extras are left out, so receiving
     * screens must cope with their absence.
     */
    private void gotoNextPage(Picture picture) {


        if (picture.getMedia_type().equals("sidecar")) {

            Intent i = new Intent(PrivatePicsActivity.this, MultiplePicsActivity.class);
            i.putExtra("code", picture.getShort_code());
            i.putExtra("username", picture.getUsername());
            if (picture.getCarousel() != null)
                i.putExtra("carousel", picture.getCarousel().toString());
            startActivity(i);


        } else if (picture.getMedia_type().equals("video")) {


            Intent i = new Intent(PrivatePicsActivity.this, VideoShowActivity.class);
            if (picture.getGet_link() != null)
                i.putExtra("media_link", picture.getGet_link());
            if (picture.getVideo_url() != null)
                i.putExtra("video_url", picture.getVideo_url());
            i.putExtra("username", picture.getUsername());
            startActivity(i);

        } else {


            Intent i = new Intent(PrivatePicsActivity.this, FullImageActivity.class);
            i.putExtra("image", picture.getImage());
            i.putExtra("username", picture.getUsername());
            startActivity(i);


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the URL from PRIVATE_PICS, the user's pk and a trailing slash, adding max_id when
     * another page exists; pk 42 with max_id "abc" gives PRIVATE_PICS + "42/?max_id=abc". The
     * request is queued only when a connection is available; otherwise the spinner stops and the
     * error view shows.
     */
    private void loadData() {
        // Turning the spinner on first also stops the scroll listener from starting a second load
        // until a response or error turns it off.
        swipeRefreshLayout.setRefreshing(true);
        String url = InstantApi.PRIVATE_PICS + user.getPk() + "/";

        if (has_next_page) {
            url = url + "?max_id=" + max_id;
        }

        System.out.println("outgoing url-->" + url);
        InstagramRequest request = new InstagramRequest(PrivatePicsActivity.this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("response-->" + response);

                swipeRefreshLayout.setRefreshing(false);

                try {
                    JSONObject mainObj = new JSONObject(response);
                    // A status other than ok adds nothing, but execution still reaches the
                    // empty-view check and the adapter refresh.
                    if (mainObj.getString("status").equals("ok")) {
                        // next_max_id is read only when more pages exist, so on the last page
                        // max_id keeps its previous value.
                        has_next_page = mainObj.getBoolean("more_available");
                        if (has_next_page) {
                            max_id = mainObj.getString("next_max_id");
                        }

                        JSONArray medias = mainObj.getJSONArray("items");
                        for (int i = 0; i < medias.length(); i++) {
                            JSONObject media = medias.getJSONObject(i);
                            Picture picture = new Picture();
                            picture.setId(media.getString("id"));
                            picture.setUsername(user.getUsername());
                            try {
                                // A missing or null caption object throws here, and the caption
                                // falls back to a single space.
                                picture.setCaption(media.getJSONObject("caption").getString("text"));
                            } catch (Exception e) {
                                Log.d(getClass().getName(), "onResponse: No caption set!");
                                picture.setCaption(" ");
                            }
                            System.out.println(media.getInt("media_type") + "<-----media type");
                            // Code 1 becomes an image tile from the first image candidate, 8 a
                            // sidecar whose thumbnail is the first candidate of the first carousel
                            // item, and 2 a video using the first candidate as thumbnail and the
                            // first video version as its URL; any other code is never added to the
                            // list.
                            if (media.getInt("media_type") == 1) {
                                picture.setMedia_type("image");
                                // This branch has no inner try, so a missing field here throws
                                // JSONException, stops parsing the rest of the page and shows the
                                // error view; items already added remain.
                                picture.setImage(media.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
                                pictures.add(picture);
                            } else if (media.getInt("media_type") == 8) {
                                picture.setMedia_type("sidecar");
                                try {
                                    // Sidecars with an empty carousel are skipped, and a failure
                                    // inside this block drops only this item.
                                    if (media.getJSONArray("carousel_media").length() > 0) {
                                        picture.setCarousel(media.getJSONArray("carousel_media"));
                                        picture.setImage(media.getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
                                        pictures.add(picture);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (media.getInt("media_type") == 2) {
                                try {
                                    picture.setMedia_type("video");
                                    picture.setImage(media.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
                                    picture.setVideo_url(media.getJSONArray("video_versions").getJSONObject(0).getString("url"));


                                    pictures.add(picture);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                picture.setId("idk");
                            }

                        }
                    }

                    // Checks the whole list, so after one page has produced items, later empty
                    // pages leave the empty view hidden.
                    emptyView.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);

                }

                adapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failed request shows the error view. A JSON body whose message is
                // login_required opens LoginActivity; anything else, including a missing network
                // response or a non-JSON body caught below, shows a generic error snackbar.
                errorView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data));
                    if (errorJson.has("message")) {
                        if (errorJson.getString("message").equals("login_required")) {
                            startActivity(new Intent(PrivatePicsActivity.this, LoginActivity.class));
                        } else {
                            SnackBarrghh.showAnErrorOccurredMessage(PrivatePicsActivity.this);
                        }
                    } else {
                        SnackBarrghh.showAnErrorOccurredMessage(PrivatePicsActivity.this);
                    }
                } catch (Exception e) {
                    SnackBarrghh.showAnErrorOccurredMessage(PrivatePicsActivity.this);
                }
            }
        });
        if (InternetConnectionCheck.isInternetAvailable(PrivatePicsActivity.this)) {
            errorView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            NetworkManager.getInstance(PrivatePicsActivity.this).addToRequestQueue(request);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
        }

    }





}
