/*
 * Keeps events in the order they are added, with index access through get and size; the reader
 * adds them in file order.
 */
package com.selronia.midi;

import java.util.ArrayList;

/** The events of one MTrk chunk, in file order. */
public class Track {
    private final ArrayList<MidiEvent> events = new ArrayList<>();

    public void add(MidiEvent event) {
        events.add(event);
    }

    public int size() {
        return events.size();
    }

    public MidiEvent get(int index) {
        return events.get(index);
    }
}
