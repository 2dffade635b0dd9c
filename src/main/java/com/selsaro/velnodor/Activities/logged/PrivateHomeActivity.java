/*
 * Hosts the logged-in home screen: a paged view kept in step with a bottom navigation bar, along
 * with banner and interstitial ads, push-topic subscriptions and a what's-new dialog. onCreate
 * does its setup in a fixed order: intent handling, starting the clipboard service, initVars,
 * subscribeToTopics, adStuff, listeners, then checkWhatsNew. adStuff needs the ad view that
 * initVars finds, and listeners needs the pager and bar that initVars sets. Every onResume, which
 * first runs after onCreate, offers the interstitial that adStuff started loading. Leaving by back
 * press takes two presses within two seconds.
 */
package com.selsaro.velnodor.Activities.logged;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.BottomNavigationViewHelper;
import com.selsaro.velnodor.ClipBoardListenService;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.logged.PrivateViewPagerAdapter;
import com.prinotor.instantdp2020.database.old.OldRoomDatabase;
import com.selsaro.velnodor.utils.App;
import com.selsaro.velnodor.utils.DpMonitorStaticFunctions;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

public class PrivateHomeActivity extends AppCompatActivity {
    /**
     * Created and started loading in adStuff, then offered from onResume through showAds.
     */
    public InterstitialAd mInterstitialAd;
    public ViewPager viewPager;
    public BottomNavigationView bottomNavigationView;
    AdView mAdView;
    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable; while it is
     * true, the next back press closes the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    public PrivateViewPagerAdapter adapter;
    OldRoomDatabase database;

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {

            doubleBackToExitPressedOnce = true;
            SnackBarrghh.showMessage(PrivateHomeActivity.this, getString(R.string.toast_double_back_to_exit_message));

            // Handler() binds to the looper of the UI thread that runs onBackPressed, so the reset
            // also runs there; a second press within 2000 ms still finds the flag true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }

            }, 2000);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showAds();
        DpMonitorStaticFunctions.monitorUsers(getApplicationContext());

    }

    /**
     * Runs on every resume, so the interstitial may be offered each time the screen comes back;
     * whether an unloaded ad is shown is decided in AppUtils.showInterstitialAds.
     */
    public void showAds() {
        AppUtils.showInterstitialAds(mInterstitialAd);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_home);
        AppUtils.handleIntent(this, getIntent(), true);
        // Calling startService for a service that is already running does not start a second
        // instance; it only delivers another start command.
        startService(new Intent(this, ClipBoardListenService.class));
        initVars();
        subscribeToTopics();
        adStuff();
        listeners();
        checkWhatsNew();

    }

    public void initVars() {
        database = OldRoomDatabase.getDatabase(getApplicationContext());
        // Must run before checkWhatsNew reads from SharedPref at the end of onCreate.
        SharedPref.init(getApplicationContext());
        mAdView = (AdView) findViewById(R.id.adView);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to four pages on each side of the current one, so pages 0 to 4, which the
        // navigation bar switches between, stay alive once they are built.
        viewPager.setOffscreenPageLimit(4);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);

        adapter = new PrivateViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
    }

    private void subscribeToTopics() {
        System.out.println("COUNTRY-->" + AppUtils.getUserCountry(PrivateHomeActivity.this));
        // Appending "" turns a null country into the text "null", so the topic name passed on is
        // never a null reference.
        String countryCode = AppUtils.getUserCountry(PrivateHomeActivity.this) + "";
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        String topic = AppUtils.getDeviceId(PrivateHomeActivity.this);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        FirebaseMessaging.getInstance().subscribeToTopic(countryCode);
    }

    private void adStuff() {
        // Depends on mAdView from initVars. The interstitial loads here with the shared
        // App.adRequest so that it can be ready by the time onResume calls showAds.
        AppUtils.showBannerAds(mAdView);

        mInterstitialAd = new InterstitialAd(PrivateHomeActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_home_interstitial));
        mInterstitialAd.loadAd(App.adRequest);

    }

    private void listeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int i, float v, int i1) {

            }

            // Swipes update the bar: item 0 is unchecked first and then item i is checked. This
            // relies on menu positions matching page indices 0 to 4.
            public void onPageSelected(int i) {
                bottomNavigationView.getMenu().getItem(0).setChecked(false);
                Log.d("page", "onPageSelected: " + i);
                bottomNavigationView.getMenu().getItem(i).setChecked(true);
            }

            public void onPageScrollStateChanged(int i) {

            }

        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {


            // Maps each menu item to page index 0 to 4 and checks the item by hand, because
            // returning false tells the bar not to mark the selection itself. setCurrentItem also
            // fires onPageSelected above, which checks the same item a second time.
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        bottomNavigationView.getMenu().findItem(R.id.navigation_home)
                                .setChecked(true);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.navigation_history:
                        bottomNavigationView.getMenu().findItem(R.id.navigation_history)
                                .setChecked(true);
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.navigation_stories:
                        bottomNavigationView.getMenu().findItem(R.id.navigation_stories)
                                .setChecked(true);
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.navigation_subscriptions:
                        bottomNavigationView.getMenu().findItem(R.id.navigation_subscriptions)
                                .setChecked(true);
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.navigation_more:
                        bottomNavigationView.getMenu().findItem(R.id.navigation_more).setChecked(true);
                        viewPager.setCurrentItem(4);
                        break;
                }
                return false;
            }
        });


    }

    private void checkWhatsNew() {
        // A missing key reads as 0, so a fresh install shows the dialog; it keeps appearing until
        // dismiss stores 73. Raising this threshold shows it again to users who dismissed an
        // earlier one.
        if (SharedPref.read("WHATS_NEW_VERSION", 0) < 73) {
            showWhatsNew();
        }
    }

    private void showWhatsNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_whats_new);
        View view = getLayoutInflater().inflate(R.layout.layout_whats_new, null);
        builder.setView(view);

        builder.setPositiveButton(R.string.dialog_action_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Only this button records the version. Closing the cancelable dialog by back
                // press or by tapping outside stores nothing, so the dialog appears again the next
                // time the screen is created.
                SharedPref.write("WHATS_NEW_VERSION", 73);


                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
