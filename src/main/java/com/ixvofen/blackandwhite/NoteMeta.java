/*
 * Holds one note's number, velocity, channel and millisecond times as public mutable fields that
 * constructors copy straight in; flags start as not guitar and playable.
 */
package com.ixvofen.blackandwhite;

public class NoteMeta {
    public int noteNumber;
    public int velocity;
    public int channel;
    public int startMs;
    public int offMs;
    public int onMs;
    public boolean isGuitar = false;
    public boolean isPlay = true;

    NoteMeta(int noteNumber, int velocity, int channel, int startMs, int offMs, int onMs) {
        this.noteNumber = noteNumber;
        this.velocity = velocity;
        this.channel = channel;
        this.startMs = startMs;
        this.offMs = offMs;
        this.onMs = onMs;
    }

    /**
     * Leaves onMs at 0, so it must be set afterwards if needed.
     */
    NoteMeta(int noteNumber, int velocity, int channel, int startMs, int offMs) {
        this.noteNumber = noteNumber;
        this.velocity = velocity;
        this.channel = channel;
        this.startMs = startMs;
        this.offMs = offMs;
    }

    NoteMeta() {
    }
}
