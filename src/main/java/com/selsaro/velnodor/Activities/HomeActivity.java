/*
 * Builds a three-page pager of search, history and more, kept in step with a bottom navigation bar
 * in both directions. The layout is shared with the signed-in home, so the two menu items with no
 * page here are removed first. Each incoming intent, at creation and later, goes through
 * handleIntent: a clipboard intent opens a public profile directly, and any other goes to
 * AppUtils. Back must be pressed twice within two seconds to leave.
 */
package com.selsaro.velnodor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.ClipBoardListenService;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.fragments.MoreFragment;
import com.selsaro.velnodor.fragments.PublicSearchFragment;
import com.selsaro.velnodor.fragments.RecentFragment;
import com.selsaro.velnodor.utils.App;
import com.selsaro.velnodor.utils.SnackBarrghh;

/**
 * The home without an Instagram account, the twin of PrivateHomeActivity: search, history and more
 * in a pager under a bottom bar. A profile named in its extras opens over it.
 */
public class HomeActivity extends AppCompatActivity {
    public InterstitialAd mInterstitialAd;
    public ViewPager viewPager;
    public BottomNavigationView bottomNavigationView;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_home);
        // Started on every creation of this activity, not only the first.
        startService(new Intent(this, ClipBoardListenService.class));
        // Runs before the pager is built, so a profile named in the intent opens on top of this
        // home.
        handleIntent(getIntent());

        AppUtils.showBannerAds((AdView) findViewById(R.id.adView));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_home_interstitial));
        mInterstitialAd.loadAd(App.adRequest);

        viewPager = findViewById(R.id.pager);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        // With this behaviour only the page on screen reaches the resumed state; the other pages
        // stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is search, 1 is history, and any other position gives more.
                return position == 0 ? new PublicSearchFragment() : position == 1 ? new RecentFragment() : new MoreFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        bottomNavigationView = findViewById(R.id.navigation);
        // After these two removals the menu has three items in the pager's order, so menu index
        // equals page position in onPageSelected. If stories were left in, selecting page 2 would
        // check stories instead of more.
        bottomNavigationView.getMenu().removeItem(R.id.navigation_stories);
        bottomNavigationView.getMenu().removeItem(R.id.navigation_subscriptions);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
            }
        });
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // Any item other than home or history maps to page 2, the more page.
                viewPager.setCurrentItem(id == R.id.navigation_home ? 0 : id == R.id.navigation_history ? 1 : 2);
                return true;
            }
        });
    }

    /** A copied profile link (source "clipboard") names the user in its "username" extra. */
    private void handleIntent(Intent intent) {
        // The constant is the receiver, so an intent with no "source" extra falls through to the
        // else branch without a null dereference.
        if ("clipboard".equals(intent.getStringExtra("source"))) {
            InstaUser user = new InstaUser();
            user.setUsername(intent.getStringExtra("username").replace("https://www.instagram.com/", "").replace("/", ""));
            startActivity(new Intent(this, PublicUserProfileActivity.class).putExtra("user", new Gson().toJson(user)));
        } else {
            // Any other intent is left to AppUtils, with false as the flag this public home
            // passes.
            AppUtils.handleIntent(this, intent, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance get the same handling as the one that created
        // it.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        SnackBarrghh.showMessage(this, getString(R.string.toast_double_back_to_exit_message));
        // Clears the flag after 2000 ms, so two presses only count when the second comes within
        // two seconds of the first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
