/*
 * Builds Android layout parameters and containers in code. The parameter helpers build on each
 * other: the plain width and height form is extended with gravity, with margins, or with both, and
 * each returns a new LinearLayout.LayoutParams. The container helpers create LinearLayout or
 * RelativeLayout views with one fixed background colour and, in the sized and margin variants,
 * attach matching parameters. createDivider and createListView each return a single view ready to
 * add to a parent.
 */
package com.brivetor.android.sdk.b;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class LayoutUtils {
    public static LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams createLayoutParamsWithGravity(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = createLayoutParams(width, height);

        params.gravity = gravity;
        return params;
    }

    /**
     * Margins are raw pixels, passed straight to setMargins in left, top, right, bottom order.
     */
    public static LinearLayout.LayoutParams createLayoutParamsWithMargins(int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = createLayoutParams(width, height);

        params.setMargins(left, top, right, bottom);
        return params;
    }

    /**
     * Reuses the margin helper, so margins are set first and gravity is added on top.
     */
    public static LinearLayout.LayoutParams createLayoutParamsWithMarginsAndGravity(int width, int height, int left, int top, int right, int bottom, int gravity) {
        LinearLayout.LayoutParams params = createLayoutParamsWithMargins(width, height, left, top, right, bottom);

        params.gravity = gravity;
        return params;
    }

    /**
     * The orientation goes straight to setOrientation, for example LinearLayout.VERTICAL or
     * HORIZONTAL.
     */
    public static LinearLayout createLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);

        layout.setBackgroundColor(Color.rgb(238, 238, 238));
        layout.setOrientation(orientation);
        return layout;
    }

    public static LinearLayout createSizedLinearLayout(Context context, int orientation, int width, int height) {
        LinearLayout layout = createLinearLayout(context, orientation);

        layout.setBackgroundColor(Color.rgb(238, 238, 238));
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return layout;
    }

    public static LinearLayout createMarginLinearLayout(Context context, int orientation, int width, int height, int left, int top, int right, int bottom) {
        LinearLayout layout = createLinearLayout(context, orientation);

        layout.setBackgroundColor(Color.rgb(238, 238, 238));
        // Width and height may be exact pixels or the MATCH_PARENT and WRAP_CONTENT constants, as
        // with every helper here.
        layout.setLayoutParams(createLayoutParamsWithMargins(width, height, left, top, right, bottom));
        return layout;
    }

    public static RelativeLayout createRelativeLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);

        layout.setBackgroundColor(Color.rgb(238, 238, 238));
        return layout;
    }

    public static RelativeLayout createSizedRelativeLayout(Context context, int width, int height) {
        RelativeLayout layout = createRelativeLayout(context);

        layout.setBackgroundColor(Color.rgb(238, 238, 238));
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return layout;
    }

    public static View createDivider(Context context) {
        View divider = new View(context);
        // The margin is pxToDp of 5, for example 2 at density 3 or 5 at density 1, and is used on
        // all four sides.
        int dp = DeviceInfo.pxToDp(context, 5f);

        divider.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
        divider.setLayoutParams(LayoutUtils.createLayoutParamsWithMarginsAndGravity(LinearLayout.LayoutParams.MATCH_PARENT, 2, dp, dp, dp, dp, Gravity.CENTER));
        return divider;
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static ListView createListView(Context context) {
        // Built on the application context rather than the one passed in, with full-size
        // AbsListView parameters and no vertical scrollbar.
        ListView lv = new ListView(context.getApplicationContext());

        lv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        lv.setVerticalScrollBarEnabled(false);
        return lv;
    }
}
