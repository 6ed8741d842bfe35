/*
 * An expandable list that fades in a group's child when the group is opened through
 * expandGroupWithAnimation. The view writes the group position into its adapter, and the adapter's
 * final getChildView applies a short alpha animation when it next builds a child of that group.
 * That only works with an AnimatedExpandableListAdapter, which is remembered in setAdapter; with
 * any other adapter, expansion is plain.
 */
package com.dalsatia.radon.dalsatia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open with a short fade-in of their children.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 200;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        }
    }

    /**
     * Opens the group; its child fades in as the list shows it.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            // The marker is set before expandGroup because expanding makes the list ask for the
            // group's child views, and getChildView reads the marker then.
            adapter.fadeInGroup = groupPos;
        }
        return expandGroup(groupPos);
    }

    /**
     * Closes the group.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    private static Animation fadeIn() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    /**
     * Adapter base: subclasses give their children through getRealChildView and
     * getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Holds the group position whose next child view fades in; -1 means none is pending, since
         * real positions are never negative.
         */
        private int fadeInGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (view != null && groupPosition == fadeInGroup) {
                // The marker is reset at once, so only the first non-null child view built for
                // that group animates, and later redraws or scrolling do not animate it again.
                fadeInGroup = -1;
                view.startAnimation(fadeIn());
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
