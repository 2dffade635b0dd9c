/*
 * Shows the saved recent searches as a two-column grid and lets the user open, delete or clear
 * them. The list comes from the `userDao` of `OldRoomDatabase`, which `SearchFragment` fills when
 * a result is opened. `onCreateView` wires the views, then loads the list, then attaches the
 * clear-all handler. `onResume` reloads the list, so entries added while another screen was in
 * front appear when the user returns. A tap opens either `UserProfileActivity` or
 * `PublicUserProfileActivity`, chosen by the stored `IS_LOGGED_IN` flag. A long press deletes one
 * entry after the user confirms.
 */
package com.selsaro.velnodor.fragments;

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
import com.selsaro.velnodor.Activities.PublicUserProfileActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.User;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PreviousUsernamesRecyclerAdapter;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.utils.InternetConnectionCheck;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment {
    OldRoomDatabase database;
    boolean logged_in;
    ImageView clearHistoryButton;
    /**
     * Filled in place by `loadPreviousSearches`, and this same list object is given to the
     * adapter, so positions from adapter clicks index into it.
     */
    List<User> recentUsers = new ArrayList<>();
    PreviousUsernamesRecyclerAdapter previousUsernamesRecyclerAdapter;
    View view, emptyHistory;
    RecyclerView previousList;

    public RecentFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadPreviousSearches();
    }

    /**
     * `SharedPref` is set up here because `init` reads `IS_LOGGED_IN` from it later, in
     * `onCreateView`.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref.init(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Order matters: `init` creates the views and the adapter that `loadPreviousSearches` (via
        // `initialieApp`) updates, and `clickListeners` needs `clearHistoryButton` already found.
        init();
        initialieApp();
        clickListeners();
        return view;

    }


    private void init() {
        // Read once each time the view is created; if the login state changes later, taps keep the
        // old choice until the view is rebuilt.
        logged_in = SharedPref.read("IS_LOGGED_IN", false);
        database = OldRoomDatabase.getDatabase(getContext());
        clearHistoryButton = view.findViewById(R.id.clearHistoryButton);
        emptyHistory = view.findViewById(R.id.emptyView);
        // Stays hidden until `loadPreviousSearches` decides from the row count whether the empty
        // state applies.
        emptyHistory.setVisibility(View.GONE);
        previousList = view.findViewById(R.id.historyList);
        previousList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        previousUsernamesRecyclerAdapter = new PreviousUsernamesRecyclerAdapter(getContext(), recentUsers);
        previousList.setAdapter(previousUsernamesRecyclerAdapter);
        previousUsernamesRecyclerAdapter.setClickListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // Connectivity is checked before every open; when offline, only a no-internet
                // snackbar is shown and nothing is started.
                if (InternetConnectionCheck.isInternetAvailable(getContext())) {
                    User user = recentUsers.get(position);
                    try {
                        // If conversion or navigation throws, the stack trace is printed and the
                        // tap has no other effect.
                        InstaUser instaUser = InstaUser.convert(user);
                        Intent intent;
                        if (logged_in) {
                            intent = new Intent(getContext(), UserProfileActivity.class);
                        } else {
                            intent = new Intent(getContext(), PublicUserProfileActivity.class);
                        }
                        // The target activity gets the profile as a JSON string under the `user`
                        // extra.
                        intent.putExtra("user", new Gson().toJson(instaUser));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SnackBarrghh.showNoInternetError(getContext());
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_title_delete));
                builder.setMessage(getString(R.string.dialog_message_delete_search_one));
                builder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // `position` is the value captured at the long press, so the row deleted
                        // is whatever sits at that index in `recentUsers` when Yes is pressed; the
                        // reload then resyncs the list and the empty state.
                        database.userDao().delete(recentUsers.get(position));
                        loadPreviousSearches();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                // A freshly created dialog is not yet showing, so this check lets it show.
                if (!alert.isShowing()) {
                    alert.show();
                }
            }
        });
    }

    /**
     * Replaces the whole list with every stored row, then toggles the empty view and the clear
     * button. For example, after a clear-all it reads 0 rows, so the empty view appears.
     */
    private void loadPreviousSearches() {
        recentUsers.clear();
        recentUsers.addAll(database.userDao().getAll());
        previousUsernamesRecyclerAdapter.notifyDataSetChanged();
        for (User user : recentUsers) {
            // Writes each loaded username to standard output.
            System.out.println("user-->" + user.getUsername());
        }

        if (recentUsers.size() == 0) {
            emptyHistory.setVisibility(View.VISIBLE);
            // `INVISIBLE` rather than `GONE` hides the button but keeps its layout space.
            clearHistoryButton.setVisibility(View.INVISIBLE);
        } else {
            emptyHistory.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        }
    }


    private void initialieApp() {
        loadPreviousSearches();

        // `getActivity()` is null when the fragment is detached, so the soft-keyboard change is
        // skipped then.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void clickListeners() {
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_title_delete_search_history));
                builder.setMessage(getString(R.string.dialog_message_delete_search_history));
                // Not cancelable: the user must choose Yes or Cancel to leave the dialog.
                builder.setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Deletes every stored search; the reload that follows shows the
                                // empty state.
                                database.userDao().deleteAll();
                                loadPreviousSearches();

                            }
                        });

                builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
    }
}
