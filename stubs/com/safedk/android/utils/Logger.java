// Stand-in for SafeDK's Logger, which the SafeDK-wrapped calls report through: it logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
