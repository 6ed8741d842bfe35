/*
 * A radio group styled as a row of segments. When inflation finishes, each RadioButton child loses
 * its radio circle and gets a two-state background and text color. Checked buttons show white text
 * on a tint fill; unchecked ones show tint text on a transparent fill. Both states have a 2 px
 * tint outline.
 */
package com.dalsatia.radon.dalsatia.views.segmentedbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalsatia.radon.dalsatia.R;

// A RadioGroup drawn as a row of segments: each RadioButton child is outlined in the tint color
// and the checked one is filled with it.
public class SegmentedGroup extends RadioGroup {

    private final int tint;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        tint = context.getColor(R.color.airthings_color_blue_2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation are styled; buttons added later keep their default
        // look.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setButtonDrawable(null);
                button.setGravity(Gravity.CENTER);
                StateListDrawable background = new StateListDrawable();
                // StateListDrawable uses the first state that matches, so the checked state must
                // come before the empty catch-all state.
                background.addState(new int[]{android.R.attr.state_checked}, segment(tint));
                background.addState(new int[0], segment(Color.TRANSPARENT));
                button.setBackground(background);
                // The same order rule applies here: checked gives white, anything else gives the
                // tint.
                button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{Color.WHITE, tint}));
            }
        }
    }

    private GradientDrawable segment(int fill) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(2, tint);
        return drawable;
    }
}
