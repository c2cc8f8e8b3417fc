/*
 * Loads the whole file into buf and parses it with one cursor, pos, that every read helper
 * advances; each helper takes an end limit and throws InvalidMidiDataException rather than read
 * past it. getSequence checks the header, then walks chunks until it has the declared number of
 * track chunks, and readTrack turns delta times into absolute ticks. An instance keeps buf and pos
 * between calls, so it reads one file at a time.
 */
package com.selronia.midi.io;

import com.selronia.midi.InvalidMidiDataException;
import com.selronia.midi.MetaMessage;
import com.selronia.midi.MidiEvent;
import com.selronia.midi.Sequence;
import com.selronia.midi.ShortMessage;
import com.selronia.midi.Track;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Reads a Standard MIDI File (formats 0, 1 and 2) into a Sequence. */
public class StandardMidiFileReader {
    private static final int MTHD = 0x4D546864;
    private static final int MTRK = 0x4D54726B;

    private byte[] buf;
    private int pos;

    public Sequence getSequence(File file) throws InvalidMidiDataException, IOException {
        long length = file.length();
        // The buffer is indexed by int, so longer files are refused before anything is allocated.
        if (length > Integer.MAX_VALUE) {
            throw new InvalidMidiDataException("File too large");
        }
        buf = new byte[(int) length];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(buf);
        }
        pos = 0;
        // 14 bytes is the smallest header: a 4-byte type, a 4-byte length and 6 bytes of data.
        if (buf.length < 14 || read32(buf.length) != MTHD) {
            throw new InvalidMidiDataException("Not a MIDI file");
        }
        int headerEnd = chunkEnd();
        if (headerEnd - pos < 6) {
            throw new InvalidMidiDataException("Short MThd chunk");
        }
        int format = read16(headerEnd);
        int trackCount = read16(headerEnd);
        int division = read16(headerEnd);
        if (format > 2) {
            throw new InvalidMidiDataException("Unknown format " + format);
        }
        // With the top bit set only the low byte is used as ticks per frame: 0x01E0 gives 480,
        // while 0xE728 gives 0x28 = 40.
        int resolution = (division & 0x8000) != 0 ? division & 0xFF : division;
        if (resolution == 0) {
            throw new InvalidMidiDataException("Bad division " + division);
        }
        pos = headerEnd;

        ArrayList<Track> tracks = new ArrayList<>();
        // Chunks of other types are skipped; a file that ends before enough track chunks fails
        // inside read32.
        while (tracks.size() < trackCount) {
            int type = read32(buf.length);
            int end = chunkEnd();
            if (type == MTRK) {
                tracks.add(readTrack(end));
            }
            pos = end;
        }
        return new Sequence(resolution, tracks.toArray(new Track[0]));
    }

    private Track readTrack(int end) throws InvalidMidiDataException {
        Track track = new Track();
        long tick = 0;
        int running = 0;
        while (pos < end) {
            // Deltas add up, so tick is absolute: deltas 0, 96 and 48 place events at 0, 96 and
            // 144.
            tick += readVariable(end);
            int b = readByte(end);
            if (b == 0xFF) {
                int type = readByte(end);
                byte[] data = readBytes(readVariable(end), end);
                track.add(new MidiEvent(new MetaMessage(type, data), tick));
                // Meta and sysex events clear running status, so a data byte right after them is
                // rejected.
                running = 0;
                // End-of-track stops the track even if the chunk has bytes left.
                if (type == 0x2F) {
                    break;
                }
            } else if (b == 0xF0 || b == 0xF7) {
                readBytes(readVariable(end), end);
                running = 0;
            } else {
                int status = running;
                int data1 = b;
                // A byte below 0x80 is the first data byte under running status: after 90 3C 40, a
                // delta 00 then 3E 40 gives another 0x90 event with 3E and 40.
                if (b >= 0x80) {
                    status = b;
                    data1 = readByte(end);
                }
                // Rejects a data byte with no earlier status, and system status bytes F1 to FE
                // other than F7.
                if (status < 0x80 || status >= 0xF0) {
                    throw new InvalidMidiDataException("Bad status byte at " + (pos - 1));
                }
                running = status;
                int command = status & 0xF0;
                // Program change and channel pressure, commands 0xC0 and 0xD0, carry one data
                // byte, so data2 is 0.
                int data2 = command == ShortMessage.PROGRAM_CHANGE || command == 0xD0 ? 0 : readByte(end);
                if (data1 >= 0x80 || data2 >= 0x80) {
                    throw new InvalidMidiDataException("Bad data byte at " + (pos - 1));
                }
                track.add(new MidiEvent(new ShortMessage(status, data1, data2), tick));
            }
        }
        return track;
    }

    // Reads a chunk length and returns where the chunk ends.
    private int chunkEnd() throws InvalidMidiDataException {
        // Masked to unsigned so a length with the top bit set is not negative and fails the bounds
        // check.
        long length = read32(buf.length) & 0xFFFFFFFFL;
        if (length > buf.length - pos) {
            throw new InvalidMidiDataException("Truncated chunk at " + pos);
        }
        return pos + (int) length;
    }

    /**
     * Seven bits per byte, the high bit meaning more follow, at most four bytes: 81 00 gives 128
     * and FF FF FF 7F gives 0x0FFFFFFF.
     */
    private int readVariable(int end) throws InvalidMidiDataException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = readByte(end);
            value = (value << 7) | (b & 0x7F);
            if (b < 0x80) {
                return value;
            }
        }
        throw new InvalidMidiDataException("Variable-length value too long at " + pos);
    }

    private byte[] readBytes(int n, int end) throws InvalidMidiDataException {
        // Checked before allocating, so a huge declared length cannot make a huge array.
        if (n > end - pos) {
            throw new InvalidMidiDataException("Truncated event at " + pos);
        }
        byte[] data = new byte[n];
        System.arraycopy(buf, pos, data, 0, n);
        pos += n;
        return data;
    }

    private int readByte(int end) throws InvalidMidiDataException {
        if (pos >= end) {
            throw new InvalidMidiDataException("Truncated data at " + pos);
        }
        return buf[pos++] & 0xFF;
    }

    private int read16(int end) throws InvalidMidiDataException {
        return (readByte(end) << 8) | readByte(end);
    }

    private int read32(int end) throws InvalidMidiDataException {
        return (read16(end) << 16) | read16(end);
    }
}
