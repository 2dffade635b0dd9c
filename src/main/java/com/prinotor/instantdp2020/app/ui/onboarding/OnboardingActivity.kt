/*
 * Shows a fixed number of onboarding pages in a swipeable ViewPager2 and ties them to a TabLayout,
 * so that swiping and tapping tabs stay in sync. onCreate inflates the layout and hands off to
 * initViews, which builds the adapter, attaches TabLayoutMediator and registers the listeners.
 * Each tab selection replays a rise animation on the tab strip. A click handler ends this screen
 * and moves on to TermsIntroActivity.
 */
package com.prinotor.instantdp2020.app.ui.onboarding

import adapters.OnboardingPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selsaro.velnodor.R
import com.prinotor.instantdp2020.app.ui.terms.TermsIntroActivity
import app.common.BaseActivity

class OnboardingActivity : BaseActivity() {
    /**
     * Both views are assigned in initViews, so reading them before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager2: ViewPager2
    lateinit var tabLayout: TabLayout
    /**
     * Read once in initViews when the adapter is built, so changing it later does not change the
     * pages already shown.
     */
    var pageCount = 3

    /**
     * Ignores which view was clicked. Because finish() runs first, this screen leaves the back
     * stack and Back from the terms screen will not return here.
     */
    fun onClick(view: View) {
        finish()
        startActivity(Intent(this, TermsIntroActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onborading)

        initViews()
    }

    fun initViews() {
        viewPager2 = findViewById<ViewPager2>(R.id.viewPager)
        tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        val pageAdapter = OnboardingPagerAdapter(this, pageCount)
        viewPager2.adapter = pageAdapter
        viewPager2.registerOnPageChangeCallback(EmptyPageCallback())

        // The mediator makes one tab per adapter item and calls configureTab for each one. That
        // method is empty, so the tabs keep their default look. No tabs exist until attach() is
        // called.
        val tabLayoutMediator = TabLayoutMediator(
            tabLayout, viewPager2
        ) { tab: TabLayout.Tab, position: Int -> this.configureTab(tab, position) }
        tabLayoutMediator.attach()

        // The first child of TabLayout is the container that holds the tab views. The whole
        // container, not the single tab, is the target of the animation.
        val tabViewGroup = tabLayout.getChildAt(0) as ViewGroup
        tabLayout.addOnTabSelectedListener(TabAnimationListener(tabViewGroup, this))
    }

    fun configureTab(tab: TabLayout.Tab, position: Int) {
    }

    class EmptyPageCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // nothing
        }
    }

    class TabAnimationListener(private val group: ViewGroup, private val activity: OnboardingActivity) :
        TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {
            // nothing
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // nothing
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // The animation is loaded again on every selection and starts after a 100 ms offset.
            val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.item_animation_rise)
            animation.setStartOffset(100)
            group.setAnimation(animation)
        }
    }
}
