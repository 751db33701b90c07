/*
 * Lets the user page through the wallpagers list of the WallpagerManager singleton in a ViewPager,
 * with each page drawn by a CommonFragment and the pager starting at the current wallpager. Pager
 * positions index straight into that shared list, so the adapter, the submit handler and
 * onPageSelected all read the same entries. Submit saves the wallpager under the current position
 * through setCurrentWallpager and finishes the activity. Back finishes it without saving. Each
 * page selection is passed to the host, but only when the host is a SettingWallpagerActivity.
 */
package com.snail.clock.wallpager;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.Wallpager;
import com.snail.clock.manager.WallpagerManager;

import java.util.ArrayList;
import java.util.List;

public class SettingWallpagerFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private View back, submit;
    private Resources resources;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the layout params of the container but leaves adding the view to the
        // fragment framework.
        View fmView = inflater.inflate(R.layout.fm_setting_wallpager, container, false);
        resources = getContext().getResources();
        back = fmView.findViewById(R.id.back);
        submit = fmView.findViewById(R.id.submit);
        viewPager = (ViewPager) fmView.findViewById(R.id.view_pager);
        // Passing false to setPageTransformer asks for normal drawing order, so later pages are
        // drawn on top of earlier ones.
        viewPager.setPageTransformer(false, new CustPagerTransformer(getContext()));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                CommonFragment commonFragment;
                // A position that has an entry in the fragments list reuses that fragment; any
                // other position gets a new CommonFragment.
                if (position >= fragments.size()) {
                    commonFragment = new CommonFragment();
                } else {
                    commonFragment = fragments.get(position);
                }
                // The page is bound before it is returned, because CommonFragment needs its
                // Wallpager set before onCreateView runs. Its index matches getCount, so each
                // position maps to one list entry.
                commonFragment.bindData(WallpagerManager.shareIntance().wallpagers.get(position));
                return commonFragment;
            }

            @Override
            public int getCount() {
                return WallpagerManager.shareIntance().wallpagers.size();
            }
        });
        // The starting page is the position of the current wallpager in the same list the adapter
        // uses.
        final Wallpager wallpager = WallpagerManager.shareIntance().getCurrentWallpager();
        int index = WallpagerManager.shareIntance().indexOf(wallpager);
        // The change listener is added only after this jump, so the first positioning does not
        // call onPageSelected or notify the host.
        if (viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(this);
        return fmView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private List<CommonFragment> fragments = new ArrayList<>();


    @Override
    public void onClick(View v) {
        if (v == back) {
            getActivity().finish();
        } else if (v == submit) {
            // The choice is read from the shared list at the pager position, so it matches the
            // page on screen only while that list is unchanged.
            Wallpager w = WallpagerManager.shareIntance().wallpagers.get(viewPager.getCurrentItem());
            WallpagerManager.shareIntance().setCurrentWallpager(getContext(), w);
            getActivity().finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // notify for change wallpager;
        Wallpager wallpager = WallpagerManager.shareIntance().wallpagers.get(position);
        Activity activity = getActivity();
        // The check keeps the fragment usable under other activities, which simply get no notice.
        if (activity instanceof SettingWallpagerActivity) {
            SettingWallpagerActivity wallpagerActivity = (SettingWallpagerActivity) activity;
            wallpagerActivity.onWallpagerChannge(wallpager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
