/*
 * Looks up accounts by username and shows the results in a list. It also records each opened
 * result in the `OldRoomDatabase` table that the recent-search fragments read. `search` turns
 * pasted profile links into a bare username, URL-encodes it and queues an `InstagramRequest` on
 * `NetworkManager`. The response handler refills `users` and adds a marked placeholder after every
 * `AppUtils.ADS_PER_POST`-th result. Tapping a result first writes or updates its row, then opens
 * `UserProfileActivity` with the user as JSON. `initView` must run before `listeners`, since the
 * listeners use the views and the adapter it creates.
 */
package com.selsaro.velnodor.fragments.logged;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.UpgradeToProActivity;
import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.SearchAdapter;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.network.InstagramRequest;
import com.selsaro.velnodor.network.InstantApi;
import network.NetworkManager;
import com.selsaro.velnodor.utils.InstagramErrorListener;
import com.selsaro.velnodor.utils.LinearLayoutManagerWrapper;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    EditText searchET;
    View view;
    ImageButton imageButton;
    RecyclerView recyclerView;
    Button clearSearchButton;
    View infoView, emptyView;
    SearchAdapter adapter;
    /**
     * Shared with `SearchAdapter` and refilled in place on each response, so tap positions index
     * into it, including the placeholder entries.
     */
    List<InstaUser> users = new ArrayList<>();
    OldRoomDatabase database;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref.init(getContext());
        // Created in `onCreate`, so the database is ready before any result can be tapped.
        database = OldRoomDatabase.getDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search2, container, false);
        initView();
        listeners();
        return view;

    }

    private void listeners() {
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    InstaUser user = users.get(position);
                    // The intent is built before the database write, but it is only started after
                    // that write succeeds; if the write throws, nothing opens.
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("user", new Gson().toJson(user));


                    // Keyed by account id. With no row the user is inserted, and otherwise the first
                    // row is overwritten. With several rows, every row after the first is deleted.
                    User dbUser = User.convert(user);
                    List<User> userFromIgId = database.userDao().getUserFromIgId(dbUser.getUser_id());
                    if (userFromIgId.size() > 0) {
                        if (userFromIgId.size() > 1) {
                            for (int i = 1; i < userFromIgId.size(); i++) {
                                database.userDao().delete(userFromIgId.get(i));
                            }
                        }
                        // The first row's id is copied onto the new data so the update targets
                        // that row and does not add a duplicate.
                        dbUser.setId(userFromIgId.get(0).getId());
                        database.userDao().update(dbUser);
                    } else {
                        database.userDao().insert(dbUser);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        searchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down starts a search; it is consumed even when the field is
                // empty, while key-up and other keys pass through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String username = searchET.getText().toString();
                    // Only exactly empty text is skipped here; whitespace-only input reaches
                    // `search`, which rejects it after trimming.
                    if (!username.equals(""))
                        search(username);
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = searchET.getText().toString();
                if (!username.equals(""))
                    search(username);
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the initial state: results emptied, field cleared, and the info view
                // shown again.
                users.clear();
                adapter.notifyDataSetChanged();
                clearSearchButton.setVisibility(View.GONE);
                searchET.setText("");
                infoView.setVisibility(View.VISIBLE);
            }
        });

        // In the pro version the remove-ads block is hidden, though its button still gets a
        // handler below.
        if (AppUtils.proVersion)
            view.findViewById(R.id.removeAdsLayout).setVisibility(View.GONE);

        view.findViewById(R.id.removeAdsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), UpgradeToProActivity.class));
            }
        });
    }

    private void initView() {

        searchET = view.findViewById(R.id.search_et);
        clearSearchButton = view.findViewById(R.id.clearSearchButton);
        imageButton = view.findViewById(R.id.search_button);
        recyclerView = view.findViewById(R.id.recyclerView);
        infoView = view.findViewById(R.id.infoView);
        emptyView = view.findViewById(R.id.emptyView);
        progressBar = view.findViewById(R.id.progressBar);
        // Kept hidden until a search starts.
        progressBar.setVisibility(View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        adapter = new SearchAdapter(getContext(), users);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Normalises the input, validates it, and sends the request asynchronously; results arrive
     * later in the listener below.
     */
    private void search(String username) {

        hideKeyBoard();
        infoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        username = username.replace("https://instagram.com/", "");
        username = username.replace("https://www.instagram.com/", "");
        username = username.replace("/", "");
        if (username.contains("?")) {
            String[] tmp = username.split("\\?");
            username = tmp[0];
        }
        // Whitespace-only input, or input that was only a link prefix, ends here with a message;
        // the info view stays hidden.
        if (username.trim().equals("")) {
            SnackBarrghh.showMessage(getContext(), getString(R.string.toast_invalid_username));
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch would leave
            // the name unencoded.
            username = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = InstantApi.SEARCH + username;
        InstagramRequest request = new InstagramRequest(getContext(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Old results stay on screen until a response arrives; they are cleared only when
                // it does.
                users.clear();
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                System.out.println("search response-->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than `ok` adds no rows, so the empty view is shown below.
                    if (jsonObject.getString("status").equals("ok")) {


                        JSONArray jsonArray = jsonObject.getJSONArray("users");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject tmp = jsonArray.getJSONObject(i);
                            InstaUser tmpUser = new Gson().fromJson(tmp.toString(), InstaUser.class);
                            users.add(tmpUser);
                            // The `i > 0` test skips index 0. For example, with `ADS_PER_POST`
                            // equal to 3, a placeholder follows the results at indexes 3, 6 and so
                            // on.
                            if (i > 0 && i % AppUtils.ADS_PER_POST == 0) {
                                InstaUser instaUser = new InstaUser();
                                instaUser.setDisplay_type(1);
                                users.add(instaUser);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails partway, the users added before the failure are still
                    // shown.
                    e.printStackTrace();
                }

                if (users.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    try {
                        // A host that is not a `PrivateHomeActivity` makes the cast throw; the
                        // exception is printed and no ads are shown.
                        PrivateHomeActivity activity = ((PrivateHomeActivity) SearchFragment.this.getActivity());
                        if (activity != null && !activity.isFinishing())
                            activity.showAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();

            }
        }, new InstagramErrorListener(getContext(), progressBar, new InstagramErrorListener.CustomHandler() {
            @Override
            public void onHandle() {
                // On a request error this handler hides the clear button and the empty view; the
                // progress bar is handed to `InstagramErrorListener`.
                clearSearchButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }));
        NetworkManager.getInstance(getContext()).addToRequestQueue(request);
    }

    private void hideKeyBoard() {
        try {
            searchET.clearFocus();
            // If the fragment is detached, `getActivity()` is null; the resulting exception is
            // caught and printed.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
