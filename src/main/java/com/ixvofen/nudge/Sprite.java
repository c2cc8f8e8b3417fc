package com.ixvofen.nudge;

/**
 * An image drawn on a Screen. MainGame only declares fields of this type.
 */
public class Sprite {
}
