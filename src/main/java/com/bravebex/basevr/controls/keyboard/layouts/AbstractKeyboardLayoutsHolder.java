/*
 * Base for a per-language set of KeyboardLayoutFragments, kept in a SparseArray keyed by an int
 * state. A subclass fills layouts in initLayouts, and the constructor then positions each layout
 * and turns off its visibility checking. The remaining methods apply one action to all layouts,
 * and updateState shows only the layout whose key equals the given state.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.BravebexContext;

public abstract class AbstractKeyboardLayoutsHolder {
  public static final String TAG = "AbstractKeyboardLayoutsHolder";

  protected BravebexContext bravebexContext;
  protected int keyColumns = 10;
  protected SparseArray<KeyboardLayoutFragment> layouts;

  /**
   * Only ids 0 and 1 are supported; any other id returns null.
   */
  public static AbstractKeyboardLayoutsHolder getInstance(final int languageId, final BravebexContext bravebexContext) {
    switch (languageId) {
      case 0:
        return new EnglishKeyboardLayoutsHolder(bravebexContext);
      case 1:
        return new ChineseKeyboardLayoutsHolder(bravebexContext);
    }
    return null;
  }

  public AbstractKeyboardLayoutsHolder(@NonNull final BravebexContext bravebexContext) {
    this.bravebexContext = bravebexContext;
    this.layouts = new SparseArray<>();

    // Runs inside this constructor, before the subclass's own field initializers and constructor
    // body, so initLayouts cannot rely on subclass fields.
    initLayouts();

    for (int i = 0; i < layouts.size(); i++) {
      final KeyboardLayoutFragment layout = layouts.get(layouts.keyAt(i));
      final float height = layout.getHeight();
      // y = 1 plus half the layout height; for example a layout of height 4 gets y = 3.
      layout.setPosition(0f, 1f + height / 2, 0);
      layout.setVisibilityChecking(false);
    }
  }

  protected abstract void initLayouts();

  public SparseArray<KeyboardLayoutFragment> getLayouts() {
    return layouts;
  }
  public void addLayoutsToFragment(final FrameLayout fragment) {
    for (int i = 0; i < layouts.size(); i++) {
      fragment.addControl(layouts.get(layouts.keyAt(i)));
    }
  }

  public void removeLayoutsFromFragment(final FrameLayout fragment) {
    for (int i = 0; i < layouts.size(); i++) {
      fragment.removeControl(layouts.get(layouts.keyAt(i)));
    }
  }

  public void setVisible(final boolean visible) {
    for (int i = 0; i < layouts.size(); i++) {
      layouts.get(layouts.keyAt(i)).setVisible(visible);
    }
  }

  /**
   * For example, state 2 shows the layout keyed 2 and hides every other one; a state with no
   * matching key hides them all.
   */
  public void updateState(final int globalState) {
    for (int i = 0; i < layouts.size(); i++) {
      layouts.get(layouts.keyAt(i)).setVisible(globalState == layouts.keyAt(i));
    }
  }

  public void setOnKeyClickListener(final KeyboardLayoutFragment.OnKeyboardKeyClickListener listener) {
    for (int i = 0; i < layouts.size(); i++) {
      layouts.get(layouts.keyAt(i)).setOnKeyClickListener(listener);
    }
  }
}
