/*
 * Hosts the main screen: a ViewPager whose pages come from mPagers, with a MainTopView bound to
 * it. The top view's callbacks open the settings screen or the alarm edit screen. Built as shown,
 * mPagers holds only an AlarmClockFragment.
 */
package com.snail.clock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockEditActivity;
import com.snail.clock.activity.SettingActivity;
import com.snail.clock.view.MainTopView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements MainTopView.TopViewLisener {
    /**
     * Filled in onCreate before onCreateView sets the adapter, so getCount and getItem read a list
     * that already holds its pages.
     */
    private List<Fragment> mPagers;
    private Fragment mAlarmClockFragment;
    private Fragment mStopWatchFragment;
    private Fragment mTimerFragment;
    private ViewPager viewPager;
    private MainTopView topView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagers = new ArrayList<>();
        mAlarmClockFragment = new AlarmClockFragment();
        mPagers.add(mAlarmClockFragment);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_main, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        topView = (MainTopView) view.findViewById(R.id.top_view);
        // The adapter is given the activity's support fragment manager, not this fragment's child
        // manager.
        viewPager.setAdapter(new MainViewPagerAdapter(getActivity().getSupportFragmentManager()));
        topView.bindVp(viewPager);
        topView.setTopViewLisener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickAdd() {
        Intent intent = new Intent();
        // No alarm extra is sent, so AlarmClockEditFragment creates a new alarm and shows the add
        // title.
        intent.setClass(getContext(), AlarmClockEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSelected() {
    }

    class MainViewPagerAdapter extends FragmentPagerAdapter {

        public MainViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance each time a position is requested, instead of
            // building a new one.
            return mPagers.get(position);
        }

        @Override
        public int getCount() {
            return mPagers.size();
        }
    }

}
