/*
 * Static factory methods that build framework controls: each creates a control, applies position,
 * pivot and size through setBaseProperties or the matching setters, then sets the type-specific
 * values and returns the control. The simple-button variants build a ViewControl whose layout is
 * bound only when it inflates, through bindButtonView. Its focus listener toggles a pressed look
 * before passing focus changes on to the caller. getColorComponent unpacks a packed int color into
 * 0..1 floats for controls that take float channels. No state is kept between calls.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;

public class ControlsBuilder {
    /**
     * Sets position, pivot and size on any Entity in that order and returns the same instance so
     * calls can be chained; pivot and size are two-dimensional here.
     */
    public static Entity setBaseProperties(@NonNull Entity entity, float x, float y, float z, float pivotX, float pivotY, float width, float height) {
        entity.setPosition(x, y, z);
        entity.setPivot(pivotX, pivotY);
        entity.setSize(width, height);
        return entity;
    }

    /**
     * Three-dimensional form that also sets the z pivot and the depth; otherwise it works like the
     * eight-argument overload.
     */
    public static Entity setBaseProperties(@NonNull Entity entity, float x, float y, float z, float pivotX, float pivotY, float pivotZ, float width, float height, float depth) {
        entity.setPosition(x, y, z);
        entity.setPivot(pivotX, pivotY, pivotZ);
        entity.setSize(width, height, depth);
        return entity;
    }

    public static RectangleControl createRectangle(float x, float y, float z, float width, float height, float pivotX, float pivotY, int color, boolean useAutoClick) {
        // Shorthand with sortIndex 0 and no click or focus listener.
        return createRectangle(x, y, z, width, height, pivotX, pivotY, color, 0, useAutoClick, null, null);
    }

    public static RectangleControl createRectangle(float x, float y, float z, float width, float height, float pivotX, float pivotY, int color, int sortIndex, boolean useAutoClick, OnControlClick onControlClick, OnControlFocus onControlFocus) {
        final RectangleControl rectangleControl = new RectangleControl();
        setBaseProperties(rectangleControl, x, y, z, width, height, pivotX, pivotY);
        // The int is read as packed ARGB: byte 2 is red, byte 1 green, byte 0 blue and byte 3
        // alpha, each scaled to 0..1, so 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha about
        // 0.502.
        rectangleControl.setColor(getColorComponent(color, 2), getColorComponent(color, 1), getColorComponent(color, 0));
        rectangleControl.setAlpha(getColorComponent(color, 3));

        rectangleControl.setAutoClick(useAutoClick);
        rectangleControl.setSortIndex(sortIndex);
        rectangleControl.setOnClickListener(onControlClick);
        rectangleControl.setOnFocusListener(onControlFocus);

        return rectangleControl;
    }

    public static ButtonControl createButton(float x, float y, float z, float width, float height, float pivotX, float pivotY, Sprite normal, Sprite active, int uid, OnControlClick onControlClick) {
        ButtonControl button = new ButtonControl();
        setBaseProperties(button, x, y, z, width, height, pivotX, pivotY);

        button.setUid(uid);
        // The sprite setters are called only for non-null sprites, so a null argument leaves that
        // slot as the new ButtonControl has it.
        if (normal != null) {
            button.setNormalSprite(normal);
        }
        if (active != null) {
            button.setActiveSprite(active);
        }
        button.setOnClickListener(onControlClick);
        return button;
    }

    public static TextboxControl createTextboxControl(float x, float y, float z, float width, float height, float pivotX, float pivotY, int textColor, int sortIndex, String text) {
        TextboxControl textboxControl = new TextboxControl();
        setBaseProperties(textboxControl, x, y, z, width, height, pivotX, pivotY);

        textboxControl.setTextColor(textColor);
        textboxControl.setSortIndex(sortIndex);
        textboxControl.setText(text);
        return textboxControl;
    }

    public static ImageControl createImageControl(float x, float y, float z, float width, float height, float pivotX, float pivotY, int sortIndex, @Nullable SharedTexture sharedTexture) {
        ImageControl imageControl = new ImageControl();
        setBaseProperties(imageControl, x, y, z, width, height, pivotX, pivotY);

        imageControl.setSortIndex(sortIndex);
        // Same rule as for the button sprites: with a null texture the image control is returned
        // without one being set.
        if (sharedTexture != null) {
            imageControl.setSharedTexture(sharedTexture);
        }
        return imageControl;
    }

    /**
     * Passes 0 for textColor and backgroundDrawable, so the layout's own text color is kept and
     * backgroundColor, unless 0, fills the background.
     */
    public static ViewControl createSimpleButton(@NonNull BravebexContext context, float x, float y, float z, float pivotX, float pivotY, float width, float height, float textSize, int backgroundColor, String text, int uid, OnControlClick onControlClick) {
        return createSimpleButton(context, x, y, z, pivotX, pivotY, width, height, textSize, backgroundColor, 0, text, 0, uid, onControlClick, null);
    }

    /**
     * Same as the shorter overload, but it passes onControlFocus on after the pressed-state
     * handling.
     */
    public static ViewControl createSimpleButton(@NonNull BravebexContext context, float x, float y, float z, float pivotX, float pivotY, float width, float height, float textSize, int backgroundColor, String text, int uid, OnControlClick onControlClick, OnControlFocus onControlFocus) {
        return createSimpleButton(context, x, y, z, pivotX, pivotY, width, height, textSize, backgroundColor, 0, text, 0, uid, onControlClick, onControlFocus);
    }

    public static ViewControl createSimpleButton(@NonNull BravebexContext context, float x, float y, float z, float pivotX, float pivotY, float width, float height, float textSize, int backgroundColor, int textColor, String text, @DrawableRes int backgroundDrawable, int uid, OnControlClick onControlClick, OnControlFocus onControlFocus) {
        ViewControl viewControl = new ViewControl(context);
        viewControl.setPivot(pivotX, pivotY);
        viewControl.setFixedSize(width, height);
        viewControl.setPosition(x, y, z);
        viewControl.setUid(uid);
        // The simple_button layout must hold a TextView with id title, because bindButtonView
        // looks it up and uses it without a null check.
        viewControl.setLayoutId(R.layout.simple_button);

        // Binding runs when the layout inflates, not here, so the captured colors, text and size
        // are applied to whichever view is inflated.
        viewControl.setOnInflateListener(view -> bindButtonView(backgroundColor, backgroundDrawable, text, textColor, textSize, viewControl, view));
        viewControl.setOnClickListener(onControlClick);

        viewControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                // Only a real change of focus flips the pressed flag and reaches the caller's
                // listener, so a second focus call without an unfocus in between is ignored.
                if (!viewControl.isPressed()) {
                    viewControl.setPressed(true);
                    viewControl.invalidateView();
                    if (onControlFocus != null) {
                        onControlFocus.onControlFocused(control);
                    }
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                // Mirror of the focus case: an unfocus while not pressed changes nothing and is
                // not passed on.
                if (viewControl.isPressed()) {
                    viewControl.setPressed(false);
                    viewControl.invalidateView();
                    if (onControlFocus != null) {
                        onControlFocus.onControlUnfocused(control);
                    }
                }
            }
        });

        viewControl.invalidateView();

        return viewControl;
    }

    /**
     * A value of 0 means "keep the layout default" for backgroundColor, backgroundDrawable,
     * textColor and textSize; a drawable wins over a color. As a result, fully transparent black
     * (0) can't be requested as a text or background color.
     */
    private static void bindButtonView(int backgroundColor, @DrawableRes int backgroundDrawable, String text, int textColor, float textSize, ViewControl viewControl, View view) {
        if (backgroundDrawable != 0) {
            view.setBackgroundResource(backgroundDrawable);
        } else if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor);
        }

        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(text);

        if (textColor != 0) {
            titleTextView.setTextColor(textColor);
        }

        if (textSize != 0) {
            // COMPLEX_UNIT_PX makes textSize a pixel value, not scaled sp.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Invalidates once more after binding, as the focus handlers do after changing the pressed
        // state.
        viewControl.invalidateView();
    }

    /**
     * Shifts the wanted byte to the bottom and masks it so the int's sign does not leak in: index
     * 3 of 0xFF000000 is 255 and gives 1.0. Index 0 is the lowest byte.
     */
    public static float getColorComponent(int color, int index) {
        return ((color >> (8 * index)) & 0xFF) / 255.0f;
    }
}
