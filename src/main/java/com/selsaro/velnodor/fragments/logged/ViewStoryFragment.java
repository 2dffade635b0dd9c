package com.selsaro.velnodor.fragments.logged;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.logged.StoryActivity;
import com.selsaro.velnodor.GlideApp;
import com.selsaro.velnodor.POJO.logged.Candidate;
import com.selsaro.velnodor.POJO.logged.StoryItem;
import com.selsaro.velnodor.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewStoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewStoryFragment extends Fragment {

    View view;
    View errorView;
    MediaController mediaController;

    ImageView imageView;
    VideoView videoView;
    ProgressBar progressBar;

    int position;
    StoryItem storyItem;

    StoryActivity activity;

    boolean imageFullScreen = false;

    public ViewStoryFragment() {
        // Required empty public constructor
    }

    public static ViewStoryFragment newInstance(StoryItem storyItem) {
        ViewStoryFragment fragment = new ViewStoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(storyItem));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            activity = (StoryActivity) getActivity();
            // Only the page on screen is resumed, so media_url names the item that is shown.
            activity.media_url = ((Candidate) (storyItem.getVideo_versions() != null ? storyItem.getVideo_versions() : storyItem.getImage_versions2().getCandidates()).get(0)).getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storyItem = new Gson().fromJson(getArguments().getString(ARG_PARAM1), StoryItem.class);
            position = getArguments().getInt(ARG_PARAM2);
        }
        try {
            activity = (StoryActivity) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_view_story, container, false);
        initVars();
        loadMedia();
        listeners();
        return view;
    }

    private void loadMedia() {
        if (storyItem.getVideo_versions() != null) {
            try {
                imageView.setVisibility(View.GONE);
                String url = ((Candidate) storyItem.getVideo_versions().get(0)).getUrl();
                Uri video = Uri.parse(url);
                mediaController = new MediaController(getContext());
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(video);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true);
                        loaded();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                System.out.println("boombastic erro!!!");
                                // This replaces the view's own handler, so it offers the reload.
                                loadFailed();
                                return true;
                            }
                        });
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        loadFailed();
                        return true;
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        loaded();
                    }
                });

                mediaController.hide();
                videoView.start();
            } catch (Exception ex) {
                loadFailed();
                ex.printStackTrace();
            }
        } else {
            try {
                String url = ((Candidate) storyItem.getImage_versions2().getCandidates().get(0)).getUrl();
                videoView.setVisibility(View.GONE);
                GlideApp.with(getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loadFailed();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loaded();
                                return false;
                            }
                        })
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
                loadFailed();
            }
        }
    }
    private void setUpVideoPlay(Uri uri) {
    }

    private void listeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageFullScreen = !imageFullScreen;
                if (imageFullScreen) {
                } else {
                }
            }
        });
        view.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMedia();
            }
        });
    }

    private void initVars() {
        imageView = view.findViewById(R.id.imageView);
        videoView = view.findViewById(R.id.videoView);
        errorView = view.findViewById(R.id.errorView);

        progressBar = view.findViewById(R.id.progressBar);
    }

    private void loaded() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.INVISIBLE);
    }

    private void loadFailed() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    // Parameters
    public static String ARG_PARAM1 = "item";
    public static String ARG_PARAM2 = "position";
}
