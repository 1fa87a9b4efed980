/*
 * Builds a tab in code as a vertical, centred stack of a 24dp icon and a title. setSelected on the
 * tab is passed down to both children, so the icon's selector and the title's colour list switch
 * together.
 */
package com.tellalix.thermometer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * One tab of the BottomBar: an icon above a title. The icon is a state selector, and both follow
 * the tab's selected state.
 */
public class BottomBarTab extends LinearLayout {

    public BottomBarTab(Context context, @DrawableRes int iconSelector, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconSelector);
        addView(icon, new LayoutParams(ResourceUtils.dpToPx(24), ResourceUtils.dpToPx(24)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // The one-argument setTextSize takes sp.
        titleView.setTextSize(12);
        // The first matching state set wins: selected uses colorPrimary, and the empty set catches
        // every other state with grey.
        titleView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ResourceUtils.getColor(R.color.colorPrimary), 0xFF999999}));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
