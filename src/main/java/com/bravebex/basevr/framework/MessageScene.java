/*
 * A modal message page that slides in from the right while fading in, slides out to the left while
 * fading out, and then dismisses the scene. onCreate calls showPage, which builds a frame with a
 * translucent dark background on the first call and lets fillPage add content. hidePage runs from
 * a tap that no control handled (when touchForHide is set) or from the single OK action. Both
 * animations go through the provider under the same group name, and when the provider returns no
 * animation the end state is applied directly.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.framework.animation.Animation;

import java.util.ArrayList;

public class MessageScene extends ActionsScene {

    /**
     * Durations are per unit of horizontal travel, so a longer slide takes proportionally longer.
     */
    protected final long HIDE_PAGE_ANIMATION_TIME = 10;
    protected final long SHOW_PAGE_ANIMATION_TIME = 20;

    /**
     * Target x of the hide slide and start x of the show slide; the page rests at x 0.
     */
    protected final float HIDE_PAGE_ANIMATION_X = -30;
    protected final float SHOW_PAGE_ANIMATION_START_X = 40;

    /**
     * Created by the first showPage call and reused afterwards; null means hidePage can only
     * dismiss.
     */
    protected FrameLayout frameLayout = null;

    /**
     * When false, an unhandled tap is reported as not consumed instead of closing the page.
     */
    protected boolean touchForHide = true;

    public MessageScene(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);

        setSize(18, 18);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setZ(10);
        setRangeY((float) (Math.PI / 2));
        showPage();
    }

    @Override
    public boolean onClick(@Nullable final Control control) {
        // A tap that the action bar or a control already handled never closes the page.
        if (!super.onClick(control)) {
            if (touchForHide) {
                hidePage();
            } else {
            	return false;
            }
        }
        return true;
    }

    protected void hidePage() {
        final FrameLayout frameLayout = this.frameLayout;
        if (frameLayout != null) {
            // The accelerate interpolator is used only when the page is at rest at x 0; from any
            // other x, such as partway through sliding in, the slide uses a linear interpolator.
            final Animation animation = provider.startAnimation(new Animation() {
                float startAlpha = 0f;
                float startX = 0f;
                private long duration;

                @Override
                public long getDuration() {
                    return duration;
                }

                @Override
                public void onStart(final Entity entity) {
                    startAlpha = entity.getAlpha();
                    startX = entity.getX();
                    // Example: starting from x 0 gives 10 * |0 - (-30)| = 300; a page already at
                    // -30 would give 0, raised to 1 so the duration stays positive.
                    duration = Math.max(1, (long) (HIDE_PAGE_ANIMATION_TIME * Math.abs(startX - HIDE_PAGE_ANIMATION_X)));
                    // Keeps the page drawn while it fades out.
                    entity.setIntValue("visible", 1);
                }

                @Override
                public void onAnimate(final Entity entity, final float interpolatedTime) {
                    entity.setAlpha(Utilities.interpolate(
                    		interpolatedTime, 0, 1, startAlpha, 0f));
                    entity.setX(Utilities.interpolate(
                    		interpolatedTime, 0, 1, startX, HIDE_PAGE_ANIMATION_X));
                }

                @Override
                public void onStop(final Entity entity) {
                    entity.setIntValue("visible", 0);
                    // Completing the slide or having it cancelled both dismiss the scene, so
                    // hidePage always ends with the scene closed.
                    dismiss();
                }

                @Override
                public void onCancelled(final Entity entity) {
                    dismiss();
                }

                @Override
                public int getLoops() {
                    return 1;
                }

                @Override
                public long getStartDelay() {
                    return 0;
                }
            }, frameLayout, "page_message_" + hashCode(),
            		frameLayout.getX() == 0f ?
            			getResourcesManager().getAccelerateInterpolator() :
            			getResourcesManager().getLinearInterpolator());
            // No animator was available, so the hidden end state is set at once before dismissing.
            if (animation == null) {
                frameLayout.setAlpha(0);
                frameLayout.setX(HIDE_PAGE_ANIMATION_X);
                frameLayout.setVisible(false);
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    protected void showPage() {
        if (frameLayout == null) {
            frameLayout = new FrameLayout(getBravebexContext());
            // Sized to the scene, which the constructor sets to 18 by 18.
            frameLayout.setSize(getWidth(), getHeight());
            frameLayout.setPivot(0.5f, 0.5f);
            // Starts off to the right and fully transparent so that the show animation slides and
            // fades it in.
            frameLayout.setPosition(SHOW_PAGE_ANIMATION_START_X, 0f, 0f);
            frameLayout.setAlpha(0f);
            addControl(frameLayout);
            final RectangleControl background = new RectangleControl();
            background.setZ(0.2f);
            background.setSize(getWidth(), getHeight());
            background.setColor(0.12f, 0.12f, 0.12f);
            background.setAlpha(0.8f);
            frameLayout.addControl(background);
            // Called once per frame, after the background has been added to it.
            fillPage(frameLayout);
        }

        final Animation animation = provider.startAnimation(new Animation() {
            float startAlpha = 0f;
            float startX = SHOW_PAGE_ANIMATION_START_X;
            private long duration;

            @Override
            public void onStart(final Entity entity) {
                entity.setIntValue("visible", 1);
                startAlpha = entity.getAlpha();
                startX = entity.getX();
                // Example: from the start x of 40 this gives 20 * 40 = 800; after a completed hide
                // left it at -30 it gives 600.
                duration = Math.max(1, (long) (SHOW_PAGE_ANIMATION_TIME * Math.abs(startX)));
            }

            @Override
            public void onAnimate(final Entity entity, final float interpolatedTime) {
                entity.setAlpha(Utilities.interpolate(
                		interpolatedTime, 0, 1, startAlpha, 1f));
                entity.setX(Utilities.interpolate(
                		interpolatedTime, 0, 1, startX, 0f));
            }

            @Override
            public void onStop(final Entity entity) {
                entity.setIntValue("visible", 1);
            }

            @Override
            public void onCancelled(final Entity entity) {
            }

            @Override
            public int getLoops() {
                return 1;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public long getDuration() {
                return duration;
            }
        }, frameLayout, "page_message_" + hashCode(), getResourcesManager().getDecelerateInterpolator());

        // No animator was available, so the shown end state is set at once.
        if (animation == null) {
            frameLayout.setAlpha(1);
            frameLayout.setVisible(true);
            frameLayout.setX(0);
        }
    }

    @Override
    protected ArrayList<ActionsScene.ActionItem> getActions() {
        final ArrayList<ActionsScene.ActionItem> actions = new ArrayList<>();
        // Action id 0 is the only id onActionClicked reacts to, where it hides the page.
        actions.add(new ActionsScene.ActionItem(0, R.drawable.check_icon_normal,
        		R.drawable.check_icon_pressed,
                getString(R.string.common_actionbar_ok)));
        return actions;
    }

    @Override
    public void onActionClicked(final int actionId) {
        if (actionId == 0) {
            hidePage();
        }
    }

    /**
     * Hook for content; empty here, so the page shows only its background.
     */
    public void fillPage(final FrameLayout framelayout) {
    	
    }
}
