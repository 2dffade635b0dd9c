/*
 * Shows one profile that arrives as JSON in the "user" extra, then fills it in from network calls.
 * onCreate shows what the intent holds and queues an info request that swaps in a fuller user with
 * the HD picture and bio, plus a stories request that can reveal the stories button. A friendship
 * request runs only when the intent lacks that status and the profile is not the signed-in
 * account. The pictures and stories buttons check that status and selfProfile before opening the
 * next screen. Callbacks replace the shared user field, so each button acts on the latest
 * response.
 */
package com.selsaro.velnodor.Activities.logged;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.prinotor.instantdp2020.app.ui.imageview.FullImageActivity;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.POJO.logged.Story;
import com.selsaro.velnodor.POJO.logged.StoryUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.dpsubscriptions.DpSubscribeActivity;
import com.selsaro.velnodor.dpsubscriptions.DpUserAuthenticateActivity;
import com.selsaro.velnodor.network.InstagramPostRequest;
import com.selsaro.velnodor.network.InstagramRequest;
import com.selsaro.velnodor.network.InstantApi;
import network.NetworkManager;
import com.selsaro.velnodor.utils.InstagramErrorListener;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class UserProfileActivity extends AppCompatActivity {
    /**
     * storiesFab starts hidden and is shown only by the stories response; the other buttons are
     * usable at once.
     */
    FloatingActionButton backFab, picturesFab, storiesFab, subscribeFab;
    View fabView;
    ImageView imageView;
    ImageView verifiedIcon, privateIcon;
    TextView fullNameTv, usernameTv, biographyTv;
    /**
     * Replaced wholesale by the info response, so listeners must read this field at click time
     * rather than keep an earlier reference.
     */
    InstaUser user;
    /**
     * Standard-size picture URL from the info response, kept apart from the HD URL that goes into
     * user; the subscribe flow sends this one and holds the initial value until that response
     * arrives.
     */
    String dp_url_320 = "";
    ProgressBar progressBar;
    /**
     * Set only in handleIntent, and only when the intent's user had no friendship status;
     * otherwise it stays false even for the signed-in account.
     */
    boolean selfProfile = false;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        SharedPref.init(this);
        initViews();
        handleIntent();
        setValues();
        loadHDPic();
        listeners();
        adStuff();
        checkForStories();
        setupTutorial();
        // Runs last, after every request has been queued.
        AppUtils.checkPurchase(this);
    }

    private void adStuff() {
        AppUtils.showBannerAds(mAdView);
    }

    /**
     * Wires the image, the buttons and the dialogs; each handler reads user when clicked, not when
     * wired.
     */
    private void listeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDPPage();
            }
        });
        picturesFab.setOnClickListener(new View.OnClickListener() {
            // Worked cases: a public profile always opens; a private one opens if followed; if not
            // followed, the own profile opens and any other gets the private dialog; with no
            // status known, the own profile opens and any other gets an error.
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserProfileActivity.this, PrivatePicsActivity.class);
                // The whole current user goes along as JSON, including the HD URL if the info
                // response has already replaced it.
                intent.putExtra("user", new Gson().toJson(user));
                if (user.isIs_private()) {
                    if (user.getFriendship_status() != null) {
                        if (user.getFriendship_status().isFollowing()) {
                            startActivity(intent);
                        } else {
                            if (selfProfile) {
                                startActivity(intent);
                            } else {
                                privateProfileDialog();
                            }
                        }
                    } else {
                        if (selfProfile) {
                            startActivity(intent);
                        } else {
                            SnackBarrghh.showAnErrorOccurredMessage(UserProfileActivity.this);
                        }
                    }
                } else {
                    startActivity(intent);
                }

            }
        });
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileActivity.super.onBackPressed();
            }
        });
        subscribeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(UserProfileActivity.this).setTitle(getString(R.string.dialog_title_subscribe))
                        .setMessage(getString(R.string.dialog_message_subscribe_user))
                        .setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With no stored DP_USER_TOKEN the user is sent to authenticate
                                // first and the subscribe screen is not opened in this tap.
                                if (SharedPref.read("DP_USER_TOKEN", null) == null) {
                                    startActivity(new Intent(UserProfileActivity.this, DpUserAuthenticateActivity.class));
                                } else {
                                    // Round-tripping through Gson makes a separate object, so
                                    // swapping in the smaller picture URL leaves the shown user's
                                    // HD URL untouched.
                                    InstaUser subscribedUser = new Gson().fromJson(new Gson().toJson(user), InstaUser.class);
                                    subscribedUser.setProfile_pic_url(dp_url_320);
                                    Intent subscribeIntent = new Intent(UserProfileActivity.this, DpSubscribeActivity.class);
                                    subscribeIntent.putExtra("user", new Gson().toJson(subscribedUser));
                                    startActivity(subscribeIntent);
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
            }
        });

        // Setting a listener again on the back button replaces the one set above; both just go
        // back.
        findViewById(R.id.backFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.super.onBackPressed();
            }
        });
        // A second way into the full-size picture, the same as tapping the image.
        findViewById(R.id.velnoDorFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDPPage();
            }
        });
        storiesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this,StoryActivity.class);
                // The story is keyed by the user's pk, and its user part is built by converting
                // the InstaUser JSON into a StoryUser, so only fields with matching names carry
                // over.
                Story story = new Story();
                story.setId(user.getPk());
                Gson gson = new Gson();
                StoryUser storyUser = gson.fromJson(gson.toJson(user),StoryUser.class);
                story.setUser(storyUser);
                intent.putExtra("story",new Gson().toJson(story));

                // The same rule as for pictures: the own profile always opens, and an unknown
                // status shows an error.
                if (user.isIs_private() && !selfProfile) {
                    if (user.getFriendship_status() != null) {
                        if (user.getFriendship_status().isFollowing()) {
                            startActivity(intent);
                        } else {
                           privateProfileDialog();
                        }
                    } else {
                        SnackBarrghh.showAnErrorOccurredMessage(UserProfileActivity.this);
                    }
                } else {
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Passes the current profile picture URL, which is the HD one once the info response has
     * landed, and runs a shared-element transition from imageView using its transition name.
     */
    private void gotoDPPage() {
        Intent intent = new Intent(UserProfileActivity.this, FullImageActivity.class);
        intent.putExtra("image", user.getProfile_pic_url());
        intent.putExtra("username", user.getUsername());
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(UserProfileActivity.this, imageView,
                        ViewCompat.getTransitionName(imageView));
        startActivity(intent, options.toBundle());
    }

    /**
     * A dismiss-only notice; nothing else happens when it closes.
     */
    private void privateProfileDialog() {
        new AlertDialog.Builder(UserProfileActivity.this)
                .setTitle(R.string.dialog_title_private)
                .setMessage(R.string.dialog_message_private)
                .setPositiveButton(R.string.dialog_action_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Called once with the intent's data and again after the info response, so it must set every
     * view both ways rather than only turn things on.
     */
    private void setValues() {
        if (user.isIs_verified()){
            verifiedIcon.setVisibility(View.VISIBLE);
        }else{
            verifiedIcon.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the private icon's space in the layout, unlike the verified icon which
        // is removed with GONE.
        if (user.isIs_private())
            privateIcon.setVisibility(View.VISIBLE);
        else
            privateIcon.setVisibility(View.INVISIBLE);
        fullNameTv.setText(user.getFull_name());
        usernameTv.setText(user.getUsername());
    }

    /**
     * Without extras user stays unset and no status or self check happens.
     */
    private void handleIntent() {
        if (getIntent().getExtras() != null) {
            user = new Gson().fromJson(getIntent().getExtras().getString("user"), InstaUser.class);
            System.out.println(user.getPk());
            if (user.getFriendship_status() == null) {
                String userId = SharedPref.read("USER_ID", "");
                // The pk is made a decimal string to compare with the stored id, e.g. pk 42
                // matches a stored "42".
                if (("" + user.pk).equals(userId)) {
                    selfProfile = true;
                } else {
                    loadFriendshipStatus();
                }
            }
        }
    }

    /**
     * Hides the progress bar on reply and stores the parsed status on the user field.
     */
    private void loadFriendshipStatus() {
        InstagramRequest request = new InstagramRequest(this, InstantApi.FRIENDSHIP_STATUS + user.pk + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject object = new JSONObject(response);
                            InstaUser.Friendship_status fs = new Gson().fromJson(object.toString(), InstaUser.Friendship_status.class);

                            // This writes to whatever user is current when the reply lands, so it
                            // survives even if the info response has already replaced the object;
                            // if it lands first, loadHDPic carries it over.
                            user.setFriendship_status(fs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new InstagramErrorListener(this, progressBar, new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {

            }
        }
        ));
        NetworkManager.getInstance(this).addToRequestQueue(request);
    }

    private void initViews() {
        backFab = (FloatingActionButton) findViewById(R.id.backFab);
        picturesFab = (FloatingActionButton) findViewById(R.id.picturesFab);
        storiesFab = (FloatingActionButton) findViewById(R.id.storiesFab);
        subscribeFab = (FloatingActionButton) findViewById(R.id.subscribeFab);
        // Hidden until the stories response reports at least one item.
        storiesFab.hide();
        fabView = findViewById(R.id.fabView);
        imageView = (ImageView) findViewById(R.id.imageView);
        verifiedIcon = (ImageView) findViewById(R.id.verifiedIcon);
        privateIcon = (ImageView) findViewById(R.id.privateIcon);
        fullNameTv = (TextView) findViewById(R.id.fullNameTv);
        usernameTv = (TextView) findViewById(R.id.usernameTv);
        biographyTv = (TextView) findViewById(R.id.biographyTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mAdView = (AdView) findViewById(R.id.adView1);
    }

    /**
     * Fetches full user info by pk, replaces user, shows the biography and loads the HD picture
     * into imageView.
     */
    private void loadHDPic() {
        InstagramRequest request = new InstagramRequest(this, InstantApi.USER_DETAILS + user.pk + "/info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        System.out.println("private profile--data-->" + response);
                        try {
                            JSONObject object = new JSONObject(response).getJSONObject("user");
                            // keep the friendship status already known, the info response replaces the user
                            InstaUser.Friendship_status friendship_status = user.getFriendship_status() != null ?
                                    user.getFriendship_status() :
                                    null;
                            // Gson builds a brand new user from the "user" object, so any field it
                            // lacks, such as the friendship status, would be lost without the step
                            // above.
                            user = new Gson().fromJson(object.toString(), InstaUser.class);
                            if (friendship_status != null)
                                user.setFriendship_status(friendship_status);
                            String biography = object.getString("biography");
                            if (biography == null) biography = "No bio set";
                            user.setBiography(biography);
                            biographyTv.setText(biography);
                            dp_url_320 = object.getString("profile_pic_url");
                            // Spaces are stripped from the HD URL before it is used.
                            String dp_url = object.getJSONObject("hd_profile_pic_url_info").getString("url").replace(" ", "").trim();
                            user.setProfile_pic_url(dp_url);
                            GlideApp.with(getApplicationContext())
                                    .load(dp_url)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.placeholder)
                                    .into(imageView);

                            // Refreshes the icons and names from the newly parsed user.
                            setValues();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new InstagramErrorListener(this, progressBar, new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {

            }
        }
        ));
        NetworkManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Asks for stories with a body like {"user_ids":["42"]} and shows the stories button only if
     * that user's reel has items.
     */
    private void checkForStories() {
        JSONObject jsonObject = new JSONObject();
        String userId = user.getPk() + "";
        try {
            jsonObject.put("user_ids", new JSONArray().put(userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InstagramPostRequest request = new InstagramPostRequest(this, jsonObject, InstantApi.STORIES_BY_USER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response-->" + response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            if (responseJsonObject.getString("status").equals("ok")) {
                                // If the reels object has no entry for this pk, this throws and
                                // the catch below leaves the button hidden.
                                JSONObject storiesJsonObject = responseJsonObject.getJSONObject("reels").getJSONObject(user.getPk() + "");
                                JSONArray jsonArray = storiesJsonObject.getJSONArray("items");
                                // An empty items array also leaves the button hidden.
                                if (jsonArray.length() > 0) {
                                    System.out.println("----------has Stories----------");
                                    storiesFab.show();
                                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_around_center_point);
                                    storiesFab.startAnimation(anim);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new InstagramErrorListener(getApplicationContext(), new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {

            }
        }));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The flag is written only when the last guide is dismissed, so leaving mid-way shows the
     * whole chain again next time.
     */
    private void setupTutorial() {
        boolean tutorialShown = SharedPref.read("USER_PROFILE_TUTORIAL", false);
        if (!tutorialShown)
            showDPTutorial();
    }

    /**
     * First step of the guide chain: picture, then bio, then photos button, then subscribe button,
     * each started from the previous one's dismiss.
     */
    private void showDPTutorial() {
        new GuideView.Builder(this)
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
                .build()
                .show();
    }

    private void showPhotosTutorial() {
        new GuideView.Builder(this)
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
                .build()
                .show();
    }

    /**
     * Last step; its dismiss is the only place that marks the tutorial as seen.
     */
    private void showSubscribeTutorial() {
        new GuideView.Builder(this)
                .setTitle(getString(R.string.dialog_title_tutorial_subscribe))
                .setContentText(getString(R.string.dialog_message_tutorial_subscribe))
                .setTargetView(subscribeFab)
                .setDismissType(GuideView.DismissType.anywhere)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        SharedPref.write("USER_PROFILE_TUTORIAL", true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Points at the biography text, which may still be empty if the info response has not arrived.
     */
    private void showBioCopyTutorial() {
        new GuideView.Builder(this)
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
                .build()
                .show();
    }
}
