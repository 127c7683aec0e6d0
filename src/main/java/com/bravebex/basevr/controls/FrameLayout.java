/*
 * Groups child controls in a ControlsGroup, which stores, draws and updates them, while this
 * layout adds gaze focus routing and a start/stop lifecycle. Children that are themselves
 * FrameLayouts are also kept in childLayouts so that onStart and onStop reach them. A layout added
 * or removed while its parent runs is started or stopped on the spot. Each hit test walks the
 * children from the top down and keeps the first hit as focusedControl. getFocus, click,
 * isClickable and isAutoClickAvailable all defer to that child.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FreezableArrayList;

import de.greenrobot.event.EventBus;

public class FrameLayout extends Control {
    private ControlsGroup controlsGroup;
    private Control focusedControl = null;
    /**
     * Holds only the children that are FrameLayouts, alongside the full list in controlsGroup.
     * Every change to it and every walk over it is wrapped in freeze and unfreeze.
     */
    private final FreezableArrayList<FrameLayout> childLayouts = new FreezableArrayList<>();
    private boolean started = false;
    private boolean clickableBackground = false;

    public FrameLayout(@NonNull BravebexContext bravebexContext) {
        super();
        controlsGroup = new ControlsGroup(bravebexContext);
        controlsGroup.setProxy(this);
        // The group takes its visibility from this layout, so hiding the layout hides its
        // children.
        controlsGroup.setProvider(new ParentProvider() {
            @Override
            public boolean isVisible() {
                return FrameLayout.this.isVisible();
            }
        });
        // Being clickable here is necessary but not enough: isClickable also needs a clickable
        // background or a clickable focused child.
        setClickable(true);
        setFocusable(true);
    }

    public ResourcesManager getResourcesManager() {
        return controlsGroup.getResourcesManager();
    }

    public SceneManager getSceneManager() {
        return controlsGroup.getSceneManager();
    }

    public BravebexContext getBravebexContext() {
        return controlsGroup.getBravebexContext();
    }

    public EventBus getEventBus() {
        return controlsGroup.getEventBus();
    }

    @Override
    public void onDraw(@NonNull GlEngine glEngine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        // The base draw runs even when the layout is hidden; only the children are skipped.
        super.onDraw(glEngine, view, headView, perspective, eye);
        if (!isVisible()) {
            return;
        }

        calcModelViewProjection(view, perspective, eye);
        // An invisible result for this eye skips every child.
        if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
            return;
        }
        drawChildren(glEngine, view, headView, perspective, eye);
    }

    protected void drawChildren(GlEngine glEngine, float[] view, float[] headView, float[] perspective, int eye) {
        controlsGroup.onDraw(glEngine, view, headView, perspective, eye);
    }

    @Override
    public void onUpdate(long tick) {
        super.onUpdate(tick);
        controlsGroup.onUpdate(tick);
    }

    public void addControl(Control control) {
        controlsGroup.addControl(control);
        if(control instanceof FrameLayout){
            FrameLayout childLayout = (FrameLayout) control;
            childLayouts.freeze();
            childLayouts.add(childLayout);
            childLayouts.unfreeze();
            // A layout added to a running parent starts at once, keeping its state in step with
            // the parent.
            if(started) {
                childLayout.onStart();
            }
        }
    }

    public void removeControl(Control control) {
        controlsGroup.removeControl(control);
        if(control instanceof FrameLayout){
            FrameLayout childLayout = (FrameLayout) control;
            childLayouts.freeze();
            childLayouts.remove(childLayout);
            childLayouts.unfreeze();
            // Removing a child from a running parent stops it, so no detached child stays started.
            if(started) {
                childLayout.onStop();
            }
        }
    }

    public Control getControl(int index) {
        return controlsGroup.getControl(index);
    }

    public void removeAllControls() {
        controlsGroup.removeAllControls();
        // Children are stopped before the list is cleared, because after clearing they can no
        // longer be reached.
        if(started) {
            setChildrenStarted(false);
        }
        childLayouts.freeze();
        childLayouts.clear();
        childLayouts.unfreeze();
    }

    public void sortControls() {
        controlsGroup.sortControls();
    }

    @Override
    public boolean isLookingAtObject(float[] model, @NonNull Ray ray) {
        // Cleared on every test, including the early false return, so a child never keeps focus
        // once the ray moves away.
        focusedControl = null;

        if (!isFocusable() || !isVisible() || model == null) {
            return false;
        }

        boolean result = false;
        final int control_count = getChildrenCount();

        // topmost children first
        for (int i = 0; i < control_count; i++) {
            // Walks from the last index down; with three children it tests 2, then 1, then 0.
            Control control = getControl(control_count - i - 1);
            if (control.isLookingAtObject(model, ray)) {
                // Only the topmost hit becomes focusedControl, but every hit child is focused.
                // FOCUS_EVENTS_MODE_ALL resends focus and unfocus on every test.
                if(focusedControl == null) {
                    // For a nested layout, getFocus yields its own hit child, or the layout
                    // itself.
                    focusedControl = control.getFocus();
                }
                if(!control.isFocused() || control.getFocusEventsMode() == FOCUS_EVENTS_MODE_ALL) {
                    control.focus();
                }
            } else if (control.isFocused() || control.getFocusEventsMode() == FOCUS_EVENTS_MODE_ALL) {
                control.unfocus();
            }
        }
        // The layout's own hit test runs only when no child was hit.
        if(focusedControl != null || super.isLookingAtObject(model, ray)) {
            result = true;
        }
        return result;
    }

    @Override
    public void unfocus() {
        super.unfocus();
        int controlCount = getChildrenCount();
        Control control;
        for (int i = 0; i < controlCount; i++) {
            control = getControl(i);
            // Only children that are already focused get an unfocus call.
            if (control.isFocused()) {
                control.unfocus();
            }
        }
    }

    public void onStart() {
        started = true;
        setChildrenStarted(true);

    }

    public void onStop() {
        started = false;
        setChildrenStarted(false);
    }

    private void setChildrenStarted(boolean started) {
        if(childLayouts.size() > 0) {
            childLayouts.freeze();
            int count = childLayouts.size();
            for (int i = 0; i < count; i++) {
                if(started) {
                    childLayouts.get(i).onStart();
                } else {
                    childLayouts.get(i).onStop();
                }
            }
            childLayouts.unfreeze();
        }
    }

    @Override
    public Control getFocus(){
        // With no hit child, the layout itself is the focus target.
        return focusedControl == null? this : focusedControl;
    }

    @Override
    public boolean isAutoClickAvailable(){
        // Example: with no clickable background and no focused child this returns false, even when
        // the base allows auto click.
        return super.isAutoClickAvailable() &&
                (isClickableBackground() ||
                        (focusedControl != null && focusedControl.isAutoClickAvailable())
                );
    }

    @Override
    public boolean isClickable() {
        return super.isClickable() &&
                (isClickableBackground() ||
                        (focusedControl != null && focusedControl.isClickable())
                );
    }

    public int getChildrenCount() {
        return controlsGroup.getChildrenCount();
    }

    public boolean contains(Control control){
        return controlsGroup.contains(control);
    }

    @Override
    public void click() {
        // The click goes to the focused child when it is clickable; otherwise the layout's own
        // click handling runs.
        if(focusedControl != null && focusedControl.isClickable()) {
            focusedControl.click();
        } else {
            super.click();
        }
    }

    @Override
    public void dismiss(){
        // Children are removed first, which stops nested layouts if the layout is running, and
        // only then does the base dismiss run.
        removeAllControls();
        super.dismiss();
    }

    public ParentProvider getControlsGroupParent() {
        return controlsGroup.getParentProvider();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isClickableBackground() {
        // Setting a click listener alone makes the background count as clickable.
        return clickableBackground || clickListener != null;
    }

    public void setClickableBackground(boolean clickableBackground) {
        this.clickableBackground = clickableBackground;
    }

}
