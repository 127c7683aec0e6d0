/*
 * Places keyboard keys as sprites along an arc of a circle of the given radius, one arc per row,
 * with rows stacked along y. setItems must come before init, which sizes the control array and
 * positions from the items, column and row counts; the size and radius setters only matter if
 * called before init. Each control's uid is its index in the items array, so the fragment's own
 * click handler maps a click back to its KeyItem and forwards it to the key listener while
 * enabled.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.framework.BravebexContext;

public class KeyboardCurvedLayoutFragment extends FrameLayout implements OnControlClick {

    private KeyItem[] items = null;

    private int columns = 0;
    private int rows = 0;
    private float itemWidth = 1.5f;
    private float itemHeight = 1.5f;
    private float spaceHorizontal = 0.5f;
    private float spaceVertical = 0.5f;
    private float radius = 15f;
    private boolean enabled = true;

    private SpriteControl controls[] = null;
    private OnKeyboardKeyClickListener keyClickListener = null;

    public KeyboardCurvedLayoutFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setSpaceHorizontal(float spaceHorizontal) {
        this.spaceHorizontal = spaceHorizontal;
    }

    public void setSpaceVertical(float spaceVertical) {
        this.spaceVertical = spaceVertical;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Size comes from the flat grid, not the arc: 3 rows of 1.5 + 0.5 give height 6.
     */
    @Override
    public float getHeight() {
        return (itemHeight + spaceVertical) * rows;
    }

    @Override
    public float getWidth() {
        return (itemWidth + spaceHorizontal) * columns;
    }

    /**
     * Scans every item and replaces the sprite on the item and its control for each match; before
     * init there are no controls and nothing changes.
     */
    public void updateKey(String key, Sprite newSprite){
        if (controls != null){
            int i = 0;
            for (KeyItem item : items){
                if (key.equals(item.key)){
                    SpriteControl control = controls[i];
                    item.sprite = newSprite;
                    control.setSprite(newSprite);
                }
                i++;
            }
        }
    }

    public void setItems(KeyItem[] items, int columns) {
        this.items = items;
        this.columns = columns;
        // Ceiling division: 10 items in 4 columns give 2 + 1 = 3 rows.
        rows = items.length / columns + (items.length % columns == 0 ? 0 : 1);
    }

    public KeyItem getKey(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    /**
     * Only existing controls are updated; the focus listener and click also check enabled, so
     * focus enlargement and key events stop too.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (controls != null){
                for (SpriteControl control : controls){
                    control.setClickable(enabled);
                    control.setFocusable(enabled);
                }
            }
        }
    }

    public void setOnKeyClickListener(OnKeyboardKeyClickListener listener) {
        clickable = true;
        keyClickListener = listener;
    }

    @Override
    public void init() {
        super.init();

        // Just under the diameter, so clamped widths keep the acos argument in computeAngle above
        // -1.
        float r = radius * 2 - 1E-3f;

        float itemWidth = Math.min(r, this.itemWidth);
        float itemHeight = Math.min(r, this.itemHeight);

        float wi = Math.min(r, this.itemWidth + this.spaceHorizontal);
        float hi = Math.min(r, this.itemHeight + this.spaceVertical);

        // Angle subtended by a chord of length wi; with radius 15 and wi 2 that is acos(1 -
        // 4/450), about 0.133 radians.
        double angleStep = computeAngle(wi);

        // Centres each row on angle 0: for 5 columns the first key sits at -2 steps.
        double angle = -angleStep * ((double) columns - 1) / 2.0;

        // First row y; with 3 rows and hi 2 it is -2 + 1 = -1, so rows land at -1, 1 and 3.
        float y = -hi * ((float) rows - 1) / 2.0f + hi / 2.0f;

        controls = new SpriteControl[items.length];

        OnControlFocus focusListener = new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                control.setTargetScale(enabled ? 1.6f : 1);
            }

            @Override
            public void onControlUnfocused(Control control) {
                control.setTargetScale(1);
            }
        };

        int index = 0;
        int column = 0;
        for (KeyItem item : items) {
            // Angle 0 lands at the origin and other keys bend back toward negative z, each turned
            // by its angle around y.
            float x = (float) (Math.sin(angle) * radius);
            float z = -radius + (float) (Math.cos(angle) * radius);

            SpriteControl btn = new SpriteControl();

            btn.setOnFocusListener(focusListener);

            btn.setSprite(item.sprite);
            // Index into items, read back by click through getKey.
            btn.setUid(index);
            btn.setOnClickListener(this);

            btn.setPivot(0.5f, 0.5f);
            btn.setPosition(x, y, z);
            btn.setSize(itemWidth, itemHeight);
            btn.setPostRotateY(angle);

            // On the last column, the angle restarts at the row's left end and y moves down one
            // row.
            column++;
            if (column >= columns) {
                column = 0;
                angle = -angleStep * ((double) columns - 1) / 2.0;
                y += hi;
            } else{
                angle += angleStep;
            }

            addControl(btn);
            controls[index] = btn;
            index++;
        }
    }

    @Override
    public void click(Control sender) {
        if (keyClickListener != null && enabled) {
            keyClickListener.onKeyClicked(getKey((int) sender.getUid()));
        }
    }

    /**
     * Law of cosines: chord w = 2R sin(θ/2) rearranged as θ = acos(1 - w² / 2R²).
     */
    private double computeAngle(float width) {
        return Math.acos(1 - Math.pow(width, 2) / (2 * Math.pow(radius, 2)));
    }

    public interface OnKeyboardKeyClickListener {
        public void onKeyClicked(KeyItem key);
    }

}
