// Stand-in for the native sound engine: keeps the context that banks are opened from. No audio.
package com.dratavel.audio;

import android.content.Context;
import android.util.Log;

public final class Ck {
    static Context context;

    public static void init(Context context, Config config) {
        Ck.context = context.getApplicationContext();
        Log.d("Ck", "init");
    }

    public static void update() {
    }

    public static void shutdown() {
        Log.d("Ck", "shutdown");
        context = null;
    }
}
