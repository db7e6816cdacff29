/*
 * Hosts both timeline lists in a swipeable pager, with TimelineFragment at position 0 and
 * TimelinePastFragment at position 1. A CircleIndicator bound to the pager marks the page in view.
 * Both fragments cast their context to this activity to finish it from their back buttons, so they
 * rely on being hosted here.
 */
package com.prirovik.studentconnect.Activities.TimelineModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import me.relex.circleindicator.CircleIndicator;

public class TimelineHomeActivity extends AppCompatActivity {
    private Context context;
    private String params;
    private String response;
    private int orgId, insId, ayr, dscId, usrId, ugpId, usrAssetId;
    private ViewPager vpPager;
    private ProgressDialog progDailog;
    private Util util;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_home);
        context = this;
        util = new Util();
        vpPager = findViewById(R.id.vpPager);
        TimelineAdapter mkAdapter = new TimelineAdapter(getSupportFragmentManager());
        // With the pager's default offscreen limit of one page, the neighbouring page is usually
        // built as well, so both fragments start their loads when the activity opens.
        vpPager.setAdapter(mkAdapter);
        vpPager.setCurrentItem(0);


        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(vpPager);
    }
    /**
     * FragmentPagerAdapter calls getItem only for positions whose fragment its FragmentManager
     * does not already hold. Because getCount returns 2, the pager asks only for positions 0 and
     * 1, so the null fallbacks are not reached through it.
     */
    public static class TimelineAdapter extends FragmentPagerAdapter {

        public TimelineAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return TimelineFragment.newInstance(0, "Timeline");
                case 1:
                    return TimelinePastFragment.newInstance(1, "Past Timeline");
            }
            return null;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Timeline";
                case 1:
                    return "Past Timeline";
            }
            return null;
        }
    }
}
