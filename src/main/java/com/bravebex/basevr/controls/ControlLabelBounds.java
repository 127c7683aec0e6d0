package com.bravebex.basevr.controls;

/**
 * Where an image and its label sit along one axis of a control of the given size, centred on 0
 * (the control spans -size/2 to size/2). "Centered" (across the label) centres both on 0;
 * "stacked" (along the label) puts them one after the other with padding between, the pair
 * centred, the label on the low side when labelFirst is set.
 */
public class ControlLabelBounds {
    private final float imageStart;
    private final float imageEnd;
    private final float labelStart;
    private final float labelEnd;

    private ControlLabelBounds(float imageStart, float imageEnd, float labelStart, float labelEnd) {
        this.imageStart = imageStart;
        this.imageEnd = imageEnd;
        this.labelStart = labelStart;
        this.labelEnd = labelEnd;
    }

    public static ControlLabelBounds createCentered(float size, float imageSize, float labelSize) {
        return new ControlLabelBounds(-imageSize / 2, imageSize / 2, -labelSize / 2, labelSize / 2);
    }

    public static ControlLabelBounds createStacked(float size, float imageSize, float labelSize, float padding, boolean labelFirst) {
        final float start = -(imageSize + padding + labelSize) / 2;
        if (labelFirst) {
            final float imageStart = start + labelSize + padding;
            return new ControlLabelBounds(imageStart, imageStart + imageSize, start, start + labelSize);
        }
        final float labelStart = start + imageSize + padding;
        return new ControlLabelBounds(start, start + imageSize, labelStart, labelStart + labelSize);
    }

    public static ControlLabelBounds centered(float size, float imageSize, float labelSize) {
        return createCentered(size, imageSize, labelSize);
    }

    public static ControlLabelBounds withLabel(float size, float imageSize, float labelSize, float padding, boolean labelFirst) {
        return createStacked(size, imageSize, labelSize, padding, labelFirst);
    }

    public static ControlLabelBounds acrossLabel(float size, float imageSize, float labelSize) {
        return createCentered(size, imageSize, labelSize);
    }

    public static ControlLabelBounds alongLabel(float size, float imageSize, float labelSize, float padding, boolean labelFirst) {
        return createStacked(size, imageSize, labelSize, padding, labelFirst);
    }

    public float getImageStart() {
        return imageStart;
    }

    public float getImageEnd() {
        return imageEnd;
    }

    public float getLabelStart() {
        return labelStart;
    }

    public float getLabelEnd() {
        return labelEnd;
    }

    public float getSpriteMin() {
        return imageStart;
    }

    public float getSpriteMax() {
        return imageEnd;
    }

    public float getLabelMin() {
        return labelStart;
    }

    public float getLabelMax() {
        return labelEnd;
    }
}
