/*
 * Adds a menu of action buttons to a scene. The menu is built in onCreate from the list that
 * getActions returns, and it hangs off a parent provider that rebuilds its matrix whenever the
 * scene provider's matrix changes. fixRotate recomputes actionsVisible from the first rotation
 * element. Drawing, updating, focus and click routing all skip the menu while a dialogue is
 * current. A button click maps the button's uid back to an index in actionItems and passes that
 * item's id to onActionClicked. Subclasses override onActionClicked together with getActions.
 * onCreate must run before onDraw, onClick, getFocusedItem or updateActions, because those calls
 * dereference actionsMenu.
 */
package com.bravebex.basevr.framework;

import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.menus.ActionsMenuControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.VrConstants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ActionsScene -- Scene with action menu.
 */
public class ActionsScene extends Scene {
    /**
     * Only onClick reads this flag in this class. onDraw and getFocusedItem ignore it, so the menu
     * is still drawn and focused while this is false.
     */
    protected boolean actionsVisible = false;
    protected boolean actionsEnabled = true;
    private ActionsMenuControl<ButtonWithLabelControl> actionsMenu = null;
    private ArrayList<ActionItem> actionItems = new ArrayList<>();
    private ParentProvider parentProvider;
    /**
     * Compared against rotate[0] in fixRotate. The menu counts as visible only when that value is
     * strictly below this threshold.
     */
    private float menuVisibilityThreshold = -0.6f;
    /**
     * One listener instance is shared by every button that bindButton binds.
     */
    private OnControlClick actionClickListener = control -> handleActionClick(control);

    public ActionsScene(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    private void handleActionClick(final Control control) {
        // bindButton stores each button's list position as its uid. For example, the second button
        // has uid 1, so this reports actionItems.get(1).getId().
        onActionClicked(actionItems.get((int) control.getUid()).getId());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The provider reads the scene provider's matrix only as a change trigger. It builds its
        // own matrix from its getters, and getX, getY and getZ are fixed at 0.
        parentProvider = new ParentProvider() {

            // Cached hash of the proxy matrix from the last rebuild. While it matches, the
            // previous matrix array is returned unchanged.
            private long lastHash = 0;

            @Override
            public float[] getMatrix() {
                final Entity proxy = getProxy();
                if (proxy == null) {
                    // Without a proxy, the base provider's matrix is used instead.
                    return super.getMatrix();
                }

                // rebuild the matrix only when the proxy matrix has changed
                final long newHash = Arrays.hashCode(proxy.getMatrix());
                if (lastHash != newHash) {
                    lastHash = newHash;
                    // Each Matrix call multiplies onto the current matrix, so vertices receive
                    // these steps in reverse order: pivot shift first, then scale, post-rotations,
                    // translation and pre-rotations.
                    Matrix.setIdentityM(matrix, 0);
                    final float preRotateY = getPreRotateY();
                    if (preRotateY != 0) {
                        Matrix.rotateM(matrix, 0, preRotateY, 0, 1f, 0);
                    }
                    final float preRotateX = getPreRotateX();
                    if (preRotateX != 0) {
                        Matrix.rotateM(matrix, 0, preRotateX, 1f, 0, 0);
                    }
                    final float preRotateZ = getPreRotateZ();
                    if (preRotateZ != 0) {
                        Matrix.rotateM(matrix, 0, preRotateZ, 0, 0, 1f);
                    }
                    Matrix.translateM(matrix, 0, getX(), getY(), getZ());
                    final float postRotateY = getPostRotateY();
                    if (postRotateY != 0) {
                        Matrix.rotateM(matrix, 0, postRotateY, 0, 1f, 0);
                    }
                    final float postRotateX = getPostRotateX();
                    if (postRotateX != 0) {
                        Matrix.rotateM(matrix, 0, postRotateX, 1f, 0, 0);
                    }
                    final float postRotateZ = getPostRotateZ();
                    if (postRotateZ != 0) {
                        Matrix.rotateM(matrix, 0, postRotateZ, 0, 0, 1f);
                    }
                    final float scale = getScale();
                    // A scale of 0 is skipped rather than applied, so the matrix never collapses
                    // to a point.
                    if (scale != 0) {
                        Matrix.scaleM(matrix, 0, scale, scale, scale);
                    }
                    // Shifts by the pivot fraction of the size so the pivot lands at the origin.
                    // For example, width 10 with pivotX 0.5 moves by -5 on X.
                    Matrix.translateM(matrix, 0, -getWidth() * getPivotX(), -getHeight() * getPivotY(), 0);
                }
                // The same matrix field is returned on every call, rebuilt in place only when the
                // hash changes.
                return matrix;
            }

            @Override
            public float getX() {
                return 0;
            }

            @Override
            public float getY() {
                return 0;
            }

            @Override
            public float getZ() {
                return 0;
            }
        };
        // provider is the scene's own provider, inherited from Scene. Its matrix drives the
        // rebuilds above.
        parentProvider.setProxy(provider);
        actionsMenu = new ActionsMenuControl<>(getBravebexContext());
        actionsMenu.setPivot(.5f, .5f);
        actionsMenu.setCellSize(4f, 3.5f);
        // Tilts the whole menu by -35 degrees about the X axis before it is translated to the
        // default scene depth.
        actionsMenu.setPreRotateX(-35);
        actionsMenu.setPosition(0, 0, VrConstants.DEFAULT_SCENE_Z);
        actionsMenu.setParent(parentProvider);
        actionsMenu.setVisibilityChecking(false);
        // The adapter takes its count from actionItems and creates buttons through createButton.
        // bindControl fills a created button from the item at a given position.
        actionsMenu.setAdapter(new ActionsMenuControl.ActionsMenuAdapter() {
            @Override
            public void bindControl(final Control control, final int position) {
                bindButton((ButtonWithLabelControl) control, position);
            }

            @Override
            public Control createControl(final float width, final float height) {
                return createButton(width, height);
            }

            @Override
            public void removeControl(final Control control) {
                recycleButton((ButtonWithLabelControl) control);
            }

            public void recycleButton(final ButtonWithLabelControl item) {
            }

            @Override
            public int getCount() {
                return actionItems.size();
            }

            public ButtonWithLabelControl createButton(final float width, final float height) {
                final ButtonWithLabelControl button = new ButtonWithLabelControl();
                button.setPivot(.5f, .5f);
                button.setSize(width, height);
                button.setImageSize(2.5f, 2.5f);
                button.setTextPadding(.4f);
                button.setTextSize(4, .6f);

                return button;
            }

            public void bindButton(final ButtonWithLabelControl button, final int position) {
                ActionItem item = actionItems.get(position);
                // handleActionClick reads this uid back as the index into actionItems.
                button.setUid(position);
                button.setVisible(true);
                // Both icon resources are decoded again on every bind.
                button.setImageBitmap(
                        BitmapFactory.decodeResource(getResources(), item.getNormalIcon()),
                        BitmapFactory.decodeResource(getResources(), item.getPressedIcon())
                );
                button.setOnClickListener(actionClickListener);
                button.setAlpha(1);
                button.setText(item.getTitle());
            }

        });
        // Loads the first item list. It must follow the creation of actionsMenu, because
        // updateActions invalidates the menu.
        updateActions();
    }

    @Override
    public boolean onClick(@Nullable final Control currentControl) {
        // The click is consumed only if no dialogue is showing, the menu is enabled, visible and
        // clickable, and it contains the current control. Otherwise the base scene handles the
        // click.
        if (!hasCurrentDialogue() && actionsEnabled && actionsVisible && actionsMenu.isClickable()) {
            if(actionsMenu.contains(currentControl)) {
                actionsMenu.click();
                return true;
            }
        }
        return super.onClick(currentControl);
    }

    @Override
    public void onDraw(@NonNull final GlEngine engine,
                       @NonNull final float[] view,
                       @NonNull final float[] headView,
                       @NonNull final float[] perspective,
                       final int eye) {
        super.onDraw(engine, view, headView, perspective, eye);
        // The menu is drawn whether or not actionsVisible is set; only the dialogue, started and
        // enabled checks apply here.
        if(!hasCurrentDialogue() && isStarted() && actionsEnabled) {
            actionsMenu.onDraw(engine, view, headView, perspective, eye);
        }
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);
        // The null check covers the time after onDestroy, which clears actionsMenu.
        if(!hasCurrentDialogue() && actionsMenu != null) {
            actionsMenu.onUpdate(deltaTime);
        }
    }

    public void updateActionMenuZPosition() {
        // Restores the depth that onCreate gave the menu.
        actionsMenu.setZ(VrConstants.DEFAULT_SCENE_Z);
    }

    @Override
    protected Control getFocusedItem(@NonNull final Ray cursorRay) {
        // The base focus lookup always runs first, so the scene's own focus handling happens even
        // when the menu takes over the result.
        final Control controlInFocus = super.getFocusedItem(cursorRay);
        if(!hasCurrentDialogue() && isStarted() && actionsEnabled) {
            // While the cursor ray hits the menu, the menu's focused child is returned in place of
            // the base result. focus() is sent only on entry, or on every call when the focus
            // events mode is ALL.
            if (actionsMenu.isLookingAtObject(getViewCache(), cursorRay)) {
                final Control actionInFocus = actionsMenu.getFocus();
                if (!actionsMenu.isFocused() || actionsMenu.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                    actionsMenu.focus();
                }

                return actionInFocus;
            } else if (actionsMenu.isFocused() || actionsMenu.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                actionsMenu.unfocus();
            }
        }
        return controlInFocus;
    }

    @Override
    public void onDestroy() {
        // Dismisses the menu and drops it before the base teardown. onUpdate then sees null and
        // stops updating it.
        actionsMenu.dismiss();
        actionsMenu = null;
        super.onDestroy();
    }

    @Override
    protected void fixRotate(final float[] rotate) {
        super.fixRotate(rotate);

        // Recomputed on every call, so this overwrites any value passed to setActionsVisible. A
        // current dialogue forces the flag to false.
        actionsVisible = !hasCurrentDialogue() && rotate[0] < menuVisibilityThreshold;
    }

    protected void updateActions() {
        // Replaces the whole list, then invalidates the menu so its adapter count and bindings
        // read the new items.
        actionItems = getActions();
        actionsMenu.notifyDataSetInvalidated();
    }

    /**
     * Returns an empty list by default, so the menu has no buttons until a subclass supplies
     * items.
     */
    protected ArrayList<ActionItem> getActions() {
        return new ArrayList<>();
    }

    public void onActionClicked(final int action) {

    }

    public boolean isActionsVisible() {
        return actionsVisible;
    }

    public void setActionsVisible(final boolean actionsVisible) {
        this.actionsVisible = actionsVisible;
    }

    public boolean isActionsEnabled() {
        return actionsEnabled;
    }

    public void setActionsEnabled(final boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
    }

    /**
     * Holds one menu entry. id is what onActionClicked receives, the two drawable ids are decoded
     * in bindButton, and title stays null when the three-argument constructor is used.
     */
    public static class ActionItem {
        private int id;
        @DrawableRes
        private int normalIcon;
        @DrawableRes
        private int pressedIcon;
        private String title = null;

        public ActionItem(final int id,
                          @DrawableRes
                          final int normalIcon,
                          @DrawableRes
                          final int pressedIcon) {
            this.id = id;
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
        }

        public ActionItem(final int id,
                          @DrawableRes
                          final int normalIcon,
                          @DrawableRes
                          final int pressedIcon,
                          final String title) {
            this.id = id;
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public int getPressedIcon() {
            return pressedIcon;
        }

        public String getTitle() {
            return title;
        }
    }
}
