// Stand-in for the sound engine's path kinds: a file path, or an asset bundled with the app.
package com.dratavel.audio;

public enum PathType {
    FileSystem,
    Default
}
