/*
 * Shows a paged, single-column list of input languages with left and right arrow buttons, and
 * reports the chosen language id to a LanguageSwitchingListener. init builds the menu, the arrows
 * and a private adapter that creates, binds and shows LanguageMenuItemHolder rows from the
 * descriptor list. Paging by touchpad swipe or by arrow click moves the menu index one page at a
 * time and then refreshes arrow visibility. A descriptor list may be supplied before or after
 * init, and init falls back to the default descriptors if none was given. The adapter marks a row
 * as selected by comparing its id with languageProvider.getCurrentLanguage(), so a provider must
 * be set before rows are bound.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.InputLanguageDescriptor;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;

import java.util.List;

public class KeyboardLanguageSelectionFragment extends FrameLayout implements OnControlClick {

    private static final String TAG = KeyboardLanguageSelectionFragment.class.getSimpleName();

    /**
     * Built in init, so invalidate and setLanguageDescriptors only touch it once init has run.
     */
    private AbstractPageMenuControl<LanguageMenuItemHolder> languageMenu;
    private ButtonControl leftArrowButton = null;
    private ButtonControl rightArrowButton = null;

    private AbstractPageMenuControl.AbstractPageMenuAdapter<LanguageMenuItemHolder> menuAdapter;
    private LanguageSwitchingListener languageSwitchingListener;
    private LanguageProvider languageProvider;

    private List<InputLanguageDescriptor> languageDescriptors;

    public interface LanguageSwitchingListener {
        void onLanguageSwitch(int keyboardId);
    }

    public KeyboardLanguageSelectionFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    public void setLanguageSelectionListener(final LanguageSwitchingListener listener) {
        this.languageSwitchingListener = listener;
    }

    public void setLanguageProvider(final LanguageProvider languageProvider) {
        this.languageProvider = languageProvider;
    }

    /**
     * Before init this only stores the list, and init later uses it instead of the defaults. After
     * init the list must be non-null because its size is read at once. A page index past the new
     * end resets to the first page: an index of 6 with a new list of 4 goes back to 0, while an
     * index of 3 with 4 items stays.
     */
    public void setLanguageDescriptors(final List<InputLanguageDescriptor> languageDescriptors) {
        this.languageDescriptors = languageDescriptors;
        if (languageMenu != null) {
            if (languageMenu.getIndex() >= languageDescriptors.size()) {
                languageMenu.setIndex(0);
            }
            languageMenu.notifyDataSetInvalidated();
            updateArrowButtons();
        }
    }

    /**
     * Rebinds the visible rows, for example after the current language changed, so the selected
     * marks and alpha follow it. It needs init to have run first.
     */
    public void invalidate() {
        languageMenu.notifyDataSetChanged();
    }

    @Override
    public void init() {
        super.init();

        final ResourcesManager resourceManager = getResourcesManager();

        // languageMenu
        menuAdapter = createMenuAdapter();

        languageMenu = new AbstractPageMenuControl<>(getBravebexContext());
        languageMenu.setAdapter(menuAdapter);
        languageMenu.setSize(15.0f, 12.0f);
        languageMenu.setCellSize(15.0f, 2.5f);
        languageMenu.setPivot(0.5f, 0.5f);
        // Swiping left moves forward and swiping right moves back. Returning true consumes
        // horizontal swipes, while vertical ones return false so they are left unhandled.
        languageMenu.setSwipeListener(new TouchpadSwipeDetector.TouchpadSwipeListener() {
            @Override
            public boolean onSwipeLeft() {
                nextPage();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                previousPage();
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
        addControl(languageMenu);

        leftArrowButton = new ButtonControl();
        leftArrowButton.setNormalSprite(resourceManager.getSprite("arrow_left_normal"));
        leftArrowButton.setActiveSprite(resourceManager.getSprite("arrow_left_pressed"));
        leftArrowButton.setPivot(0.5f, 0.5f);
        leftArrowButton.setSize(2.0f, 2.0f);
        // Sits 1 unit outside the menu's left edge, centred on the button: if getWidth returns the
        // sizes set here (menu 15, button 2), x is menuX - 1 - 7.5 - 1 = menuX - 9.5. The z of -1
        // is also used for the right arrow.
        leftArrowButton.setPosition(
                languageMenu.getX() - 1.0f - languageMenu.getWidth() / 2.0f - leftArrowButton.getWidth() / 2.0f,
                languageMenu.getY(),
                -1.0f);
        leftArrowButton.setAlpha(1.0f);
        leftArrowButton.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                previousPage();
            }
        });
        addControl(leftArrowButton);

        rightArrowButton = new ButtonControl();
        rightArrowButton.setNormalSprite(resourceManager.getSprite("arrow_right_normal"));
        rightArrowButton.setActiveSprite(resourceManager.getSprite("arrow_right_pressed"));
        rightArrowButton.setAlpha(1.0f);
        rightArrowButton.setSize(2.0f, 2.0f);
        rightArrowButton.setPivot(0.5f, 0.5f);
        // Mirrors the left arrow: with the same sizes, x is menuX + 9.5.
        rightArrowButton.setPosition(
                languageMenu.getX() + 1.0f + languageMenu.getWidth() / 2.0f + rightArrowButton.getWidth() / 2.0f,
                languageMenu.getY(),
                -1.0f);
        rightArrowButton.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                nextPage();
            }
        });
        addControl(rightArrowButton);

        // Falls back to defaults only if no list was supplied before init. updateArrowButtons and
        // getCount both read its size right after this.
        if (languageDescriptors == null) {
            languageDescriptors = InputLanguageDescriptor.getDefaultInputLanguageDescriptors();
        }

        updateArrowButtons();
    }

    @Override
    public void click(final Control control) {
        if (languageSwitchingListener != null) {
            final LanguageMenuItemHolder holder = (LanguageMenuItemHolder) control;
            languageSwitchingListener.onLanguageSwitch(holder.getLanguageId());
        }
    }

    /**
     * The left arrow shows only when the menu is past its first page, and the right arrow only
     * when items remain beyond the current page. With seven descriptors and three visible items,
     * index 0 shows right only, index 3 shows both, and index 6 shows left only because 6 + 3 is
     * not below 7.
     */
    private void updateArrowButtons() {
        if (languageMenu.getIndex() > 0) {
            leftArrowButton.setVisible(true);
        } else {
            leftArrowButton.setVisible(false);
        }

        if (languageMenu.getIndex() + languageMenu.getVisibleItems() < languageDescriptors.size()) {
            rightArrowButton.setVisible(true);
        } else {
            rightArrowButton.setVisible(false);
        }

        languageMenu.notifyDataSetChanged();
    }

    /**
     * Steps back one full page only when a full page lies before the index, so the index never
     * goes negative: from 3 with three visible items it goes to 0, and from 0 nothing happens.
     */
    private void previousPage() {
        if (languageMenu.getIndex() >= languageMenu.getVisibleItems()) {
            languageMenu.setIndex(languageMenu.getIndex() - languageMenu.getVisibleItems());
            updateArrowButtons();
        }
    }

    /**
     * Uses the same test as the right arrow, so a page is turned only when at least one item lies
     * beyond it: from 3 with seven items it goes to 6.
     */
    private void nextPage() {
        if (languageMenu.getIndex() + languageMenu.getVisibleItems() < languageDescriptors.size()) {
            languageMenu.setIndex(languageMenu.getIndex() + languageMenu.getVisibleItems());
            updateArrowButtons();
        }
    }

    private AbstractPageMenuControl.AbstractPageMenuAdapter<LanguageMenuItemHolder> createMenuAdapter() {
        // One column by three rows, with one row per descriptor. The private helpers below hold
        // the per-row logic, and each callback casts the control it receives to the holder type
        // created here.
        return new AbstractPageMenuControl.AbstractPageMenuAdapter() {

            @Override
            public void bindControl(
                final Control control,
                final int itemIndex,
                final int controlIndex) {
                bindHolder((LanguageMenuItemHolder) control, itemIndex, controlIndex);
            }

            @Override
            public Control createControl(
                final float width,
                final float height) {
                return createHolder(width, height);
            }

            @Override
            public void hideControl(
                final Control control,
                final int controlIndex,
                final float xpos,
                final float ypos,
                final int direction) {
                hideHolder((LanguageMenuItemHolder) control, controlIndex, xpos, ypos, direction);
            }

            @Override
            public void showControl(
                final Control control,
                final int controlIndex,
                final float xpos,
                final float ypos,
                final int direction) {
                showHolder((LanguageMenuItemHolder) control, controlIndex, xpos, ypos, direction);
            }

            @Override
            public void unbindControl(final Control control) {
                unbindHolder((LanguageMenuItemHolder) control);
            }

            @Override
            public void removeControl(final Control control) {
                removeHolder((LanguageMenuItemHolder) control);
            }

            @Override
            public int getColumns() {
                return 1;
            }

            @Override
            public int getRows() {
                return 3;
            }

            @Override
            public int getCount() {
                return languageDescriptors.size();
            }

            private LanguageMenuItemHolder createHolder(
                final float width,
                final float height
            ) {
                // Starts hidden and becomes visible when bindHolder or showHolder gives it data.
                final LanguageMenuItemHolder holder = new LanguageMenuItemHolder(getBravebexContext());
                holder.setFixedSize(width, height);
                holder.setPivot(0.5f, 0.5f);
                holder.setVisible(false);
                holder.setOnClickListener(KeyboardLanguageSelectionFragment.this);
                // A focused row is shown at full alpha. On losing focus, a selected row stays at
                // full alpha and any other row returns to its inactive alpha, 0.6.
                holder.setOnFocusListener(new OnControlFocus() {
                    @Override
                    public void onControlFocused(Control control) {
                        control.setTargetAlpha(1.0f);
                    }

                    @Override
                    public void onControlUnfocused(Control control) {
                        final LanguageMenuItemHolder holder = (LanguageMenuItemHolder) control;
                        final boolean isSelected = holder.isSelected();
                        final float alpha = isSelected ? 1.0f : holder.getInactiveAlpha();
                        control.setTargetAlpha(alpha);
                    }
                });

                return holder;
            }

            private void bindHolder(
                final LanguageMenuItemHolder holder,
                final int itemIndex,
                final int controlIndex
            ) {
                // Copies the descriptor fields first, so the selected test compares the new
                // language id against the provider's current language. refresh then draws them,
                // which is a no-op until the holder's own init has inflated its views.
                holder.bindDescriptor(languageDescriptors.get(itemIndex));
                holder.setSelected(holder.getLanguageId() == languageProvider.getCurrentLanguage());
                holder.refresh();
                holder.setVisible(true);
            }

            private void showHolder(
                final LanguageMenuItemHolder holder,
                final int controlIndex,
                final float xpos,
                final float ypos,
                final int direction
            ) {
                holder.setVisible(true);

                final float alpha;
                // Repeats the selection test against the provider rather than reading the holder's
                // flag, and sets the alpha directly: 1.0 for the current language, otherwise the
                // inactive alpha.
                final boolean isSelected = languageProvider.getCurrentLanguage() == holder.getLanguageId();
                if (isSelected) {
                    alpha = 1.0f;
                } else {
                    alpha = holder.getInactiveAlpha();
                }

                holder.setAlpha(alpha);
            }

            private void hideHolder(
                final LanguageMenuItemHolder holder,
                final int controlIndex,
                final float xpos,
                final float ypos,
                final int direction
            ) {
                holder.setVisible(false);
            }

            private void unbindHolder(final LanguageMenuItemHolder holder) {

            }

            private void removeHolder(final LanguageMenuItemHolder holder) {

            }
        };
    }

    /**
     * Holds one menu row. Data from bindDescriptor and setSelected is kept in fields and pushed
     * into the inflated views by refresh, so binding may come before or after init.
     */
    private class LanguageMenuItemHolder extends ViewControl {

        private int languageId;
        private final LayoutInflater inflater;
        private ImageView keyboardIcon;
        private ImageView okIcon;
        private TextView languageNameView;
        private TextView languageDescriptionView;
        /**
         * Alpha of rows that are not the current language, used on unfocus, on show and on
         * refresh.
         */
        private float inactiveAlpha = 0.6f;
        /**
         * Set only at the end of init, after every view reference is found. refresh checks it, so
         * it never touches null views.
         */
        private boolean initialized = false;

        private boolean selected = false;
        private String languageName = "";
        private String languageDescription = "";

        public LanguageMenuItemHolder(@NonNull final BravebexContext bravebexContext) {
            super(bravebexContext);

            inflater = LayoutInflater.from(bravebexContext.getResourcesManager().getContext());
        }

        public int getLanguageId() {
            return languageId;
        }

        public void bindDescriptor(final InputLanguageDescriptor descriptor){
            this.languageId = descriptor.getLanguageId();
            this.languageName = descriptor.getLanguageName();
            this.languageDescription = descriptor.getLanguageDescription();
        }

        public float getInactiveAlpha() {
            return inactiveAlpha;
        }

        public void setSelected(final boolean isSelected) {
            if (selected != isSelected) {
                this.selected = isSelected;
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * A selected row gets the active keyboard icon, a visible ok icon and full alpha. Any
         * other row gets the inactive icon and an invisible ok icon that still keeps its layout
         * space, plus the inactive alpha. invalidateView then redraws the view.
         */
        public void refresh() {
            if (!initialized) {
                return;
            }

            languageNameView.setText(languageName);
            languageDescriptionView.setText(languageDescription);

            if (selected) {
                keyboardIcon.setImageResource(R.drawable.keyboard_active);
                okIcon.setVisibility(View.VISIBLE);
                setAlpha(1.0f);
            } else {
                keyboardIcon.setImageResource(R.drawable.keyboard_inactive);
                okIcon.setVisibility(View.INVISIBLE);
                setAlpha(inactiveAlpha);
            }

            invalidateView();
        }

        @Override
        public void init() {
            super.init();

            // Inflated with a null parent, so the row view is not attached to an Android view
            // hierarchy but handed to this control.
            setView(inflater.inflate(R.layout.language_selection_menu_item, null));

            keyboardIcon = (ImageView)findViewById(R.id.keyboard_icon);
            okIcon = (ImageView)findViewById(R.id.ok_icon);
            languageNameView = (TextView) findViewById(R.id.tv_language);
            languageDescriptionView = (TextView) findViewById(R.id.tv_keyboard_source);

            initialized = true;
            // Draws any descriptor that was bound before the views existed.
            refresh();
        }
    }
}
