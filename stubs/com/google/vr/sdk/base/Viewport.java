// Stand-in for com.google.vr.sdk.base.Viewport (Google VR SDK): a rectangle of the drawing surface.
package com.google.vr.sdk.base;

public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
}
