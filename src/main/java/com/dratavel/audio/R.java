package com.dratavel.audio;

public final class R {
}
