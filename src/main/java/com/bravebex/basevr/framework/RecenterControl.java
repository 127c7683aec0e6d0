/*
 * A button that recenters the view when clicked by calling SceneManager.onRecentered, shown only
 * while the user looks down. init gives it a parent provider that supplies the context and routes
 * animations to the scene manager, sets the button images and the click handler, and starts it
 * transparent. updateOrientation is meant to be called with each new orientation after init. It
 * turns the parent against the yaw and sets a target alpha only when the pitch crosses the
 * threshold. setEnabled(false) resets it to hidden.
 */
package com.bravebex.basevr.framework;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.framework.animation.Animation;

class RecenterControl extends ButtonWithLabelControl {
	
    private boolean enabled;
    private boolean wasActive;
    private BravebexContext bravebexContext;

    public RecenterControl(@NonNull final BravebexContext bravebexContext) {
    	this.bravebexContext = bravebexContext;
    }

    @Override
    public void init() {
        super.init();

        final SceneManager sceneManager = bravebexContext.getSceneManager();

        final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();

        // Only the context and animations are supplied here; every other chained operation falls
        // back to the root behaviour of ParentProvider, such as addControl doing nothing.
        this.setParent(new ParentProvider() {
            @Override
            public BravebexContext     getBravebexContext()	{ return RecenterControl.this.bravebexContext; }
            @Override
            public Animation startAnimation(final Animation animation, final Entity entity, final String animationGroup, final Interpolator interpolator) {
                return sceneManager.startAnimation(animation, entity, animationGroup, interpolator);
            }
        });

        setImageBitmap(
            BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.recenter_btn_normal),
            BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.recenter_btn_pressed)
        );
        setOnClickListener(control -> recenter(sceneManager, control));

        enabled = true;
        // Starts inactive so that the first downward look triggers the fade-in.
        wasActive = false;

        setAlpha(0);
    }

	private static void recenter(final SceneManager sceneManager, final Control control) {
        sceneManager.onRecentered();
	}

	public void updateOrientation(float [] euler) {
		// Counter-rotate around Y and fade in while the pitch is below -0.6.
       parent.setPreRotateY(-(double) euler[1]);
       // Example: euler[0] of -0.8 is active; if the previous call was inactive, the target alpha
       // becomes 1, and later calls at -0.8 set nothing more.
       final Boolean active = euler[0] < -0.6f;
       if (!wasActive && active) {
           setTargetAlpha(1);
       }
       // Crossing back above -0.6 fades the button out once.
       if (wasActive && !active) {
           setTargetAlpha(0);
       }
       wasActive = active;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
        	// Clearing wasActive means a later active reading fades the button in again rather
        	// than being taken as already shown.
        	wasActive = false;
            setAlpha(0);
        }
    }
}
