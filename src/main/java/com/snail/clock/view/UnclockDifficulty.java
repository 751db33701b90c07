/*
 * Shows a name and a rating of zero to three stars, each star an ImageView whose LevelListDrawable
 * picks outline or filled art in black or orange. setLevel fills the first level stars and leaves
 * the rest outlined, using orange when the view is selected and black otherwise. setSelected
 * reapplies the stored level so the colours follow selection, and showHighLight and showLowLight
 * only call it. All drawing goes through the three drawables taken in onFinishInflate.
 */
package com.snail.clock.view;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;

public class UnclockDifficulty extends LinearLayout {

    /**
     * The four level values each star's LevelListDrawable is switched between: outline or filled,
     * in black or orange.
     */
    private static final int stroke_black = 1;
    private static final int solid_black = 2;
    private static final int stroke_orange = 3;
    private static final int solid_orange = 4;

    private TextView name;

    private LevelListDrawable levelListDrawable1;
    private LevelListDrawable levelListDrawable2;
    private LevelListDrawable levelListDrawable3;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;

    /**
     * The last level passed to setLevel. It is kept so that a selection change can redraw the same
     * stars in the other colour.
     */
    private int level;

    public UnclockDifficulty(Context context) {
        this(context, null);
    }

    public UnclockDifficulty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnclockDifficulty(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = findViewById(R.id.name);
        star1 = findViewById(R.id.level_1);
        star2 = findViewById(R.id.level_2);
        star3 = findViewById(R.id.level_3);
        // The casts need each star's drawable to be a LevelListDrawable. setLevel(0) then starts
        // all three stars outlined, in the colour of the current selection.
        levelListDrawable1 = (LevelListDrawable) star1.getDrawable();
        levelListDrawable2 = (LevelListDrawable) star2.getDrawable();
        levelListDrawable3 = (LevelListDrawable) star3.getDrawable();
        setLevel(0);
    }

    public void setName(CharSequence text) {
        name.setText(text);
    }

    public TextView getNameTextView() {
        return name;
    }

    /**
     * Re-runs setLevel with the stored level so the stars change colour along with selection. This
     * relies on the drawables set in onFinishInflate.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setLevel(level);
    }

    /**
     * Level n fills stars 1 to n and outlines the rest. Example: level 2 while selected sets stars
     * 1 and 2 to solid_orange (4) and star 3 to stroke_orange (3). Levels outside 0 to 3 are
     * stored as given but drawn like 0.
     */
    public void setLevel(@IntRange(from = 0, to = 3) int level) {
        this.level = level;
        boolean selected = super.isSelected();
        switch (level) {
            case 0:
                levelListDrawable1.setLevel(selected ? stroke_orange : stroke_black);
                levelListDrawable2.setLevel(selected ? stroke_orange : stroke_black);
                levelListDrawable3.setLevel(selected ? stroke_orange : stroke_black);
                break;
            case 1:
                levelListDrawable1.setLevel(selected ? solid_orange : solid_black);
                levelListDrawable2.setLevel(selected ? stroke_orange : stroke_black);
                levelListDrawable3.setLevel(selected ? stroke_orange : stroke_black);
                break;
            case 2:
                levelListDrawable1.setLevel(selected ? solid_orange : solid_black);
                levelListDrawable2.setLevel(selected ? solid_orange : solid_black);
                levelListDrawable3.setLevel(selected ? stroke_orange : stroke_black);
                break;
            case 3:
                levelListDrawable1.setLevel(selected ? solid_orange : solid_black);
                levelListDrawable2.setLevel(selected ? solid_orange : solid_black);
                levelListDrawable3.setLevel(selected ? solid_orange : solid_black);
                break;
            default:
                levelListDrawable1.setLevel(selected ? stroke_orange : stroke_black);
                levelListDrawable2.setLevel(selected ? stroke_orange : stroke_black);
                levelListDrawable3.setLevel(selected ? stroke_orange : stroke_black);
                break;
        }
    }

    public void showHighLight() {
        setSelected(true);
    }

    public void showLowLight() {
        setSelected(false);
    }
}
