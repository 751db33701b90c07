/*
 * Shows the name saved under "use_setting_wallpage_name" and opens SettingWallpagerActivity when
 * its row is tapped. onFinishInflate binds the views and preferences but sets no text, so the
 * label keeps its inflated text until refreshName is called.
 */
package com.snail.clock.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.utils.SharedPreferencesHelper;
import com.snail.clock.wallpager.SettingWallpagerActivity;

public class SettingWallpagerNameView extends LinearLayout implements View.OnClickListener {

    private Resources resources;
    private View wallpagerNameLy;
    private TextView nameTextView;
    private SharedPreferences sp;

    public SettingWallpagerNameView(Context context) {
        super(context);
    }

    public SettingWallpagerNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingWallpagerNameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        nameTextView = findViewById(R.id.wallpager_name);
        wallpagerNameLy = findViewById(R.id.wallpager_name_ly);
        sp = SharedPreferencesHelper.getUseSttingSharedPreferences(getContext());

        wallpagerNameLy.setOnClickListener(this);
    }

    /**
     * Uses the default string both when the key is absent and when the stored value is null or
     * empty, so an empty saved name shows the default too. It needs sp, resources and nameTextView
     * from onFinishInflate.
     */
    public void refreshName() {
        String name = sp.getString("use_setting_wallpage_name", resources.getString(R.string.default_str));
        if (TextUtils.isEmpty(name)) {
            name = resources.getString(R.string.default_str);
        }
        nameTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v == wallpagerNameLy) {
            // Starts the activity from the view's own context. Nothing is read back here, so the
            // label changes only when a caller runs refreshName again.
            Intent intent = new Intent(getContext(), SettingWallpagerActivity.class);
            getContext().startActivity(intent);
        }
    }
}
