/*
 * Builds the "more" menu: loadData fills moreItems with clickable rows and section titles, shaped
 * by the IS_LOGGED_IN flag in SharedPref, MoreAdapter renders them, and the click handler set in
 * listeners dispatches on each item's code string. onCreateView must call initViews, initVars,
 * loadData and listeners in that order, because each step uses fields the one before it set:
 * recyclerView and versionInfo before the adapter is made, and the adapter before
 * notifyDataSetChanged and setListener. Clicks open activities, store pages, Instagram or email,
 * or change the stored login state. The context field is set in onCreate and refreshed in
 * onResume.
 */
package com.selsaro.velnodor.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.HomeActivity;
import com.selsaro.velnodor.Activities.LoginActivity;
import com.selsaro.velnodor.Activities.MyDownloadsActivity;
import com.selsaro.velnodor.Activities.UpgradeToProActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.MoreItem;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.MoreAdapter;
import com.selsaro.velnodor.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {

    RecyclerView recyclerView;
    MoreAdapter adapter;
    /**
     * Assigned in onCreate, so it is already set when onCreateView builds the layout manager and
     * the adapter. Some click branches use it in place of getContext().
     */
    Context context;
    /**
     * Kept as one instance and refilled in place. Click positions index straight into it, so it
     * must stay in step with the rows the adapter shows.
     */
    List<MoreItem> moreItems = new ArrayList<>();
    private TextView versionInfo;

    @Override
    public void onResume() {
        super.onResume();
        context = getContext();
    }

    /**
     * Returns true when at least one activity resolves the intent with MATCH_DEFAULT_ONLY. The
     * contact_us branch uses it to choose between the Instagram app and a plain web link.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // SharedPref must be initialised here, before onCreateView runs, because loadData reads
        // IS_LOGGED_IN while the first view is built.
        SharedPref.init(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_list, container, false);
        initViews(view);
        initVars();
        loadData();
        listeners();
        return view;
    }

    /**
     * Positions index into moreItems, which also holds the section-title rows. A code that matches
     * no case falls through the switch and does nothing.
     */
    private void listeners() {
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                MoreItem item = moreItems.get(position);
                System.out.println(item.getCode());
                switch (item.getCode()) {
                    case "remove_ads":
                        startActivity(new Intent(getContext(), UpgradeToProActivity.class));
                        break;
                    case "my_profile":
                        try {
                            InstaUser user = new InstaUser();
                            user.setUsername(SharedPref.read("USERNAME", ""));
                            // If USER_ID was never stored, the default "" makes Long.parseLong
                            // throw NumberFormatException. The catch below swallows it, so no
                            // profile opens.
                            user.setPk(Long.parseLong(SharedPref.read("USER_ID", "")));
                            Intent intent = new Intent(getContext(), UserProfileActivity.class);
                            // The minimal user, holding only the username and pk, is passed as
                            // JSON in the "user" extra.
                            intent.putExtra("user", new Gson().toJson(user));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "subscribed_users":
                        // The dialog only informs the user. Its button just closes it, and no
                        // state changes.
                        new AlertDialog.Builder(getContext())

                                .setTitle("Sorry")
                                .setMessage("Subscription feature is currently under development. Sorry for inconvenience.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();

                        break;
                    case "my_downloads":
                        startActivity(new Intent(context, MyDownloadsActivity.class));
                        break;
                    case "captionme":
                        // Tries the store app through a market: URI first. If no activity handles
                        // it, ActivityNotFoundException falls back to the web store page for the
                        // same package.
                        Uri uri = Uri.parse("market://details?id=com.selsaro.instantcaption");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selsaro.instantcaption")));
                        }
                        break;
                    case "instant_storysave":
                        Uri uri1 = Uri.parse("market://details?id=com.prinotor.instantstory");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent1);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.prinotor.instantstory")));
                        }
                        break;
                    case "contact_us":
                        try {
                            // The _u path combined with setPackage limits the intent to the
                            // Instagram app. When that app cannot resolve it, the plain profile
                            // URL goes to any handler, and the outer catch absorbs a failure there
                            // too.
                            Uri uri_insta = Uri.parse("http://instagram.com/_u/" + getString(R.string.contact_instagram_username));
                            Intent insta_intent = new Intent(Intent.ACTION_VIEW, uri_insta);
                            insta_intent.setPackage("com.instagram.android");
                            insta_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            if (isIntentAvailable(getContext(), insta_intent)) {
                                startActivity(insta_intent);
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://instagram.com/" + getString(R.string.contact_instagram_username))));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "login_to_view_friends'_pictures":
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        break;
                    case "logout_(dp_subscription)":
                        // Writes null under DP_USER_TOKEN. The menu is not rebuilt here.
                        SharedPref.write("DP_USER_TOKEN", null);
                        break;
                    case "logout_of_instagram":
                        // A logged-in user gets a confirmation dialog. Otherwise the row acts as a
                        // login entry and opens LoginActivity.
                        boolean isLoggedIn = SharedPref.read("IS_LOGGED_IN", false);
                        if (isLoggedIn) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.dialog_title_logout))
                                    .setMessage(getString(R.string.dialog_message_logout))
                                    .setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // SharedPref is initialised again before logout, using
                                            // the context available when the dialog button is
                                            // pressed.
                                            SharedPref.init(getContext());
                                            SharedPref.logout();
                                            // The host activity is finished first. If
                                            // getActivity() is null, the resulting exception is
                                            // caught and the method returns, so HomeActivity is
                                            // not started.
                                            try {
                                                getActivity().finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            // Uses the stored context field, which was captured
                                            // while the fragment was attached.
                                            startActivity(new Intent(context, HomeActivity.class));
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        } else {
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }
                        break;
                    case "connect":
                        try {
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", getString(R.string.contact_email_link), null));
                            // Fills the subject format with the same version text that initVars
                            // shows, so the two literals must be changed together.
                            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject_general, "4.3.1.2"));
                            // The chooser has a null title. Any failure to start it is caught and
                            // printed.
                            startActivity(Intent.createChooser(mailIntent, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "rate_app":
                        MoreFragment.showRateDialogForRate(getContext());
                        break;
                    case "share_app":
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The link is built from the running package name, so it follows whatever
                        // package the app is installed as.
                        String shareMessage = "Hey check out this app at: https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        break;
                    case "terms_&_policies":
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/public/terms")));
                        break;
                }
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View v, int position) {

            }
        });
    }

    /**
     * With the user logged out this adds 12 entries; logged in, it adds 13, with the logout row
     * last. For example, index 4 is the "other apps" title and index 5 is CaptionMe.
     */
    private void loadData() {
        // A new view of the same fragment lists the rows anew.
        moreItems.clear();

        moreItems.add(new MoreItem(R.drawable.ic_heart, "Remove Ads"));
        boolean isLoggedIn = SharedPref.read("IS_LOGGED_IN", false);
        if (isLoggedIn) {
            // When logged in, this slot holds the profile row in place of the login row, so every
            // later position stays the same in both states.
            moreItems.add(new MoreItem(R.drawable.ic_logout, getString(R.string.menu_item_my_profile)));
        } else {
            moreItems.add(new MoreItem(R.drawable.ic_login, getString(R.string.menu_item_login_instagram)));
        }
        moreItems.add(new MoreItem(R.drawable.ic_my_downloads, getString(R.string.menu_item_my_downloads)));
        moreItems.add(new MoreItem(R.drawable.ic_terms, getString(R.string.menu_item_terms_and_policies)));
        // Single-argument MoreItem entries are section titles placed between the item groups.
        moreItems.add(new MoreItem(getString(R.string.menu_title_other_apps)));
        moreItems.add(new MoreItem(R.drawable.captions_icon, "CaptionMe"));
        moreItems.add(new MoreItem(R.drawable.story_icon, "Instant StorySave"));
        moreItems.add(new MoreItem(getString(R.string.menu_title_contact)));
        moreItems.add(new MoreItem(R.drawable.ic_email, getString(R.string.menu_item_connect)));
        moreItems.add(new MoreItem(R.drawable.ic_chat, getString(R.string.menu_item_contact_us)));
        moreItems.add(new MoreItem(R.drawable.ic_rate, getString(R.string.menu_item_rate_ap)));
        moreItems.add(new MoreItem(R.drawable.ic_share, getString(R.string.menu_item_share_app)));
        if (isLoggedIn) {
            moreItems.add(new MoreItem(R.drawable.ic_logout, getString(R.string.menu_item_logout_instagram)));
        }
        // The adapter already holds this list, so it only needs to be told that the contents
        // changed.
        adapter.notifyDataSetChanged();

    }

    private void initVars() {
        adapter = new MoreAdapter(context, moreItems);
        recyclerView.setAdapter(adapter);
        // The version label is a literal and must match the one used in the email subject.
        versionInfo.setText("v4.3.1.2");
    }

    private void initViews(View view) {
        versionInfo = (TextView) view.findViewById(R.id.version);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Nested scrolling is turned off, so the list does not pass nested scroll events to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The premium label starts out hidden, and only the pro build makes it visible.
        if (AppUtils.proVersion) {
            view.findViewById(R.id.premiumTV).setVisibility(View.VISIBLE);
        }
    }

    public static void showRateDialogForRate(Context context) {
        if (context == null)
            return;
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
