/*
 * Hosts two pages, a summary fragment and a detail fragment, in a pager with a tab strip above it.
 * onCreateView attaches PagerAdapter through the child fragment manager, then setupTabStrip waits
 * until after layout to size the strip and link it to the pager. The page change listener keeps
 * the strip's current position and scroll in step with the pager.
 */
package com.org.euroapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.org.euroapp.R;
import com.org.euroapp.customviews.NonSwipeableViewPager;
import com.org.euroapp.customviews.TabStrip;

public class FragmentUserOrder extends BaseFragment {
    private NonSwipeableViewPager viewPager;
    private TabStrip tab_strip;
    private int tabStripHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_order_collection, container, false);
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.user_order_pager);
        tab_strip = (TabStrip) view.findViewById(R.id.tab_strip);
        // Using the child fragment manager makes the page fragments belong to this fragment rather
        // than to the activity.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        setupTabStrip();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolls the strip to the page and its pixel offset so far on every scroll
                // callback, so the strip moves along with a page change in progress.
                tab_strip.scrollToChild(position, positionOffsetPixels);
                tab_strip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Once a page settles, the strip records it as current and scrolls to it with no
                // offset. invalidate then forces a redraw so the new selection shows.
                tab_strip.setCurrentPosition(position);
                tab_strip.scrollToChild(position, 0);
                tab_strip.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    private void setupTabStrip() {
        // Posting delays this code until the strip has been laid out; read any earlier, getWidth
        // and getHeight would still return 0.
        tab_strip.post(new Runnable() {
            @Override
            public void run() {
                int tabWidth = tab_strip.getWidth();
                tabStripHeight = tab_strip.getHeight();
                // two tabs share the strip width equally
                tabWidth = tabWidth / 2;
                Log.e("TAG", "tabWidth: "+tabWidth);
                tab_strip.setTitleWidth(tabWidth);
                tab_strip.setTextSize(25);
                tab_strip.setUnderlineColor(Color.WHITE);
                tab_strip.setUnderlineHeight(5);
                // The pager is linked last, after the title width, text size and underline are
                // set, and after its adapter was attached in onCreateView.
                tab_strip.setViewPager(viewPager);
            }
        });
    }

    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount allows only positions 0 and 1, so any position other than 0 is the detail
            // page. A new fragment is built each time the adapter asks for one.
            if(position == 0) {
                return new FragmentOrderCollectionSummary();
            } else {
                return new FragmentOrderCollectionDetail();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0? "Summary":"Detail";
        }
    }
}
