package com.normedex.lib.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast the caller has built.
 */
public class ToastUtil {

    public static void show(Toast toast, Context context) {
        toast.show();
    }
}
