package com.snail.clock.wallpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.Wallpager;

/**
 * 用于加载单独的PageItem
 */

public class CommonFragment extends Fragment {
    /**
     * Filled only in onCreateView from the Wallpager passed to bindData, so bindData must run
     * before the fragment's view is created.
     */
    private ImageView imageView;
    private Wallpager wallpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_wallpager_item, null);
        imageView = (ImageView) v.findViewById(R.id.wallpager_view);
        if (wallpager.formApk())
            imageView.setImageResource(wallpager.getRscid());
        if (wallpager.formNet()) {
        }
        return v;
    }

    /**
     * Sets the item shown by this page; it has to be called before onCreateView, which
     * dereferences it without a null check.
     */
    public void bindData(Wallpager wallpager) {
        this.wallpager = wallpager;
    }

}
