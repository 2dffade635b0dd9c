/*
 * A variant of `RecentFragment` for the logged-in part of the app. It lists saved recent searches
 * from `OldRoomDatabase` in a two-column grid, reloads them on view creation and on every resume,
 * and offers a clear-all action behind a confirmation. Unlike the other variant, a tap always
 * opens `UserProfileActivity`, with no connectivity check, and a long press does nothing. The tap
 * handler is attached in `clickListeners`, after `init` has built the adapter.
 */
package com.selsaro.velnodor.fragments.logged;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PreviousUsernamesRecyclerAdapter;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class LoggedRecentFragment extends Fragment {
    OldRoomDatabase database;
    ImageView clearHistoryButton;
    /**
     * Refilled in place by `loadPreviousSearches`; this same list object is given to the adapter,
     * so click positions index into it.
     */
    List<User> recentUsers = new ArrayList<>();
    PreviousUsernamesRecyclerAdapter previousUsernamesRecyclerAdapter;
    View view, emptyHistory;
    RecyclerView previousList;

    public LoggedRecentFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up searches stored elsewhere (for example by `SearchFragment`)
        // while this screen was not in front.
        loadPreviousSearches();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_recent, container, false);
        // `init` must come first: it creates the views and the adapter used by the load in
        // `initialieApp` and by both listeners in `clickListeners`.
        init();
        initialieApp();
        clickListeners();
        return view;

    }


    private void init() {
        database = OldRoomDatabase.getDatabase(getContext());
        clearHistoryButton = view.findViewById(R.id.clearHistoryButton);
        emptyHistory = view.findViewById(R.id.emptyView);
        // Hidden until the first load shows whether there are any rows.
        emptyHistory.setVisibility(View.GONE);
        previousList = view.findViewById(R.id.historyList);
        previousList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        previousUsernamesRecyclerAdapter = new PreviousUsernamesRecyclerAdapter(getContext(), recentUsers);
        previousList.setAdapter(previousUsernamesRecyclerAdapter);
    }

    /**
     * Replaces the list with every stored row, notifies the adapter, then shows the empty view and
     * hides the clear button if 0 rows came back.
     */
    private void loadPreviousSearches() {
        recentUsers.clear();
        recentUsers.addAll(database.userDao().getAll());
        previousUsernamesRecyclerAdapter.notifyDataSetChanged();
        for (User user : recentUsers) {
            System.out.println("user-->" + user.getUsername());
        }

        if (recentUsers.size() == 0) {
            emptyHistory.setVisibility(View.VISIBLE);
            // `INVISIBLE` keeps the button's layout space while hiding it.
            clearHistoryButton.setVisibility(View.INVISIBLE);
        } else {
            emptyHistory.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        }
    }


    private void initialieApp() {
        loadPreviousSearches();

        // Guards against a detached fragment, where `getActivity()` returns null.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void clickListeners() {
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Are you sure?");
                builder.setMessage("This will clear the previously entered usernames.");
                // Not cancelable, so only the two buttons close the dialog.
                builder.setCancelable(false)
                        .setPositiveButton("Yeah, it's ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Removes all stored searches, then reloads so the grid and empty
                                // state match the now empty table.
                                database.userDao().deleteAll();
                                loadPreviousSearches();

                            }
                        });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        previousUsernamesRecyclerAdapter.setClickListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int position) {
                User user = recentUsers.get(position);
                try {
                    // Built with the `InstaUser(User)` constructor here, while `RecentFragment`
                    // uses `InstaUser.convert`; any exception is printed and the tap does nothing
                    // more.
                    InstaUser instaUser = new InstaUser(user);
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("user", new Gson().toJson(instaUser));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
    }
}
