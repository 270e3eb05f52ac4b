/*
 * Stand-in for the outside usage-statistics service: every call is only logged.
 */
package com.android.client;

import android.content.Context;
import android.util.Log;

public class StatisticsClient {
    private static final String TAG = "statistics";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getClass().getSimpleName());
    }

    public static void resume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void stop() {
        Log.d(TAG, "stop");
    }

    public static void destroy() {
        Log.d(TAG, "destroy");
    }

    public static void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, category + " " + action + " " + label + " " + value);
    }
}
