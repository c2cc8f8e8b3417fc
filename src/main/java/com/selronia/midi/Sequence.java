/*
 * Holds the resolution and tracks as given; getTracks returns a shallow array copy, so the Track
 * objects are shared but cannot be replaced.
 */
package com.selronia.midi;

/** The tracks of a MIDI file and its resolution in ticks per quarter note (per frame for SMPTE). */
public class Sequence {
    private final int resolution;
    private final Track[] tracks;

    public Sequence(int resolution, Track[] tracks) {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    public int getResolution() {
        return resolution;
    }

    public Track[] getTracks() {
        return tracks.clone();
    }
}
