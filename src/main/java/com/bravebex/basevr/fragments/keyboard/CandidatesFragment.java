/*
 * Shows a strip of text suggestions in a flow menu that can grow from one row to several, with
 * side buttons to expand, collapse, scroll and delete. init builds the menu, a thin grey bar and
 * five sprite buttons, and must run before setCandidates, which uses the menu, expand button and
 * bar created there. The expanded flag drives refreshLayout, which toggles the buttons, resizes
 * the bar and sets the inner adapter's row count before invalidating the menu. The adapter reads
 * the shared candidates list on every bind and reports taps by index to the choice listener, while
 * expand, collapse and backspace go to the menu listener.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.menus.AbstractFlowMenu;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;
import java.util.List;

public class CandidatesFragment extends FrameLayout {
    /**
     * Applied in the constructor; init derives button and menu widths from getWidth, so whatever
     * width is set before init decides the layout.
     */
    private final float defaultWidth = 20;
    /**
     * Used two ways: as a fraction of the width for the side buttons (0.1 of 20 gives 2) and as
     * the vertical gap per row when sizing the expanded bar.
     */
    private final float cellPadding = 0.1f;
    /**
     * Rows shown when expanded; with the default height the bar becomes (2 + 0.1) * 5 = 10.5 tall.
     */
    private final int maxVisibleRows = 5;

    /**
     * Read by init for the menu cell height and bar height, and by each new delimiter; changing it
     * after init does not resize existing menu cells.
     */
    private float candidateHeight = 2f;
    private boolean expanded = false;
    /**
     * Stays null until init assigns an empty list, which refreshLayout needs for its isEmpty
     * checks.
     */
    private List<String> candidates = null;
    private CandidateChoiceListener choiceListener = null;
    private CandidatesMenuListener menuListener = null;

    private AbstractFlowMenu menu = null;
    private CandidatesMenuAdapter adapter = null;

    private ButtonControl expandButton = null;
    private ButtonControl collapseButton = null;
    private ButtonControl scrollUpButton = null;
    private ButtonControl scrollDownButton = null;
    private ButtonControl backspaceButton = null;
    private RectangleControl background = null;

    /**
     * Shared by all five side buttons and enlarges the focused one by 1.3, using setScale where
     * the candidate textboxes use setTargetScale.
     */
    private OnControlFocus focusListener = new OnControlFocus() {
        @Override
        public void onControlFocused(Control control) {
            control.setScale(1.3f);
        }

        @Override
        public void onControlUnfocused(Control control) {
            control.setScale(1);
        }
    };

    public CandidatesFragment(@NonNull BravebexContext context) {
        super(context);
        setWidth(defaultWidth);
    }

    public void setCandidateChoiceListener(CandidateChoiceListener listener){
        choiceListener = listener;
    }

    public void setCandidatesMenuListener(CandidatesMenuListener listener){
        menuListener = listener;
    }

    /**
     * Keeps the given list by reference and jumps back to the first row. While collapsed, the
     * expand button and bar appear only for a non-empty list; while expanded, an empty list
     * collapses the menu, which also notifies the menu listener.
     */
    public void setCandidates(List<String> candidates){
        this.candidates = candidates;
        menu.setIndex(0);
        menu.notifyDataSetChanged();
        if (!expanded){
            expandButton.setVisible(!candidates.isEmpty());
            background.setVisible(!candidates.isEmpty());
        }
        if (candidates.isEmpty() && expanded){
            collapse();
        }
    }

    public float getCandidateHeight(){
        return candidateHeight;
    }

    /**
     * Affects the bar and new delimiters from the next refresh on; the menu cell height is only
     * taken once, in init.
     */
    public void setCandidateHeight(float candidateHeight){
        this.candidateHeight = candidateHeight;
    }

    @Override
    public void init() {
        super.init();
        candidates = new ArrayList<>();

        adapter = new CandidatesMenuAdapter();

        // With width 20: buttonWidth 2, menuWidth 18, halfMenuWidth 9, buttonCenter 9 + 1 + 0.5 =
        // 10.5, so the centred menu ends at x 9 and the button column sits just right of it.
        float buttonWidth = getWidth() * cellPadding;
        float buttonHeight = buttonWidth;
        float menuWidth = getWidth() - buttonWidth;
        float halfMenuWidth = menuWidth / 2f;
        float buttonCenter = halfMenuWidth + buttonWidth / 2f + 0.5f;

        menu = new AbstractFlowMenu(getBravebexContext());
        menu.setVisibilityChecking(false);
        menu.setPivot(0.5f, 0.5f);
        menu.setWidth(menuWidth);
        menu.setCellHeight(candidateHeight);
        menu.setCellPadding(0.1f);
        menu.setWithDelimiters(true);
        menu.setAdapter(adapter);
        addControl(menu);

        // A 0.07-wide separator at x halfMenuWidth + 0.2 (9.2 for width 20), between the menu's
        // edge and the buttons; its pivot y of 0 fixes one edge while its height changes.
        background = new RectangleControl();
        background.setColor(50, 50, 50);
        background.setSize(0.07f, candidateHeight);
        background.setPivot(0.5f, 0);
        background.setPosition(halfMenuWidth + 0.2f, 0, 0);
        addControl(background);

        // Expand and collapse share almost the same spot; refreshLayout shows at most one of them
        // at a time.
        expandButton = createButton("expand",
                buttonCenter,
                -0.1f,
                buttonWidth,
                buttonHeight,
                this::onExpandClick);
        collapseButton = createButton("collapse",
                buttonCenter,
                0,
                buttonWidth,
                buttonHeight,
                this::onCollapseClick);

        // Step between stacked buttons; for width 20 it is 2.5, placing scroll up, scroll down and
        // backspace at y 2.5, 5 and 7.5.
        float buttonPadding = buttonHeight + 0.5f;
        scrollUpButton = createButton("scroll_up",
                buttonCenter,
                buttonPadding,
                buttonWidth,
                buttonHeight,
                this::onScrollUpClick);
        scrollDownButton = createButton("scroll_down",
                buttonCenter,
                buttonPadding * 2,
                buttonWidth,
                buttonHeight,
                this::onScrollDownClick);
        backspaceButton = createButton("back_space",
                buttonCenter,
                buttonPadding * 3,
                buttonWidth,
                buttonHeight,
                this::onBackspaceClick);

        // Must come last, since it touches every button, the bar, the adapter and the candidates
        // list.
        refreshLayout();
    }

    private void onExpandClick(Control sender) {
        expand();
    }

    private void onCollapseClick(Control sender) {
        collapse();
    }

    private void onScrollUpClick(Control sender) {
        menu.prevRow();
    }

    private void onScrollDownClick(Control sender) {
        menu.nextRow();
    }
    
    private void onBackspaceClick(Control sender){
        if (menuListener != null){
            menuListener.onBackspaceClicked();
        }
    }

    /**
     * The listener is called after the relayout so it sees the expanded layout already in place.
     */
    private void expand() {
        expanded = true;
        refreshLayout();
        if (menuListener != null){
            menuListener.onCandidatesMenuExpanded();
        }
    }

    /**
     * The row index is reset before the relayout so the single collapsed row shows the first
     * candidates.
     */
    private void collapse(){
        expanded = false;
        menu.setIndex(0);
        refreshLayout();
        if (menuListener != null){
            menuListener.onCandidatesMenuCollapsed();
        }
    }

    private void refreshLayout() {
        collapseButton.setVisible(expanded);
        scrollUpButton.setVisible(expanded);
        scrollDownButton.setVisible(expanded);
        backspaceButton.setVisible(expanded);

        // Expanded: bar spans all visible rows and the adapter shows maxVisibleRows rows.
        if (expanded) {
            expandButton.setVisible(false);
            background.setVisible(true);
            background.setHeight((candidateHeight + cellPadding) * maxVisibleRows);
            background.invalidateSize();
            adapter.setRows(maxVisibleRows);
        } else {
            expandButton.setVisible(!candidates.isEmpty());
            background.setVisible(!candidates.isEmpty());
            background.setHeight(candidateHeight);
            background.invalidateSize();
            adapter.setRows(1);
        }
        // Follows adapter.setRows so the menu rebuilds with the new row count.
        menu.notifyDataSetInvalidated();
    }

    /**
     * Looks the sprite up by name, places the button at z -1 with the shared focus listener, adds
     * it to this fragment and returns it for later visibility toggles.
     */
    private ButtonControl createButton(String spriteName,
                                       float x,
                                       float y,
                                       float width,
                                       float height,
                                       OnControlClick listener){
        ButtonControl button = new ButtonControl();
        button.setNormalSprite(getResourcesManager().getSprite(spriteName));
        button.setPosition(x, y, -1);
        button.setSize(width, height);
        button.setPivot(0.5f, 0);
        button.setOnFocusListener(focusListener);
        button.setOnClickListener(listener);
        addControl(button);
        return button;
    }

    /**
     * Reads the outer candidates field on every call, so after the list is replaced the menu must
     * be notified; rows is 0 until the first refreshLayout.
     */
    private class CandidatesMenuAdapter implements AbstractFlowMenu.IMenuAdapterWithVariableLengthItems {
        private int rows = 0;

        public void setRows(int rows){
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return candidates.size();
        }

        public TextboxControl createTextbox(float itemHeight) {
            TextboxControl textBox = new TextboxControl();
            textBox.setTextAutowidth(true);
            textBox.setHeight(itemHeight);
            textBox.setGravityCenter();
            textBox.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onControlFocused(Control control) {
                    control.setTargetScale(1.2f);
                }

                @Override
                public void onControlUnfocused(Control control) {
                    control.setTargetScale(1);
                }
            });
            return textBox;
        }

        public void bindText(TextboxControl textboxControl, int index) {
            textboxControl.setText(candidates.get(index));
            // The listener captures the bound index, so a tap reports a position in the current
            // list, not the text.
            textboxControl.setOnClickListener(sender -> onCandidateClick(index, sender));
        }

        private void onCandidateClick(int index, Control sender){
            if (choiceListener != null) {
                choiceListener.onCandidateChoose(index);
            }
        }

        /**
         * Both release hooks do nothing; textboxes keep their last text and click listener until
         * rebound.
         */
        public void releaseTextbox(TextboxControl textBox) {
        }

        public void unbindTextbox(TextboxControl textboxControl) {
        }

        @Override
        public int getRows() {
            return rows;
        }

        @Override
        public Control createControl(float v) {
            return createTextbox(v);
        }

        @Override
        public void bindControl(Control control, int i) {
            bindText((TextboxControl) control, i);
        }

        @Override
        public void removeControl(Control control) {
            releaseTextbox((TextboxControl) control);
        }

        @Override
        public void unbindControl(Control control) {
            unbindTextbox((TextboxControl) control);
        }

        /**
         * Matches the bar colour at half alpha; its height is fixed to candidateHeight when it is
         * created.
         */
        @Override
        public Control createDelimiter() {
            RectangleControl delimiter = new RectangleControl();
            delimiter.setColor(50, 50, 50);
            delimiter.setAlpha(0.5f);
            delimiter.setSize(0.07f, candidateHeight);
            return delimiter;
        }
    }

    /**
     * n is an index into the list last passed to setCandidates.
     */
    public interface CandidateChoiceListener{
        void onCandidateChoose(int n);
    }

    public interface CandidatesMenuListener {
        void onCandidatesMenuExpanded();
        void onCandidatesMenuCollapsed();
        void onBackspaceClicked();
    }
}
