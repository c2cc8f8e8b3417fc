// Stand-in for the sound engine's settings (the native sound engine is not in this repo).
package com.dratavel.audio;

public class Config {
    public boolean NativeDebug = false;
}
