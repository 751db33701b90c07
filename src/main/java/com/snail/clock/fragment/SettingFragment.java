/*
 * Shows the settings layout, makes the back control close the activity, and has the wallpaper name
 * row reread its name each time the screen resumes.
 */
package com.snail.clock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.view.SettingWallpagerNameView;

/**
 * Settings: the nap length stepper and the wallpaper row.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private SettingWallpagerNameView wallpagerNameView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_setting, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        wallpagerNameView = (SettingWallpagerNameView) view.findViewById(R.id.wallpager_name_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wallpaper screen may have changed the name while this one was covered.
        wallpagerNameView.refreshName();
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so any click that reaches it finishes the hosting
        // activity.
        getActivity().finish();
    }
}
