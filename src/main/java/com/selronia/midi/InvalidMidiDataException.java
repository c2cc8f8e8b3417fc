package com.selronia.midi;

import android.support.annotation.NonNull;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class InvalidMidiDataException extends Exception {

    /**
     * Constructs an instance with null as its error detail message.
     */
    public InvalidMidiDataException() {
        super();
    }

    /**
     * Constructs an instance with the specified detail message. The string
     * {@code message} can be retrieved later by the
     * {@code {@link Throwable#getMessage}}
     * method of class {@code java.lang.Throwable}.
     *
     * @param message
     *            the detailed message for the exception.
     */
    public InvalidMidiDataException(@NonNull String message) {
        super(message);
    }

    /**
     * Fixed so serialized instances stay readable across builds; changing it makes older
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 2780771756789932067L;

}
