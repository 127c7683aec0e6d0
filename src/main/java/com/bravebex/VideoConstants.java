package com.bravebex;

public class VideoConstants {
    public static final String FILTER_SAFE_SEARCH = "IsSafeSearch";

    /**
     * Video modes are plain int codes from 0 to 11; they are compared as ints, so each code must
     * stay unique.
     */
    public static final int MODE_VIDEO_2D = 0;
    public static final int MODE_VIDEO_360 = 1;
    public static final int MODE_VIDEO_H3D = 2;
    public static final int MODE_VIDEO_V3D = 3;
    public static final int MODE_VIDEO_V360 = 4;

    public static final int MODE_VIDEO_180 = 5;
    public static final int MODE_VIDEO_270 = 6;
    public static final int MODE_VIDEO_H360 = 7;
    public static final int MODE_VIDEO_H180 = 8;
    public static final int MODE_VIDEO_V180 = 9;
    public static final int MODE_VIDEO_H270 = 10;
    public static final int MODE_VIDEO_V270 = 11;
}
