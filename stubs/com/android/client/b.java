/*
 * Stand-in for the outside ad and event service: events are only logged, no ad is ever shown.
 */
package com.android.client;

import android.util.Log;
import android.view.View;

public class b {
    private static final String TAG = "ads";

    /** Logs an event: category, action, label and value. */
    public static void a(String category, String action, String label, int value) {
        Log.d(TAG, category + " " + action + " " + label + " " + value);
    }

    /** The banner for a placement: none. */
    public static View b(String placement) {
        return null;
    }

    /** Whether an interstitial is configured under the key: none is. */
    public static boolean e(String key) {
        return false;
    }

    /** Shows the interstitial of a placement: nothing to show. */
    public static void c(String placement) {
    }

    /** Releases the banner of a placement: there is none. */
    public static void a(String placement) {
    }
}
