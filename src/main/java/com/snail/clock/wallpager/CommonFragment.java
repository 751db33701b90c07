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
import com.snail.clock.manager.WallpagerManager;

/**
 * 用于加载单独的PageItem
 */

public class CommonFragment extends Fragment {
    /**
     * Filled only in onCreateView from the Wallpager passed to bindData, or, for a page that the
     * pager restores, from the name that the page saved.
     */
    private ImageView imageView;
    private Wallpager wallpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (wallpager == null) {
            wallpager = WallpagerManager.shareIntance().getWallpagerByName(savedInstanceState.getString(WALLPAGER_NAME));
        }
        View v = inflater.inflate(R.layout.fm_wallpager_item, null);
        imageView = (ImageView) v.findViewById(R.id.wallpager_view);
        if (wallpager.formApk())
            imageView.setImageResource(wallpager.getRscid());
        if (wallpager.formNet()) {
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WALLPAGER_NAME, wallpager.getName());
    }

    private static final String WALLPAGER_NAME = "wallpager_name";

    /**
     * Sets the item shown by this page; a new page has to get it before onCreateView.
     */
    public void bindData(Wallpager wallpager) {
        this.wallpager = wallpager;
    }

}
