/*
 * Lays out an array of key sprites as a centred grid and reports which key was clicked to an
 * OnKeyboardKeyClickListener. setItems and the size and spacing setters must be called before
 * init, which creates one SpriteControl per key and uses the key's array index as the control's
 * uid. click turns that uid back into the KeyItem. updateKey swaps a key's sprite at runtime, and
 * setEnabled gates clicks, focus and focus scaling.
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

public class KeyboardLayoutFragment extends FrameLayout implements OnControlClick {

    private KeyItem[] keys = null;

    private int columns = 0;

    private int rows = 0;

    private float itemWidth = 1.5f;

    private float itemHeight = 1.5f;

    private float spaceHorizontal = 0.5f;

    private float spaceVertical = 0.5f;

    private boolean enabled = true;

    private SpriteControl[] keyControls = null;

    public KeyboardLayoutFragment(@NonNull final BravebexContext context) {
        super(context);
    }

    public void setItemWidth(final float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(final float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setSpaceHorizontal(final float spaceHorizontal) {
        this.spaceHorizontal = spaceHorizontal;
    }

    public void setSpaceVertical(final float spaceVertical) {
        this.spaceVertical = spaceVertical;
    }

    /**
     * Does nothing before init. Every key whose name matches is updated, on both the KeyItem and
     * its control, and the running index keeps keyControls aligned with keys.
     */
    public void updateKey(final String keyName, final Sprite sprite) {
        if (keyControls != null) {
            int i = 0;

            for (final KeyItem key : keys) {
                if (keyName.equals(key.key)) {
                    final SpriteControl keyControl = keyControls[i];
                    key.sprite = sprite;
                    keyControl.setSprite(sprite);
                }
                i++;
            }
        }
    }

    /**
     * columns must be positive. rows is the ceiling of length / columns: 10 keys in 4 columns give
     * 2 + 1 = 3 rows, and 8 keys give exactly 2.
     */
    public void setItems(final KeyItem[] keys, final int columns) {
        this.keys = keys;
        this.columns = columns;
        this.rows = keys.length / columns + (keys.length % columns == 0 ? 0 : 1);
    }

    @Override
    public void init() {
        super.init();

        final float key_w = itemWidth;
        final float key_h = itemHeight;
        // Spacing from one key centre to the next is the key size plus the gap, and the grid is
        // centred on the origin. With defaults of 1.5 and 0.5 the pitch is 2.0, so 4 columns start
        // at -2 * 3 / 2 = -3 and sit at -3, -1, 1 and 3. With 3 rows the rows sit at -2, 0 and 2.
        final float mw = itemWidth + spaceHorizontal;
        final float mh = itemHeight + spaceVertical;
        final float mwstart = -mw * (columns - 1) / 2.0f;
        final float mhstart = -mh * (rows - 1) / 2.0f;
        float mx = mwstart;
        float my = mhstart;

        keyControls = new SpriteControl[keys.length];

        int keyIndex = 0;
        int x = 0;
        final OnControlFocus onFocusListener = new OnControlFocus() {

            @Override
            public void onControlFocused(Control control) {
                // Focused keys grow to 1.4 times their size only while enabled.
                control.setTargetScale(enabled ? 1.4f : 1.0f);
            }

            @Override
            public void onControlUnfocused(Control control) {
                control.setTargetScale(1.0f);
            }
        };

        for (final KeyItem item : keys) {
            final SpriteControl keyControl = new SpriteControl();
            keyControl.setOnFocusListener(onFocusListener);
            keyControl.setSprite(item.sprite);
            keyControl.setUid(keyIndex);
            keyControl.setOnClickListener(this);
            keyControl.setForcedFocus(true);
            keyControl.setFocusEventsMode(Control.FOCUS_EVENTS_MODE_ALL);
            keyControl.setPivot(0.5f, 0.5f);
            keyControl.setPosition(mx, my, 0.0f);
            keyControl.setSize(key_w, key_h);
            addControl(keyControl);
            keyControls[keyIndex] = keyControl;

            keyIndex ++;
            x ++;
            // After the last column, wrap to the first column of the next row.
            if (x >= columns) {
                my += mh;
                mx = mwstart;
                x = 0;
            } else {
                mx += mw;
            }
        }
    }

    @Override
    public void click(final Control control) {
        if (keyClickListener != null && enabled) {
            // The uid was set to the array index in init, so this maps the control back to its
            // KeyItem. Clicks are ignored while disabled.
            keyClickListener.onKeyClicked(keys[(int)control.getUid()]);
        }
    }

    private OnKeyboardKeyClickListener keyClickListener = null;

    public interface OnKeyboardKeyClickListener {
        void onKeyClicked(final KeyItem item);
    }

    public void setOnKeyClickListener(final OnKeyboardKeyClickListener listener) {
        // Makes the layout itself clickable once a listener is attached.
        setClickable(true);
        this.keyClickListener = listener;
    }

    /**
     * After init, this toggles clickability and focusability on every key. Before init, it only
     * stores the flag that click and the focus scale read.
     */
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (keyControls != null) {
                for (final SpriteControl key : keyControls) {
                    key.setClickable(enabled);
                    key.setFocusable(enabled);
                }
            }
        }
    }
}
