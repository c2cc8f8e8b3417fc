// Stand-in for a sound engine sound: playing it logs its name (tag "Ck") instead of making sound.
package com.dratavel.audio;

import android.util.Log;

public class Sound {
    private final String name;

    private Sound(String name) {
        this.name = name;
    }

    public static Sound newBankSound(Bank bank, String name) {
        if (bank == null) {
            return null;
        }
        return new Sound(name);
    }

    public void play() {
        Log.d("Ck", "play " + name);
    }

    public void destroy() {
    }
}
