/*
 * Keeps a meta event's type and data bytes as given; getData hands out a copy, so callers cannot
 * alter the stored bytes.
 */
package com.selronia.midi;

/** A meta event (FF type length data) from a Standard MIDI File. */
public class MetaMessage extends MidiMessage {
    private final int type;
    private final byte[] data;

    public MetaMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data.clone();
    }
}
