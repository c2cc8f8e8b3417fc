/*
 * Defines what the host calls on an ad unit: a Context at construction, configuration through
 * configure, then per-zone availability and play, cache control and the two identifiers.
 */
package com.aldelia.plugin;

import android.content.Context;

/**
 * An ad network as the plug-in host sees it: configured from the host's JSON, then asked to play
 * ads by zone.
 */
public abstract class AbstractAdUnit {

    /**
     * The context is not kept here; a subclass that needs it must store it.
     */
    public AbstractAdUnit(Context ctx) {
    }

    /**
     * Takes the host's configuration; subclasses read their own keys from it.
     */
    public void configure(JSON config) {
    }

    /**
     * Plays an ad for the zone, with options that may be null. Returns whether a play was started.
     */
    public abstract boolean play(String zone, JSON options);

    public abstract boolean available(String zone);

    public abstract void play();

    public abstract void cacheControl(JSON cacheOpts);

    public abstract String getId();

    public abstract String identify();
}
