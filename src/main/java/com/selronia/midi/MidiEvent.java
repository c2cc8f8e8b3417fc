/*
 * Pairs a message with its tick, which the reader sums from all delta times before the event in
 * its track.
 */
package com.selronia.midi;

/** A message at an absolute tick position in its track. */
public class MidiEvent {
    private final MidiMessage message;
    private final long tick;

    public MidiEvent(MidiMessage message, long tick) {
        this.message = message;
        this.tick = tick;
    }

    public MidiMessage getMessage() {
        return message;
    }

    public long getTick() {
        return tick;
    }
}
