/*
 * Stand-in for the outside helper library's logger.
 */
package com.android.b;

import android.util.Log;

public class e {
    public static void a(String message) {
        Log.d("e", message);
    }
}
