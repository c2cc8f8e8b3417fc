/*
 * Stores a channel message's status and data values unchecked, splitting the status byte into a
 * command and a channel.
 */
package com.selronia.midi;

/** A channel message: a status byte and one or two data bytes. */
public class ShortMessage extends MidiMessage {
    public static final int NOTE_ON = 0x90;
    public static final int PROGRAM_CHANGE = 0xC0;

    private final int status;
    private final int data1;
    private final int data2;

    public ShortMessage(int status, int data1, int data2) {
        this.status = status;
        this.data1 = data1;
        this.data2 = data2;
    }

    public int getCommand() {
        // Example: status 0x93 gives command 0x90, NOTE_ON, and channel 3.
        return status & 0xF0;
    }

    public int getChannel() {
        return status & 0x0F;
    }

    public int getData1() {
        return data1;
    }

    public int getData2() {
        return data2;
    }
}
