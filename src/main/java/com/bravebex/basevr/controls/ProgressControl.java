/*
 * Builds a progress bar from three SpriteControl children of a FrameLayout: a normal sprite and a
 * selected sprite, clipped so that they meet at the progress fraction, and a square selector knob.
 * setProgress clamps current / max into 0 to 1 and reclips both bars. The knob starts fully
 * transparent, and focus moves it to the cursor's x fraction of the width and fades it in, while
 * unfocus fades it out. Sprites given before init are used when the children are built; those
 * given later are pushed to the children directly.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class ProgressControl extends FrameLayout {
    protected Sprite progressNormalSprite = null;
    protected Sprite progressSelectedSprite = null;
    protected Sprite progressBarSprite = null;
    protected SpriteControl selector;
    protected SpriteControl progressNormal;
    protected SpriteControl progressSelected;
    protected float progressBarHeight = 0.0f;
    protected float progress = 0.0f;

    public ProgressControl(@NonNull final BravebexContext context) {
        super(context);

        setForcedFocus(true);
        setFocusEventsMode(FOCUS_EVENTS_MODE_ALL);
    }

    @Override
    public void init() {
        super.init();

        final float controlWidth = getWidth();
        final float controlHeight = getHeight();
        // Each child is placed at the control's centre with pivot 0.5.
        final float x = controlWidth / 2;
        final float y = controlHeight / 2;

        progressNormal = new SpriteControl();
        ControlsBuilder.setBaseProperties(progressNormal, x, y, 0, 0.5f, 0.5f, controlWidth, controlHeight);
        progressNormal.setFocusable(false);
        progressNormal.setFitXY(false);
        progressNormal.setSprite(progressNormalSprite);
        // progressNormal is clipped by progress on its first side and progressSelected by 1 -
        // progress on its third side; at 0.3 these are 0.3 and 0.7.
        progressNormal.setClipping(progress, 0, 0, 0);
        addControl(progressNormal);

        progressSelected = new SpriteControl();
        ControlsBuilder.setBaseProperties(progressSelected, x, y, 0, 0.5f, 0.5f, controlWidth, controlHeight);
        progressSelected.setFocusable(false);
        progressSelected.setFitXY(false);
        progressSelected.setSprite(progressSelectedSprite);
        progressSelected.setClipping(0, 0, 1 - progress, 0);
        addControl(progressSelected);

        // The knob is square, taking progressBarHeight when it is positive and the control height
        // otherwise.
        float progressBarSize = (progressBarHeight > 0.0f) ? progressBarHeight : controlHeight;

        selector = new SpriteControl();
        // The knob sits at z -0.2 with sort index 1, and its alpha starts at 0 so it stays hidden
        // until focus.
        ControlsBuilder.setBaseProperties(selector, x, y, -0.2f, 0.5f, 0.5f, progressBarSize, progressBarSize);
        selector.setSize(progressBarSize, progressBarSize);
        selector.setSortIndex(1);
        selector.setFocusable(false);
        selector.setSprite(progressBarSprite);
        selector.setAlpha(0.0f);
        addControl(selector);

        updateSelectorSize();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        updateSelectorSize();
    }

    private void updateSelectorSize() {
        if (selector == null) {
            return;
        }
        float controlWidth;
        // This local copy hides the field, so a derived height is used here but never stored.
        float progressBarHeight = this.progressBarHeight;

        // The size is derived only when progressBarHeight is exactly 0. Width 4 with aspect ratio
        // 10 gives 4 / 10 * 2.2 = 0.88, capped at the control height.
        if ((progressNormal != null) && (this.progressBarHeight == 0.0f)) {
            Sprite sprite = progressNormal.getSprite();

            if (sprite != null) {
                double aspectRatio = sprite.getAspectRatio();

                controlWidth = getWidth();

                if ((aspectRatio > 0) && (controlWidth > 0)) {
                    progressBarHeight = Math.min(getHeight(), (float) (controlWidth / aspectRatio) * 2.2f);
                }
            }
        }

        if (progressBarHeight > 0.0f) {
            selector.setSize(progressBarHeight, progressBarHeight);
        }
    }

    @Override
    public void dismiss() {
        progressNormalSprite = null;
        progressSelectedSprite = null;
        progressBarSprite = null;

        super.dismiss();
    }

    public void setProgressBarSprite(Sprite sprite) {
        progressBarSprite = sprite;

        if (selector != null) {
            selector.setSprite(progressBarSprite);
            setSizeChanged(true);
        }
    }

    public void setProgressSprite(Sprite normal, Sprite active) {
        progressNormalSprite = normal;
        progressSelectedSprite = active;

        if (progressNormal != null) {
            progressNormal.setSprite(progressNormalSprite);
            setSizeChanged(true);
        }
        if (progressSelected != null) {
            progressSelected.setSprite(progressSelectedSprite);
            setSizeChanged(true);
        }
    }

    public void setProgress(long current, long max) {
        // 30 of 120 gives 0.25, a current above max gives 1, a negative current gives 0, and a max
        // of 0 gives 0.
        float newProgress = (float) Math.max(0, Math.min(1, ((max == 0) ? 0 : current / (double) max)));

        // The bars are reclipped only when the clamped value actually changes.
        if (newProgress != progress) {
            progress = newProgress;

            if (progressNormal != null) {
                progressNormal.setClipping(progress, 0, 0, 0);
            }

            if (progressSelected != null) {
                progressSelected.setClipping(0, 0, 1 - progress, 0);
            }
        }
    }

    /**
     * A height of 0 or less makes the knob as tall as the control, rather than using the
     * sprite-based size from updateSizeSelector.
     */
    public void setProgressBarHeight(float height) {
        progressBarHeight = height;

        float size = (progressBarHeight > 0) ? progressBarHeight : getHeight();

        if (selector != null) {
            selector.setSize(size, size);
        }
    }

    @Override
    public void focus() {
        super.focus();

        double pos = getPosition();
        // -1 means getPosition found no cursor on the control, so the knob is neither moved nor
        // shown.
        if (pos == -1) {
            return;
        }

        float value = (float) pos;
        // The position is a fraction of the width, so 0.25 on a control 4 wide puts the knob at x
        // 1.0.
        selector.setX(value * getWidth());
        selector.setTargetAlpha(1);
    }

    @Override
    public void unfocus() {
        selector.setTargetAlpha(0);

        super.unfocus();
    }

    public double getPosition() {
        Vector3d val = getCursor();
        // Returns the cursor's x unless its z is -1, in which case -1 is passed through as the "no
        // cursor" value.
        return (val.z != -1) ? val.x : -1;
    }
}
