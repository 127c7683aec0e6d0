// Stand-in for com.google.vr.sdk.controller.Orientation (Google VR SDK): a controller orientation
// quaternion, identity until set.
package com.google.vr.sdk.controller;

public class Orientation {
    public float x;
    public float y;
    public float z;
    public float w = 1f;
}
