/*
 * The callbacks a plug-in implements to follow the host activity's lifecycle; the two boolean ones
 * let it claim an event, and false leaves the event to the host.
 */
package com.aldelia.plugin;

import android.content.Intent;

/**
 * Activity lifecycle events the host passes on to a plug-in.
 */
public interface PluginListener {
    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * Returns true when the plug-in handled the back press.
     */
    boolean onBackPressed();

    /**
     * Returns true when the plug-in handled the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
