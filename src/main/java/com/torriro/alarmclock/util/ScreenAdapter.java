package com.torriro.alarmclock.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales pixel sizes laid out for a design screen (1080x1920) to this screen.
 */
public class ScreenAdapter {
    private static float factor = 1f;

    /**
     * Takes the factor between this screen and the design screen; until then it is 1.
     */
    public static void adapt(Activity activity, int designWidth, int designHeight) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        factor = Math.min(metrics.widthPixels / (float) designWidth,
                metrics.heightPixels / (float) designHeight);
    }

    public static void adapt(Activity activity) {
        adaptView(activity.findViewById(android.R.id.content));
    }

    /**
     * Scales the fixed sizes, margins and paddings of the view and all its children; match_parent
     * and wrap_content stay.
     */
    public static void adaptView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = scale(params.width);
            }
            if (params.height > 0) {
                params.height = scale(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(scale(margins.leftMargin), scale(margins.topMargin),
                        scale(margins.rightMargin), scale(margins.bottomMargin));
            }
        }
        view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()),
                scale(view.getPaddingRight()), scale(view.getPaddingBottom()));

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adaptView(group.getChildAt(i));
            }
        }
    }

    public static int scale(int px) {
        return Math.round(px * factor);
    }
}
