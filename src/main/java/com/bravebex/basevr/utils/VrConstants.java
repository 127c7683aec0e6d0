package com.bravebex.basevr.utils;

/**
 * Scene placement shared by the scenes: the distance (negative z, in scene units) at which the
 * active scene is shown, and the farther one for a scene behind a dialogue.
 */
public class VrConstants {
    public static final float DEFAULT_SCENE_Z = -30f;
    public static final float DEFAULT_INACTIVE_SCENE_Z = -40f;
}
