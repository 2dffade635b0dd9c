/*
 * Lets the user type an Instagram username or profile link and opens PublicUserProfileActivity for
 * it, first recording that user in a history table through OldRoomDatabase's userDao. The same
 * history bookkeeping runs when a row in the results list is tapped. The users list is shared by
 * SearchAdapter, the clear button and the ParseData task, which rebuilds it from a JSON response
 * and mixes in ad placeholder rows. onCreate must have prepared SharedPref and the database before
 * onCreateView wires the listeners that use them.
 */
package com.selsaro.velnodor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.HomeActivity;
import com.selsaro.velnodor.Activities.PublicUserProfileActivity;
import com.selsaro.velnodor.Activities.UpgradeToProActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.SearchAdapter;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.utils.LinearLayoutManagerWrapper;
import com.selsaro.velnodor.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicSearchFragment extends Fragment {
    View view;
    SearchAdapter adapter;
    RecyclerView recyclerView;
    Button clearSearchButton;
    ProgressBar progressBar;
    ImageButton imageButton;
    View emptyView;
    View infoView;
    EditText searchET;

    /**
     * Mutated in place by the clear button and by ParseData; tap positions index into it.
     */
    List<InstaUser> users = new ArrayList<>();

    OldRoomDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref.init(getContext());
        database = OldRoomDatabase.getDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search2, container, false);
        initViews();
        listeners();
        return view;
    }

    private void listeners() {
        searchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter is handled. It is consumed even when the text is
                // empty, while other keys return false so the EditText still receives them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String keyword = searchET.getText().toString();
                            if (!keyword.equals("")) {
                                search(keyword);
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Pro builds hide the remove-ads banner. Its button listener is still attached below.
        if (AppUtils.proVersion) {
            view.findViewById(R.id.removeAdsLayout).setVisibility(View.GONE);
        }

        view.findViewById(R.id.removeAdsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UpgradeToProActivity.class));
            }
        });

        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchET.getText().toString();
                if (!keyword.equals("")) {
                    search(keyword);
                }
            }
        });
        // History bookkeeping by row count: with 0 stored rows the user is inserted; with 1 row it
        // is updated without the stored row's id being copied; with more than 1, every row after
        // the first is deleted and nothing is updated. For example, 3 rows lose indices 1 and 2.
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                try {
                    InstaUser user = users.get(position);
                    Intent intent = new Intent(getContext(), PublicUserProfileActivity.class);
                    intent.putExtra("user", new Gson().toJson(user));
                    User historyUser = User.convert(user);
                    List<User> userList = database.userDao().getUserFromIgId(historyUser.getUser_id());
                    if (userList.size() > 0) {
                        if (userList.size() > 1) {
                            for (int i = 1; i < userList.size(); i++) {
                                database.userDao().delete(userList.get(i));
                            }
                        } else {
                            database.userDao().update(historyUser);
                        }
                    } else {
                        database.userDao().insert(historyUser);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        });
        // Resets the screen to its starting state: empty list, hidden clear button, blank text and
        // the info view shown again.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users.clear();
                adapter.notifyDataSetChanged();
                clearSearchButton.setVisibility(View.GONE);
                searchET.setText("");
                infoView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        searchET = (EditText) view.findViewById(R.id.search_et);
        clearSearchButton = (Button) view.findViewById(R.id.clearSearchButton);
        imageButton = (ImageButton) view.findViewById(R.id.search_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        infoView = view.findViewById(R.id.infoView);
        emptyView = view.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The progress bar starts invisible and is only shown while ParseData runs.
        progressBar.setVisibility(View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        adapter = new SearchAdapter(getContext(), users);
        recyclerView.setAdapter(adapter);
    }

    private void search(String keyword) {
        hideKeyBoard();
        keyword = keyword.replace("https://instagram.com/", "");
        keyword = keyword.replace("https://www.instagram.com/", "");
        keyword = keyword.replace("/", "");

        if (keyword.contains("?")) {
            // "?" is a regex metacharacter, so it is escaped for split.
            keyword = keyword.split("\\?")[0];
        }
        try {
            // Only the username is set. Unlike the tap path, this copies the first stored row's id
            // onto historyUser, so the update overwrites that row after any duplicates are
            // deleted.
            InstaUser user = new InstaUser();
            user.setUsername(keyword);
            Intent intent = new Intent(getContext(), PublicUserProfileActivity.class);
            intent.putExtra("user", new Gson().toJson(user));
            User historyUser = User.convert(user);
            List<User> userList = database.userDao().getUserFromIgId(historyUser.getUser_id());
            if (userList.size() > 0) {
                if (userList.size() > 1) {
                    for (int i = 1; i < userList.size(); i++) {
                        database.userDao().delete(userList.get(i));
                    }
                }
                historyUser.setId(userList.get(0).getId());
                database.userDao().update(historyUser);
            } else {
                database.userDao().insert(historyUser);
            }
            // The activity starts only after the history write succeeds. Any exception skips it,
            // and nothing opens.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears focus, hides the soft keyboard for the field's window and sets the window to keep it
     * hidden. Failures, for example when detached from an activity, are only printed.
     */
    private void hideKeyBoard() {
        try {
            searchET.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a response whose "users" array holds objects that each wrap a "user" entry. Results
     * are gathered off the main thread and appended to the shared users list on it.
     */
    public class ParseData extends AsyncTask<String, Void, Void> {
        /**
         * Filled only in the background and read on the main thread in onPostExecute, so the
         * shared users list is never touched off the main thread.
         */
        private final List<InstaUser> found = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            String json = strings[0];
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("users");
                // Caps parsing at 50 entries. For example, 120 entries give l = 50, and 30 entries
                // give l = 30.
                int l = 50;
                if (jsonArray.length() < 50) {
                    l = jsonArray.length();
                }
                for (int i = 0; i < l; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject userObject = object.getJSONObject("user");
                    InstaUser user = new Gson().fromJson(userObject.toString(), InstaUser.class);
                    found.add(user);
                    // The i > 0 test stops an ad slot from following the first user, since 0 % n
                    // is 0. If ADS_PER_POST is 5, slots follow users at indices 5, 10 and so on.
                    // It must be non-zero, because modulo by zero throws ArithmeticException,
                    // which the JSONException handler does not catch.
                    if (i > 0 && i % AppUtils.ADS_PER_POST == 0) {
                        InstaUser adSlot = new InstaUser();
                        adSlot.setDisplay_type(1);
                        found.add(adSlot);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends parsing early, but users parsed before it stay in found
                // and are still shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            // The list is emptied on the main thread before the background work starts, so old
            // results disappear while the request is loading.
            users.clear();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            users.addAll(found);
            adapter.notifyDataSetChanged();
            // The count includes ad slots, but these only exist after at least six parsed users,
            // so an empty result always shows the empty view.
            if (users.size() > 0) {
                clearSearchButton.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                clearSearchButton.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);

            try {
                // The cast fails if the host is not HomeActivity, and the catch absorbs that. The
                // interstitial is shown only while the activity is live.
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    AppUtils.showInterstitialAds(activity.mInterstitialAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
