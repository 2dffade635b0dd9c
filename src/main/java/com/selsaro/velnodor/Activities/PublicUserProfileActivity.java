/*
 * Shows one user's profile, received as JSON in the launching intent, and then refines it from the
 * network. onCreate binds the views, decodes the user, fills the header and queues a request for
 * the profile page. When that page arrives, its embedded profile JSON replaces the user, refreshes
 * the header and picture, fills the horizontal picture strip and starts a second request for a
 * higher-quality picture URL. The user field is shared state: each click handler reads it at click
 * time, so it acts on whichever version was stored last. A sponsored card, a banner ad and a
 * chained tutorial are loaded alongside.
 */
package com.selsaro.velnodor.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.POJO.Picture;
import com.selsaro.velnodor.POJO.SponsoredContent;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PictureAdapter;
import com.selsaro.velnodor.dpsubscriptions.DpSubscribeActivity;
import com.selsaro.velnodor.dpsubscriptions.DpUserAuthenticateActivity;
import com.selsaro.velnodor.network.InstantApi;
import network.ApiJsonRequest;
import network.NetworkManager;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/**
 * The screen's state lives in view fields bound once in initViews, plus user and dp_url_320, which
 * are rewritten by the asynchronous responses in loadHDPic and loadHDProfilePic.
 */
public class PublicUserProfileActivity extends AppCompatActivity {

    FloatingActionButton picturesFab, storiesFab, subscribeFab;
    View fabView;
    ImageView imageView, verifiedIcon, privateIcon;
    TextView fullNameTv, usernameTv,  biographyTv,followers_count;
    ProgressBar progressBar;
    /**
     * Replaced by a new adapter each time setupPicsRecyclerView runs, so only the latest picture
     * list is bound.
     */
    PictureAdapter adapter;
    /**
     * Starts as the intent's copy and is swapped for a freshly parsed object in loadHDPic;
     * listeners registered earlier still see the new object because they read this field, not a
     * captured value.
     */
    InstaUser user;
    RecyclerView picsRecyclerView;
    View imageCardView;
    AdView mAdView;
    /**
     * Holds the page's standard-size picture URL, while user keeps the HD one; only the subscribe
     * flow reads it.
     */
    String dp_url_320 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before anything touches them, and user must be
        // decoded before setValues and loadHDPic read it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_user_profile);
        SharedPref.init(this);
        initViews();
        handleIntent();
        setValues();
        // Returns at once; the page request completes later on the main thread and then updates
        // user, the header and the picture strip.
        loadHDPic();
        listeners();
        adStuff();
        // Needs imageView, biographyTv and the fabs from initViews, because the tutorial targets
        // those views.
        setupTutorial();
        loadSponsoredContent();
        AppUtils.checkPurchase(this);
    }

    /**
     * Builds Picture items from the page's timeline edges, binds them to a horizontal list and
     * routes taps by media type.
     */
    private void setupPicsRecyclerView(JSONArray edgesArray) {
        final ArrayList<Picture> pictures = new ArrayList<Picture>();
        pictures.clear();
        for (int i = 0; i < edgesArray.length(); i++) {
            try {
                // A malformed edge throws here and only that edge is skipped. For example, of
                // three edges with the second missing "shortcode", two pictures are added and the
                // list positions still match the adapter.
                JSONObject nodeObject = edgesArray.getJSONObject(i).getJSONObject("node");
                Picture picture = new Picture();
                picture.setImage(nodeObject.getString("display_url"));
                picture.setShort_code(nodeObject.getString("shortcode"));
                String type = nodeObject.getString("__typename");
                // Videos get "video", and an unknown type leaves media_type unset; both fall to
                // the final else branch in the click handler.
                if (type.equals("GraphVideo")) {
                    picture.setMedia_type("video");
                } else if (type.equals("GraphImage")) {
                    picture.setMedia_type("image");
                } else if (type.equals("GraphSidecar")) {
                    picture.setMedia_type("sidecar");
                }
                pictures.add(picture);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        picsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PictureAdapter(this, pictures);
        // The listener captures the local pictures list, which is the same list the adapter holds,
        // so pos maps directly to a Picture.
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Picture picture = pictures.get(pos);
                // Single images open full screen, multi-image posts open by their shortcode, and
                // anything else opens the user's picture list, gated by the private check.
                if ("image".equals(picture.getMedia_type())) {
                    Intent intent = new Intent(PublicUserProfileActivity.this, FullImageActivity.class);
                    intent.putExtra("image", picture.getImage());
                    intent.putExtra("username", picture.getUsername());
                    startActivity(intent);
                } else if ("sidecar".equals(picture.getMedia_type())) {
                    Intent intent = new Intent(PublicUserProfileActivity.this, MultiplePicsActivity.class);
                    intent.putExtra("code", picture.getShort_code());
                    intent.putExtra("username", picture.getUsername());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PublicUserProfileActivity.this, PicsActivity.class);
                    // The intent is built before the private check but is only started for public
                    // profiles; private ones get the login prompt instead.
                    intent.putExtra("user", new Gson().toJson(user));
                    if (user.isIs_private()) {
                        privateProfileDialog();
                    } else {
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        // The strip is only ever made visible here, never hidden, so an empty edge list leaves the
        // layout's default visibility.
        if (pictures.size() > 0) {
            findViewById(R.id.picsLayout).setVisibility(View.VISIBLE);
        }
        picsRecyclerView.setAdapter(adapter);
    }

    /**
     * Posts the user's country to the sponsored-content endpoint and fills the card from the
     * response's data object.
     */
    public void loadSponsoredContent() {
        final View sponsoredContentView = findViewById(R.id.sponsoredContentView);
        final TextView title = (TextView) findViewById(R.id.titleTV);
        final TextView description = (TextView) findViewById(R.id.descriptionTV);
        final ImageView imageIV = (ImageView) findViewById(R.id.imageIV);
        final Button actionButton = (Button) findViewById(R.id.actionButton);
        JSONObject postData = new JSONObject();
        try {
            // If the put fails, the request still goes out with an empty body.
            postData.put("c", AppUtils.getUserCountry(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, InstantApi.GET_SPONSORED_CONTENT, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("sponsored-->" + response);
                try {
                    // When status is false, no fields are filled, yet the container is still made
                    // visible below; only a missing status key, which throws, keeps it hidden.
                    if (response.getBoolean("status")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        // Gson maps the data object onto SponsoredContent, and each absent field
                        // stays null, so the checks below leave the layout's default text in
                        // place.
                        final SponsoredContent sponsoredContent = new Gson().fromJson(dataObject.toString(), SponsoredContent.class);
                        if (sponsoredContent.getTitle() != null) {
                            title.setText(sponsoredContent.getTitle());
                        }
                        if (sponsoredContent.getDescription() != null) {
                            description.setText(sponsoredContent.getDescription());
                        }
                        if (sponsoredContent.getAction_name() != null) {
                            actionButton.setText(sponsoredContent.getAction_name());
                        }
                        // With no image, the ImageView is removed from layout rather than left
                        // showing an empty frame.
                        if (sponsoredContent.getImage() != null) {
                            GlideApp.with(PublicUserProfileActivity.this).load(sponsoredContent.getImage()).into(imageIV);
                        } else {
                            imageIV.setVisibility(View.GONE);
                        }
                        // Without a url, the button keeps no click listener and does nothing when
                        // tapped.
                        if (sponsoredContent.getUrl() != null) {
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicUserProfileActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsoredContent.getUrl())));
                                }
                            });
                        }
                    }
                    sponsoredContentView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the card stays hidden.
                System.out.println("sponsored-->" + error);
            }
        });
        NetworkManager.getInstance(this).addToRequestQueue(request);
    }

    private void adStuff() {
        // mAdView must already be bound by initViews before this runs.
        AppUtils.showBannerAds(mAdView);
    }

    /**
     * Opens the current profile picture full screen with a shared-element transition from
     * imageView. The URL is whichever one was last stored on user, which may be the API's HD URL
     * from loadHDProfilePic.
     */
    private void gotoDPPage() {
        Intent intent = new Intent(PublicUserProfileActivity.this, FullImageActivity.class);
        intent.putExtra("image", user.getProfile_pic_url());
        intent.putExtra("username", user.getUsername());
        // The transition name comes from imageView itself, so the target screen must use the same
        // name for the animation to match.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation
                        (this, imageView, ViewCompat.getTransitionName(imageView));
        startActivity(intent, options.toBundle());
    }

    private void listeners() {
        // Tapping the picture and the dedicated fab lead to the same full-screen view.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDPPage();
            }
        });
        findViewById(R.id.velnoDorFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDPPage();
            }
        });
        findViewById(R.id.backFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen the same way the system back action does.
                PublicUserProfileActivity.super.onBackPressed();
            }
        });
        // This and the view-all button share the same logic: private profiles get the login dialog
        // instead of the picture list.
        picturesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicUserProfileActivity.this, PicsActivity.class);
                intent.putExtra("user", new Gson().toJson(user));
                if (user.isIs_private()) {
                    privateProfileDialog();
                } else {
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.viewAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicUserProfileActivity.this, PicsActivity.class);
                intent.putExtra("user", new Gson().toJson(user));
                if (user.isIs_private()) {
                    privateProfileDialog();
                } else {
                    startActivity(intent);
                }
            }
        });
        // Registered with an empty body, so tapping this fab has no effect.
        storiesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        subscribeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before subscribing. Without a stored token, the user is
                // sent to authenticate first; otherwise a copy of the user is passed on.
                final AlertDialog dialog = new AlertDialog.Builder(PublicUserProfileActivity.this)
                        .setTitle(getString(R.string.dialog_title_subscribe))
                        .setMessage(getString(R.string.dialog_message_subscribe_user))
                        .setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The null default is what marks a user who has never
                                // authenticated.
                                String token = SharedPref.read("DP_USER_TOKEN", null);
                                if (token == null) {
                                    startActivity(new Intent(PublicUserProfileActivity.this, DpUserAuthenticateActivity.class));
                                } else {
                                    // A copy, so user keeps its own picture. dp_url_320 is still
                                    // "" if the profile page has not been parsed yet.
                                    InstaUser userrrr = new Gson().fromJson(new Gson().toJson(user), InstaUser.class);
                                    // The copy carries the standard-size URL instead of the HD one
                                    // that user holds.
                                    userrrr.setProfile_pic_url(dp_url_320);
                                    Intent intent = new Intent(PublicUserProfileActivity.this, DpSubscribeActivity.class);
                                    intent.putExtra("user", new Gson().toJson(userrrr));
                                    startActivity(intent);
                                }
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shown whenever picture content is requested for a private profile; the positive action opens
     * LoginActivity.
     */
    private void privateProfileDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_private_account))
                .setMessage(getString(R.string.dialog_message_private_account))
                .setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.dialog_action_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used for the intent; the dialog is cancelled
                        // right after starting the login screen.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Fills the header from user and can run again after loadHDPic replaces user, so both icons
     * are set explicitly to visible or gone rather than only being shown.
     */
    private void setValues() {
        if (user.isIs_verified()) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
        if (user.isIs_private()) {
            privateIcon.setVisibility(View.VISIBLE);
        } else {
            privateIcon.setVisibility(View.GONE);
        }
        fullNameTv.setText(user.getFull_name());
        usernameTv.setText(user.getUsername());
        biographyTv.setText(user.getBiography());
    }

    /**
     * Decodes the "user" extra with Gson. With no extras at all, user stays null.
     */
    private void handleIntent() {
        if (getIntent().getExtras() != null) {
            String userJSONSTRING = getIntent().getExtras().getString("user");
            user = new Gson().fromJson(userJSONSTRING, InstaUser.class);
            System.out.println("pp_id__>" + user.getProfile_pic_id());
        }
    }

    /**
     * Casts rely on the layout declaring these ids with matching widget types.
     */
    private void initViews() {
        picturesFab = (FloatingActionButton) findViewById(R.id.picturesFab);
        storiesFab = (FloatingActionButton) findViewById(R.id.storiesFab);
        subscribeFab = (FloatingActionButton) findViewById(R.id.subscribeFab);
        fabView = findViewById(R.id.fabView);
        imageView = (ImageView) findViewById(R.id.imageView);
        verifiedIcon = (ImageView) findViewById(R.id.verifiedIcon);
        privateIcon = (ImageView) findViewById(R.id.privateIcon);
        fullNameTv = (TextView) findViewById(R.id.fullNameTv);
        usernameTv = (TextView) findViewById(R.id.usernameTv);
        biographyTv = (TextView) findViewById(R.id.biographyTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        picsRecyclerView = (RecyclerView) findViewById(R.id.picsRecyclerView);
        mAdView = (AdView) findViewById(R.id.adView1);
    }

    /**
     * Fetches the profile page HTML by username, pulls the JSON assigned to window._sharedData out
     * of a script tag and takes the user object at entry_data.ProfilePage[0].graphql.user.
     */
    private void loadHDPic() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, InstantApi.USER_DETAILS_INSTA_PROFILE + user.getUsername(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("user details json-->" + response);
                // The spinner is hidden as soon as any response arrives, even if parsing then
                // fails.
                progressBar.setVisibility(View.GONE);
                try {
                    // The profile data is embedded as JSON in the page's _sharedData script
                    String jsonNoSplit = response.split("<script type=\"text/javascript\">window._sharedData = ")[1];
                    // Cuts at the first ";</script>", leaving only the object literal for
                    // JSONObject to parse.
                    jsonNoSplit = jsonNoSplit.split(";</script>")[0];
                    System.out.println("data:" + jsonNoSplit);
                    System.out.println("data:" + jsonNoSplit);
                    JSONObject object = new JSONObject(jsonNoSplit);
                    object = object.getJSONObject("entry_data").getJSONArray("ProfilePage").getJSONObject(0).getJSONObject("graphql").getJSONObject("user");
                    System.out.println("user-->" + object);
                    // Friendship status is saved from the intent's user because the parsed page
                    // user replaces the whole object on the next lines.
                    InstaUser.Friendship_status status = null;
                    if (user.getFriendship_status() != null) {
                        status = user.getFriendship_status();
                    }
                    user = new Gson().fromJson(object.toString(), InstaUser.class);
                    // The page gives id as a string, so it is parsed into pk; a non-numeric id
                    // throws NumberFormatException, which the catch below does not cover.
                    user.setPk(Long.parseLong(object.getString("id")));
                    if (status != null) {
                        user.setFriendship_status(status);
                    }
                    // getString throws when the key is missing, which lands in the catch and skips
                    // the rest of the update.
                    String biography = object.getString("biography");
                    if (biography == null) {
                        biography = "No bio set";
                    }
                    user.setBiography(biography);
                    biographyTv.setText(biography);
                    // The page's HD URL is stored first and shown now; loadHDProfilePic may later
                    // overwrite user's URL with the API's one, but imageView keeps showing this
                    // one.
                    String url = object.getString("profile_pic_url_hd");
                    user.setProfile_pic_url(url);
                    dp_url_320 = object.getString("profile_pic_url");
                    // Called after user has been replaced, so the later response updates the new
                    // object rather than the discarded intent copy.
                    loadHDProfilePic();
                    // The application context keeps the load from depending on this activity; the
                    // disk cache is skipped, so each visit downloads the picture again.
                    GlideApp.with(getApplicationContext())
                            .load(url)
                            .transform(new RoundedCornersTransformation(16, 0))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.placeholder)
                            .into(imageView);
                    // Runs again so the verified and private icons and the name match the parsed
                    // data rather than the intent's.
                    setValues();
                    // Passes only the edges array; its nodes become the picture strip.
                    setupPicsRecyclerView(object.getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges"));
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    // A page without the _sharedData script (a sign-in page, say) has no second
                    // part to split off, and the profile keeps what the intent gave.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 404 closes the screen with a not-found message; any other status code only
                // hides the spinner and keeps the screen open.
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // When the error has no network response, reading its status code throws, and
                    // the catch below shows the generic error and finishes instead.
                    if (error.networkResponse.statusCode == 404) {
                        SnackBarrghh.showErrorMessage(getApplicationContext(), "Sorry, user not found. Please make sure the username is correct and try again.");
                        finish();
                    }
                } catch (Exception e) {
                    System.out.println("json-->" + error);
                    SnackBarrghh.showAnErrorOccurredMessage(getApplicationContext());
                    finish();
                }
            }
        });
        NetworkManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the HD endpoint for the user's picture URL behind a blocking progress dialog, then
     * stores the answer on user and tells the outcome in a snackbar.
     */
    private void loadHDProfilePic() {
        // Each of the three outcomes (success, status false or bad JSON, network error) dismisses
        // this dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_dialog_message_improve_quality));
        progressDialog.show();
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("user_name", user.getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the URL replaces user's profile picture URL, which gotoDPPage reads later;
        // imageView is not reloaded here.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, InstantApi.GET_HD_DP, postdata, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        String url = response.getString("url");
                        // Removing every space and then trimming also strips leading or trailing
                        // tabs and newlines; for example " a b.jpg\n" becomes "ab.jpg".
                        url = url.replace(" ", "");
                        url = url.trim();
                        user.setProfile_pic_url(url);
                        SnackBarrghh.showMessage(PublicUserProfileActivity.this, getString(R.string.toast_message_hd_version_available));
                    } else {
                        // A false status, a missing key and a network error all show the same
                        // "unavailable" message.
                        SnackBarrghh.showMessage(PublicUserProfileActivity.this, getString(R.string.toast_message_hd_version_unavailable));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackBarrghh.showMessage(PublicUserProfileActivity.this, getString(R.string.toast_message_hd_version_unavailable));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SnackBarrghh.showMessage(PublicUserProfileActivity.this, getString(R.string.toast_message_hd_version_unavailable));
                progressDialog.dismiss();
            }
        });
        NetworkManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The stored flag is written only when the last step of the chain is dismissed, so leaving the
     * screen partway through shows the tutorial again on the next visit.
     */
    private void setupTutorial() {
        boolean show_tutorial = SharedPref.read("USER_PROFILE_TUTORIAL", false);
        if (!show_tutorial) {
            showDPTutorial();
        }
    }

    /**
     * First step of the chain: picture, then bio, then photos fab, then subscribe fab. Each step
     * starts the next from its onDismiss, and a tap anywhere dismisses a step.
     */
    private void showDPTutorial() {
        GuideView mGuideView = new GuideView.Builder(this)
                .setTitle(getString(R.string.dialog_title_tutorial_profile_picture))
                .setContentText(getString(R.string.dialog_message_tutorial_profile_picture))
                .setTargetView(imageView)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showBioCopyTutorial();
                    }
                })
                .build();
        mGuideView.show();
    }

    /**
     * Third step; when dismissed, it hands off to the subscribe step.
     */
    private void showPhotosTutorial() {
        GuideView mGuideView = new GuideView.Builder(this)
                .setTitle(getString(R.string.dialog_title_tutorial_photos))
                .setContentText(getString(R.string.dialog_message_tutorial_photos))
                .setTargetView(picturesFab)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showSubscribeTutorial();
                    }
                })
                .build();
        mGuideView.show();
    }

    /**
     * Last step, the only place where the tutorial is marked as seen.
     */
    private void showSubscribeTutorial() {
        GuideView mGuideView = new GuideView.Builder(this)
                .setTitle(getString(R.string.dialog_title_tutorial_subscribe))
                .setContentText(getString(R.string.dialog_message_tutorial_subscribe))
                .setTargetView(subscribeFab)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        // Writing true makes setupTutorial skip the whole chain from then on.
                        SharedPref.write("USER_PROFILE_TUTORIAL", true);
                    }
                })
                .build();
        mGuideView.show();
    }

    /**
     * Second step, pointing at the biography; when dismissed, it hands off to the photos step.
     */
    private void showBioCopyTutorial() {
        GuideView mGuideView = new GuideView.Builder(this)
                .setTitle(getString(R.string.dialog_title_tutorial_bio))
                .setContentText(getString(R.string.dialog_message_tutorial_bio))
                .setTargetView(biographyTv)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showPhotosTutorial();
                    }
                })
                .build();
        mGuideView.show();
    }
}
