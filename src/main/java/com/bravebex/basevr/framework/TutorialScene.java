/*
 * Shows a multi-page tutorial panel as a scene. Subclasses supply getPages and fillPage; each page
 * is built lazily as a FrameLayout with a background and page dots, then slid in and out
 * horizontally with fades. Navigation comes from touchpad swipes, clicks the base scene does not
 * handle, and the action bar's next/finish and close items; each page change rebuilds the actions
 * so the last page offers finish. TutorialEvent is posted with code 0 on create, 1 on close and 2
 * on finish. Stepping past the last page, or closing, hides the current page with isFinal set,
 * which leads to dismiss.
 */
package com.bravebex.basevr.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.PageDotsControl;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.TutorialEvent;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;

import java.util.ArrayList;

public class TutorialScene extends ActionsScene {
    /**
     * Hide duration per unit of horizontal travel. A page at x=0 moving to -30 gets 10*30 = 300.
     */
    private final long pageHideDuration = 10;
    /**
     * Show duration per unit of travel. A page entering from x=40 gets 20*40 = 800.
     */
    private final long pageShowDuration = 20;
    /**
     * How far a leaving page slides, against the navigation direction.
     */
    private final float hideOffsetX = 30.f;
    /**
     * Start offset of an entering page, signed by direction.
     */
    private final float pageSpacing = 40.f;
    private FrameLayout[] pages = null;
    /**
     * -1 means no page is shown yet. The first nextPage then calls hidePage(-1, ...), which its
     * range check skips.
     */
    private int pageIndex = -1;
    private float dotSpacing = 0.5f;
    private float dotSize = 0.5f;
    private float dotsOffsetY = 2.f;
    private TouchpadSwipeDetector swipeDetector;

    public TutorialScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);

        setSize(18.0f, 18.0f);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Bundle bundle = new Bundle();
        bundle.putString("TutorialId", getClass().getSimpleName());
        getEventBus().post(new TutorialEvent(0, bundle));

        swipeDetector = new TouchpadSwipeDetector();
        swipeDetector.setSwipeListener(new TouchpadSwipeDetector.TouchpadSwipeListener() {
            @Override
            public boolean onSwipeLeft() {
                // Swipe left advances and swipe right goes back, both consuming the event. Up and
                // down return false, so the event stays unconsumed.
                nextPage();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                prevPage();
                return true;
            }

            @Override
            public boolean onSwipeDown() {
                return false;
            }

            @Override
            public boolean onSwipeUp() {
                return false;
            }
        });

        setZ(10.0f);
        setRangeY((float) Math.PI / 2);
        // The array is sized once from getPages. With the base value of 0 pages, the first
        // nextPage goes straight to onFinish, and hidePage(-1, 1, true) then dismisses.
        pages = new FrameLayout[getPages()];

        nextPage();
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        // Clicks the base scene handles do not advance the page; any other click, even on a null
        // control, moves to the next page.
        if(!super.onClick(control)) {
            nextPage();
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control control) {
        // Base handlers run first; the swipe detector sees only the events they did not consume.
        return super.onTouchEvent(touchInfo, control) || swipeDetector.onTouchEvent(touchInfo, control);
    }

    protected void hidePage(final int pageIndex, final int direction, final boolean isFinal) {
        // An out-of-range index still honours isFinal, so closing before any page is shown
        // dismisses at once.
        if(pageIndex < 0 || pageIndex >= pages.length) {
            if(isFinal) {
                dismiss();
            }
            return;
        }
        ResourcesManager resourcesManager = getResourcesManager();
        FrameLayout currentPage = pages[pageIndex];
        if(currentPage != null) {
            // Forward (direction 1) sends the old page to x = -30 and backward sends it to +30.
            // The old page leaves on the side opposite the incoming page, which starts at
            // 40*direction.
            final float targetX = -direction * hideOffsetX;
            Animation animation = new Animation() {
                float startAlpha = 0.f;
                float startX = 0.f;
                long duration;

                @Override
                public long getDuration() {
                    return duration;
                }

                @Override
                public void onStart(Entity entity) {
                    startAlpha = entity.getAlpha();
                    startX = entity.getX();
                    // The duration scales with the distance left to travel and is at least 1, so a
                    // page caught mid-slide takes proportionally less time.
                    duration = Math.max(1, (long)(pageHideDuration * Math.abs(startX - targetX)));
                    // Keeps the page visible while it fades; onStop then sets it invisible.
                    entity.setIntValue("visible", 1);
                }

                @Override
                public void onAnimate(Entity entity, float completeness) {
                    entity.setAlpha(Utilities.interpolate(completeness, 0.f, 1.f, startAlpha, 0.f));
                    entity.setX(Utilities.interpolate(completeness, 0.f, 1.f, startX, targetX));
                }

                @Override
                public void onStop(Entity entity) {
                    entity.setIntValue("visible", 0);
                    if(isFinal) {
                        dismiss();
                    }
                }

                @Override
                public void onCancelled(Entity entity) {
                    if(isFinal) {
                        dismiss();
                    }
                }

                @Override
                public int getLoops() {
                    return 1;
                }

                @Override
                public long getStartDelay() {
                    return 0;
                }
            };
            // The key page_<index>_<scene hash> is the same one showPage uses for that page. A
            // page resting at x=0 starts with the accelerate interpolator; a page caught
            // mid-motion uses the linear one.
            boolean started = provider.startAnimation(
                    animation, currentPage, "page_" + pageIndex  + "_" + hashCode(),
                    currentPage.getX() == 0 ? resourcesManager.getAccelerateInterpolator() : resourcesManager.getLinearInterpolator()) != null;
            // A null result means no animation ran, so the end state is applied immediately and a
            // final hide still dismisses.
            if(!started) {
                currentPage.setAlpha(0.f);
                currentPage.setX(targetX);
                currentPage.setVisible(false);
                if(isFinal) {
                    dismiss();
                }
            }
        } else if(isFinal) {
            dismiss();
        }
    }

    protected void showPage(final int page, final int direction) {
        if(page < 0 || page >= pages.length) {
            return;
        }
        ResourcesManager resourcesManager = getResourcesManager();
        FrameLayout frameLayout = pages[page];
        // Each page is built on its first visit and cached in pages, so fillPage runs once per
        // page and later visits reuse it.
        if(frameLayout == null) {
            frameLayout = new FrameLayout(getBravebexContext());
            frameLayout.setSize(getWidth(), getHeight());
            frameLayout.setPivot(0.5f, 0.5f);
            // Depth is -0.125 per page index; for example, page 2 sits at z = -0.25.
            frameLayout.setPosition(pageSpacing * direction, 0, -0.125f * page);
            frameLayout.setAlpha(0.f);
            addControl(frameLayout);

            RectangleControl background = new RectangleControl();
            background.setZ(0.2f);
            background.setSize(getWidth(), getHeight());
            background.setColor(0.12f, 0.12f, 0.12f);
            background.setAlpha(0.8f);
            frameLayout.addControl(background);

            PageDotsControl dotsControl = new PageDotsControl();
            // The dots go at y = height - dotsOffsetY, which is 16 for the 18-unit scene.
            ControlsBuilder.setBaseProperties(dotsControl, 0.f, getHeight() - dotsOffsetY, 0.f, 0.f, 0.5f, getWidth(), dotSize);
            dotsControl.setActiveSprite(resourcesManager.getSprite("dot_active"));
            dotsControl.setNormalSprite(resourcesManager.getSprite("dot_inactive"));
            dotsControl.setSpace(dotSpacing);
            dotsControl.setSpriteSize(dotSize);
            // Every page's dots show the full page count and highlight that page's own index.
            dotsControl.setCount(pages.length);
            dotsControl.setIndex(page);
            frameLayout.addControl(dotsControl);

            fillPage(frameLayout, page);
            pages[page] = frameLayout;
        }
        // A fully transparent page, whether new or fully hidden, is moved to the entry side. A
        // page still partly visible from an interrupted hide starts from where it is, so reversing
        // quickly does not make it jump.
        if(Math.abs(frameLayout.getAlpha()) < 1e-4) {
            frameLayout.setX(pageSpacing * direction);
        }
        Animation animation = new Animation() {
            float startAlpha = 0.f;
            float startX = pageSpacing;
            long duration;

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public void onStart(Entity entity) {
                entity.setIntValue("visible", 1);
                startAlpha = entity.getAlpha();
                startX = entity.getX();
                // Because of abs, entering from 40 or from -40 both take 20*40 = 800.
                duration = Math.max(1, (long)(pageShowDuration * Math.abs(startX)));
            }

            @Override
            public void onAnimate(Entity entity, float completeness) {
                entity.setAlpha(Utilities.interpolate(completeness, 0.f, 1.f, startAlpha, 1.f));
                entity.setX(Utilities.interpolate(completeness, 0.f, 1.f, startX, 0.f));
            }

            @Override
            public void onStop(Entity entity) {
                entity.setIntValue("visible", 1);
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
            public void onCancelled(Entity entity) {}
        };
        boolean started = provider.startAnimation(
                animation, frameLayout, "page_" + page  + "_" + hashCode(),
                getResourcesManager().getDecelerateInterpolator()) != null;
        // Without an animation the page snaps straight to its shown state.
        if(!started) {
            frameLayout.setAlpha(1.f);
            frameLayout.setVisible(true);
            frameLayout.setX(0);
        }
    }

    protected void nextPage() {
        // On the last page, nextPage finishes the tutorial instead of wrapping around.
        if(pageIndex + 1 < pages.length) {
            hidePage(pageIndex, 1, false);
            // The old index is hidden before the pre-increment. updateActions runs after the index
            // changes, so getActions sees the new isLastPage.
            showPage(++pageIndex, 1);
            updateActions();
        } else {
            onFinish();
        }
    }

    protected void prevPage() {
        // On page 0, or before any page is shown, going back does nothing.
        if(pageIndex > 0) {
            hidePage(pageIndex, -1, false);
            showPage(--pageIndex, -1);
            updateActions();
        }
    }

    /**
     * Hook for page content, called once per page before the page is cached; the base adds
     * nothing.
     */
    public void fillPage(FrameLayout frame, int pageIndex) {
    }

    @Override
    protected ArrayList<ActionsScene.ActionItem> getActions() {
        ArrayList<ActionsScene.ActionItem> actions = new ArrayList<>();
        // Id 0 is close and id 1 is next or finish; onActionClicked matches on these ids.
        actions.add(new ActionsScene.ActionItem(0, R.drawable.close_icon_normal, R.drawable.close_icon_pressed, getString(R.string.common_actionbar_close)));
        if(isLastPage()) {
            actions.add(new ActionsScene.ActionItem(1, R.drawable.check_icon_normal, R.drawable.check_icon_pressed, getString(R.string.common_actionbar_finish)));
        } else {
            actions.add(new ActionsScene.ActionItem(1, R.drawable.skip_normal, R.drawable.skip_pressed, getString(R.string.common_actionbar_next)));
        }
        return actions;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    /**
     * The base has no pages; subclasses return their count, which onCreate reads once.
     */
    public int getPages() {
        return 0;
    }

    public boolean isLastPage() {
        // True before onCreate while pages is null, and on the last index. With zero pages it is
        // also true, since -1 >= -1.
        return pages == null || pageIndex >= pages.length - 1;
    }

    @Override
    public void onActionClicked(int actionId) {
        switch(actionId) {
            case 1 : {
                nextPage();
                break;
            }
            case 0 : {
                // The close hide sets isFinal so the scene dismisses. pageIndex is unchanged, so
                // the event reports the page the tutorial was closed on and the total page count.
                hidePage(pageIndex, 1, true);
                Bundle bundle = new Bundle();
                bundle.putString("TutorialId", getClass().getSimpleName());
                bundle.putString("Click", "Close");
                bundle.putInt("CurrentPage", pageIndex);
                bundle.putInt("AllPages", pages == null ? 0 : pages.length);
                getEventBus().post(new TutorialEvent(1, bundle));
                break;
            }
        }
    }

    protected void onFinish() {
        Bundle bundle = new Bundle();
        bundle.putString("TutorialId", getClass().getSimpleName());
        getEventBus().post(new TutorialEvent(2, bundle));

        // Runs after the finish event is posted; pageIndex is the last page, or -1 when there are
        // no pages.
        hidePage(pageIndex, 1, true);
    }

    protected void addText(FrameLayout frameLayout, String text, float lineHeight, float x, float y, int textColor) {
        // Each newline-separated line gets its own centred, auto-width textbox, and y grows by
        // lineHeight per line. For example, y=2 and lineHeight 1.5 give 2, 3.5 and 5.
        for(String line: TextUtils.split(text, "\n")) {
            TextboxControl textbox = new TextboxControl();
            textbox.setSize(0, lineHeight);
            textbox.setPivot(0.5f, 0.5f);
            textbox.setPosition(x, y, 0);
            textbox.setTextColor(textColor);
            textbox.setText(line);
            textbox.setGravityCenter();
            textbox.setTextAutowidth(true);
            frameLayout.addControl(textbox);
            y += lineHeight;
        }
    }
}
