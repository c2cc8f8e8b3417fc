/*
 * Passes tag and message unchanged to Log.d or Log.i; the private constructor keeps the class
 * static-only.
 */
package com.aldelia.plugin;

import android.util.Log;

/**
 * The plug-ins' logging, onto android.util.Log.
 */
public final class AldeliaLog {
    private AldeliaLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
