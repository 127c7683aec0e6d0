/*
 * Holds an ordered list of child Controls and acts as their parent through the provider object.
 * The provider forwards adding, removing and animation calls to this group and reports the group's
 * Euler angles. Each frame, onUpdate advances the lazily created Animator and then updates each
 * child. onDraw records the view matrix and draws the children in list order. Iteration over the
 * list is bracketed by freeze and unfreeze calls on the FreezableArrayList.
 */
package com.bravebex.basevr.controls;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.animation.Interpolator;

import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;

import de.greenrobot.event.EventBus;

import java.util.Comparator;

public class ControlsGroup extends Entity {
	/**
	 * 2π in float precision.
	 */
	protected static float PI2 = 6.2831855f;
	
    /**
     * The view matrix from the latest onDraw call; null before the first draw.
     */
    private float[] viewCache = null;
    /**
     * While null, the provider reports 0 for all three Euler angles.
     */
    private float[] euler = null;
    /**
     * Created by the first startAnimation call and discarded by clearAnimations. getAnimation
     * returns null while it is absent.
     */
    private Animator animator = null;
	private final FreezableArrayList<Control> controls = new FreezableArrayList<>();
	/**
	 * Sorted list order: comparable controls first, ordered by ascending sortIndex, then by
	 * descending Z; non-comparable controls last.
	 */
	private Comparator<Control> comparator = (first, second) -> compareControls(first, second);
	/**
	 * Given to each child as its parent. Methods not overridden here, such as the getAlpha and
	 * getMatrix that children call, come from ParentProvider, which the constructor points at this
	 * group via setProxy.
	 */
	protected ParentProvider provider = new ParentProvider() {
		@Override
		public float getEulerX() {
			return euler == null ? 0 : euler[0];
		}

		@Override
		public float getEulerY() {
			return euler == null ? 0 : euler[1];
		}

		@Override
		public float getEulerZ() {
			return euler == null ? 0 : euler[2];
		}

		@Override
		public void addControl(Control control) {
			ControlsGroup.this.addControl(control);

		}

		@Override
		public void removeControl(Control control) {
			ControlsGroup.this.removeControl(control);
		}

		@NonNull
		@Override
		public BravebexContext getBravebexContext() {
			return bravebexContext;
		}

		@Override
		public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
			return ControlsGroup.this.startAnimation(animation, entity, name, interpolator);
		}

		@Override
		public void stopAnimation(String name) {
			ControlsGroup.this.stopAnimation(name);
		}

		@Override
		public Animator.AnimationItem getAnimation(String name) {
			return ControlsGroup.this.getAnimation(name);
		}
	};

	@NonNull
	private final BravebexContext bravebexContext;

	public ControlsGroup (@NonNull BravebexContext bravebexContext) {
		provider.setProxy(this);
		this.bravebexContext = bravebexContext;
	}

	/**
	 * The arguments are swapped so the list order is the reverse of Control.compare. For example,
	 * sortIndex 2 sorts before 5, and z -1 sorts before z -3.
	 */
	private static int compareControls(Control first, Control second) {
		return second.compare(first);
	}

	//-----------------------------------------------------------------------------------------------
	@NonNull
	public BravebexContext getBravebexContext() {
		return bravebexContext;
	}

	//-----------------------------------------------------------------------------------------------
    public ParentProvider getParentProvider() {
        return provider;
    }

	//-----------------------------------------------------------------------------------------------
    public void setProvider(ParentProvider provider) {
        // Nests this group under another provider by handing it to the inner provider instead of
        // replacing it.
        this.provider.setParentProvider(provider);
    }

	//-----------------------------------------------------------------------------------------------
    public void setProxy(Entity entity) {
        // Passing null makes this group its own proxy again.
        provider.setProxy(entity == null ? this : entity);
    }

	//-----------------------------------------------------------------------------------------------
    public float[] getEuler() {
        return euler;
    }
	//---------------------------------------------------------------------------------------------------------------------	
	protected void setEuler(float[] euler) {
		this.euler = euler;
	}

    //-----------------------------------------------------------------------------------------------
    public float[] getViewCache() {
        return viewCache;
    }

    //-----------------------------------------------------------------------------------------------
    public void onUpdate(long deltaTime) {
        if (animator != null) {
            // Animations advance first, so children see this frame's animated values in onUpdate.
            animator.onUpdate();
        }
        controls.freeze();
        // An exception from any child is logged and swallowed, which skips the remaining children
        // for that frame. The finally block still unfreezes the list.
        try {
            for (int i = 0; i < controls.size(); i++) {
                controls.get(i).onUpdate(deltaTime);
            }
        } catch (Exception e) {
            FdLog.e("ControlsGroup", "onUpdate: " + e);
            e.printStackTrace();
        } finally {
            controls.unfreeze();
        }
    }

	//-----------------------------------------------------------------------------------------------
    public int getChildrenCount() {
        return controls.size();
    }

	//-----------------------------------------------------------------------------------------------
	public void removeAllControls() {
		controls.freeze();
		for (int i = 0; i < controls.size(); i++) {
			controls.get(i).dismiss();
			controls.get(i).setParent(null);
		}
		controls.unfreeze();
		// Children are dismissed and detached (parent set to null) before the clear.
		controls.clear();
	}

    //-----------------------------------------------------------------------------------------------
    public void onDraw(GlEngine gl, float[] view, float[] headView, float[] perspective, int eye) {
        viewCache = view;
        controls.freeze();
        // Children are drawn in sorted list order, so the comparator decides which controls are
        // drawn first.
        for (int i = 0; i < controls.size(); i++) {
            controls.get(i).onDraw(gl, view, headView, perspective, eye);
        }
        controls.unfreeze();
    }

	//-----------------------------------------------------------------------------------------------
    public void addControl(Control control) {
        // The parent is set before the sort and init, so init can already reach the provider. The
        // list is re-sorted on every add.
        control.setParent(provider);
        controls.add(control);
        controls.sort(comparator);
		control.init();
	}
	
	//-----------------------------------------------------------------------------------------------
	public void removeControl(Control control) {
		// The child is dismissed while still attached, and its parent is cleared only after it
		// leaves the list.
		control.dismiss();
		controls.remove(control);
		control.setParent(null);
	}

	//-----------------------------------------------------------------------------------------------
    public boolean contains(Control control) {
        return controls.contains(control);
    }

	//--------------------------------------------------------------------
	public void sortControls() {
		// Needed after changing a child's sortIndex, Z or comparable flag, since the list is
		// otherwise sorted only in addControl.
		controls.sort(comparator);		
	}

	//-----------------------------------------------------------------------------------------------
    public Control getControl(int index) {
        // Out-of-range indices give null instead of throwing.
        return (index >= 0 && index < controls.size()) ? controls.get(index) : null;
    }

	//-----------------------------------------------------------------------------------------------
    // resourceManager section
    public Resources getResources() {
    	return bravebexContext.getResourcesManager().getResources();
    }
    
    public String getString(@StringRes int resId) {
    	return bravebexContext.getResourcesManager().getString(resId);
    }

    @NonNull
    public EventBus getEventBus() {
    	return bravebexContext.getEventBus();
    }

    @NonNull
    public ResourcesManager getResourcesManager() {
		return bravebexContext.getResourcesManager();
	}

    @NonNull
    public SceneManager getSceneManager() {
		return bravebexContext.getSceneManager();
	}

	//-----------------------------------------------------------------------------------------------
	public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
		if (animator == null) {
			animator = new Animator();
		}

		return animator.startAnimation(animation, entity, name, interpolator);
	}

	//-----------------------------------------------------------------------------------------------
	public void stopAnimation(String name) {
		if (animator != null) {
			animator.stopAnimation(name);
		}
	}

	//-----------------------------------------------------------------------------------------------
	public Animator.AnimationItem getAnimation(String name) {
		return animator != null ? animator.getAnimation(name) : null;
	}

	//-----------------------------------------------------------------------------------------------
	public void clearAnimations() {
		// Drops the animator along with every animation it holds. The next startAnimation creates
		// a fresh one.
		animator = null;
	}
}
