/*
 * Decodes the story from its JSON extra, then fetches its items with one POST that lists the
 * reel's id, and fills a page adapter from the reply. Items starts empty, so the pager shows
 * nothing until the response arrives and calls notifyDataSetChanged. An empty or unreadable reply,
 * or a request error, closes the activity. The download button saves whatever media_url the
 * current page last wrote, named as a video or image from that item's video_versions.
 */
package com.selsaro.velnodor.Activities.logged;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.Downloader;
import com.selsaro.velnodor.POJO.logged.Story;
import com.selsaro.velnodor.POJO.logged.StoryItem;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.fragments.logged.ViewStoryFragment;
import com.selsaro.velnodor.network.InstagramPostRequest;
import com.selsaro.velnodor.network.InstantApi;
import com.selsaro.velnodor.utils.InstagramErrorListener;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.util.ArrayList;

import network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's story (extra "story"), one item a page. The page on screen writes its URL into
 * media_url, which the download button saves.
 */
public class StoryActivity extends AppCompatActivity {
    public String media_url;
    Story story;
    ArrayList<StoryItem> items = new ArrayList<>();
    ViewPager viewPager;
    FragmentStatePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_story);
        story = new Gson().fromJson(getIntent().getStringExtra("story"), Story.class);
        getSupportActionBar().setTitle(story.getUser().getUsername());
        viewPager = findViewById(R.id.pager);
        // A state adapter drops fragments that leave the screen and keeps only their saved state,
        // which suits stories with many items; its count follows items.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return ViewStoryFragment.newInstance(items.get(position));
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        viewPager.setAdapter(adapter);
        findViewById(R.id.floatingActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // Called after the adapter is attached, so the notify in the response has an adapter to
        // refresh.
        loadItems();
    }

    private void loadItems() {
        // The same id string is the only entry of user_ids and the key looked up under "reels" in
        // the reply.
        final String id = String.valueOf(story.getId());
        JSONObject body = new JSONObject();
        try {
            body.put("user_ids", new JSONArray().put(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InstagramPostRequest request = new InstagramPostRequest(this, body, InstantApi.STORY_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects reels → {id} → items; a missing key throws JSONException, which is
                    // caught, leaving whatever items were added before it.
                    JSONArray array = new JSONObject(response).getJSONObject("reels").getJSONObject(id).getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new Gson().fromJson(array.getJSONObject(i).toString(), StoryItem.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notified before the empty check, so a reply with no items (or one that failed to
                // parse) shows a message and closes.
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    SnackBarrghh.showMessage(StoryActivity.this, getString(R.string.dialog_message_no_stories));
                    finish();
                }
            }
        }, new InstagramErrorListener(this, new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {
                // After InstagramErrorListener has handled a failed request, the activity closes.
                finish();
            }
        }));
        NetworkManager.getInstance(this).addToRequestQueue(request);
    }

    private void download() {
        // Nothing is saved until a page has set media_url.
        if (media_url == null) return;
        String username = story.getUser().getUsername();
        // An item counts as a video when its video_versions list is present; this picks the file
        // name only, while the URL comes from the page.
        boolean video = items.get(viewPager.getCurrentItem()).getVideo_versions() != null;
        SnackBarrghh.showMessage(this, getString(R.string.toast_starting_download));
        new Downloader(this).download(media_url, AppUtils.getDownloadDirectory(this),
                video ? AppUtils.getVideoFileName(username) : AppUtils.getImageFileName(username));
    }
}
