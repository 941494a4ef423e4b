/*
 * Shows the given text as a short Android toast in the given context.
 */
package com.valralix.live.view;

import android.content.Context;
import android.widget.Toast;

public class ToastCommom {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
