/*
 * Stand-in for the outside helper library's dialog builder.
 */
package com.android.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class d {
    /** Builds an AlertDialog holding the view, shows it and returns it. */
    public static AlertDialog a(Activity activity, View view) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        return dialog;
    }
}
