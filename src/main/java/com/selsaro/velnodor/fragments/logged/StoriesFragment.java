package com.selsaro.velnodor.fragments.logged;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.logged.Story;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.logged.StoryAdapter;
import com.selsaro.velnodor.network.InstagramRequest;
import com.selsaro.velnodor.network.InstantApi;
import network.NetworkManager;
import com.selsaro.velnodor.utils.InstagramErrorListener;
import com.selsaro.velnodor.utils.InternetConnectionCheck;
import com.selsaro.velnodor.utils.LinearLayoutManagerWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesFragment extends Fragment {

    ArrayList<Story> stories = new ArrayList<>();
    StoryAdapter adapter;

    protected View emptyView, errorView;

    protected View rootView;
    protected RecyclerView picsList;

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        initView();
        loadData();
        return rootView;
    }

    private void initView() {
        picsList = rootView.findViewById(R.id.recyclerView);
        adapter = new StoryAdapter(getContext(), stories);
        picsList.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        picsList.setAdapter(adapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView = rootView.findViewById(R.id.emptyView);
        errorView = rootView.findViewById(R.id.errorView);

        AppUtils.setColorScheme(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadData() {
        InstagramRequest request = new InstagramRequest(getContext(), InstantApi.STORIES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stories.clear();
                System.out.println("response-->" + response);
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(status.equals("ok")){
                        JSONArray tray = jsonObject.getJSONArray("tray");
                        for (int i = 0; i < tray.length(); i++) {
                            JSONObject currentObj = tray.getJSONObject(i);
                            Story story = new Gson().fromJson(currentObj.toString(), Story.class);
                            stories.add(story);
                        }
                    }
                    if (stories.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }, new InstagramErrorListener(getContext(), new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {
                errorView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }));

        if (InternetConnectionCheck.isInternetAvailable(getContext())) {
            errorView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            NetworkManager.getInstance(getContext()).addToRequestQueue(request);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
