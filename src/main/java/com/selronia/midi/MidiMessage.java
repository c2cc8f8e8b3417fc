package com.selronia.midi;

/** A message carried by a MidiEvent: a channel message or a meta event. */
public abstract class MidiMessage {
}
