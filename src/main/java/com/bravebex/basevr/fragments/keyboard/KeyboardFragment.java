/*
 * Top-level keyboard that combines a candidates strip, a per-language layouts holder that shows
 * the key layouts, and an input manager that turns key presses into text and suggestions. Keys
 * from the layouts reach onKeyClicked: layout-switch keys change the shown layout,
 * "switchLanguage" goes to the outer listener and everything else goes to the input manager. The
 * manager calls back with text changes, new candidates and input end, which are passed to the
 * candidates strip or the outer listener. setLanguage swaps both manager and layouts holder while
 * carrying over the input history, and init picks language 0 if none was set.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.keyboard.layouts.AbstractKeyboardLayoutsHolder;
import com.bravebex.basevr.controls.keyboard.managers.AbstractKeyboardInputManager;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.List;

public class KeyboardFragment extends FrameLayout implements AbstractKeyboardInputManager.KeyboardInputManagerListener,
        KeyboardLayoutFragment.OnKeyboardKeyClickListener {

    public static final int LAYOUT_LETTERS = 0;
    public static final int LAYOUT_CAPITAL_LETTERS = 1;
    public static final int LAYOUT_SYMBOLS = 2;

    private final int layoutCount = 2;

    private int currentLayout = LAYOUT_LETTERS;
    /**
     * Layout restored on every language change.
     */
    private final int initialLayout = LAYOUT_LETTERS;
    /**
     * -1 means no language chosen yet; init then picks 0.
     */
    private int language = -1;
    /**
     * Remembered so a visibility set before init is applied when the strip is created.
     */
    private boolean candidatesVisible = true;

    private AbstractKeyboardInputManager inputManager = null;
    private AbstractKeyboardLayoutsHolder layoutsHolder;
    private CandidatesFragment candidatesFragment = null;

    public interface KeyboardListener {
        void onInputEnd();
        void onTextChange(String text);
        void onLanguageSwitch();
    }

    private KeyboardListener listener;

    public KeyboardFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Sends an enter key straight to the input manager, bypassing layout switching; needs a
     * manager, so only works after a language is set.
     */
    public void completeInput(){
        inputManager.onKeyClicked(new KeyItem("enter", null));
    }

    /**
     * The manager is replaced first so it can carry the old history, then the old holder's layouts
     * are removed before the new holder is fetched; if getInstance returns null the holder stays
     * null.
     */
    public void setLanguage(int language){
        if (language != this.language) {
            this.language = language;
            replaceInputManager();
            currentLayout = initialLayout;

            if (layoutsHolder != null){
                layoutsHolder.removeLayoutsFromFragment(this);
            }
            layoutsHolder = AbstractKeyboardLayoutsHolder.getInstance(language, getBravebexContext());
            if (layoutsHolder != null) {
                layoutsHolder.setOnKeyClickListener(this);
                layoutsHolder.updateState(currentLayout);
                layoutsHolder.addLayoutsToFragment(this);
            }
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setCandidatesVisibility(boolean visible){
        candidatesVisible = visible;
        if (candidatesFragment != null){
            candidatesFragment.setVisible(visible);
        }
    }

    /**
     * Dropped when no manager exists yet; a new manager only inherits history from the previous
     * one.
     */
    public void setInputHistory(CharSequence history){
        if (inputManager != null) {
            inputManager.setHistory(history);
        }
    }

    @Override
    public void init() {
        super.init();

        candidatesFragment = new CandidatesFragment(getBravebexContext());
        candidatesFragment.setVisible(candidatesVisible);
        candidatesFragment.setSize(20, 10);
        candidatesFragment.setPosition(-1, -5.2f, 0);
        candidatesFragment.setCandidateHeight(2f);
        candidatesFragment.setCandidateChoiceListener(this::onCandidateChosen);
        // Expanding hides the key layouts to make room; collapsing re-applies the current layout
        // through updateState.
        candidatesFragment.setCandidatesMenuListener(new CandidatesFragment.CandidatesMenuListener() {
            @Override
            public void onCandidatesMenuExpanded() {
                layoutsHolder.setVisible(false);
            }

            @Override
            public void onCandidatesMenuCollapsed() {
                layoutsHolder.updateState(currentLayout);
            }

            @Override
            public void onBackspaceClicked() {
                if (inputManager != null){
                    inputManager.onKeyClicked(new KeyItem("backspace", null));
                }
            }
        });
        addControl(candidatesFragment);

        if (language == -1) {
            setLanguage(0);
        }

        // Reached only when setLanguage left the holder null; retries getInstance for the same
        // language.
        if (layoutsHolder == null) {
            layoutsHolder = AbstractKeyboardLayoutsHolder.getInstance(language, getBravebexContext());
            layoutsHolder.setOnKeyClickListener(this);
            layoutsHolder.updateState(currentLayout);
            layoutsHolder.addLayoutsToFragment(this);
        }
    }

    private void onCandidateChosen(int n){
        if (inputManager != null){
            inputManager.onCandidateChoose(n);
        }
    }

    @Override
    public void onKeyClicked(KeyItem key) {
        // A non-negative layout means a layout-switch key, which is handled here and never reaches
        // the input manager.
        int layout = layoutForKey(key);
        if (layout >= 0) {
            currentLayout = layout;
            layoutsHolder.updateState(currentLayout);
        } else if (key.key.equals("switchLanguage")) {
            if (listener != null) {
                listener.onLanguageSwitch();
            }
        } else {
            if (inputManager != null) {
                inputManager.onKeyClicked(key);
            }
        }
    }

    @Override
    public void onInputEnd() {
        if (listener != null) {
            listener.onInputEnd();
        }
    }

    @Override
    public void onCandidatesUpdate(List<String> candidates){
        candidatesFragment.setCandidates(candidates);
    }

    @Override
    public void onTextChange(String text) {
        if (listener != null) {
            listener.onTextChange(text);
        }
    }

    @Override
    public void dismiss() {
        // The manager is dismissed before the fragment itself.
        inputManager.dismiss();
        super.dismiss();
    }

    /**
     * Maps the three switch key names to layout constants and returns -1 for every other key.
     */
    private int layoutForKey(KeyItem key) {
        if (key.key.equals("switchCapLetters")) {
            return LAYOUT_CAPITAL_LETTERS;
        } else if (key.key.equals("switchLetters")) {
            return LAYOUT_LETTERS;
        } else if (key.key.equals("switchSymbols")){
            return LAYOUT_SYMBOLS;
        }
        return -1;
    }

    /**
     * The old manager is told of the language change, its history is saved, and it is dismissed
     * before a new one is built with this fragment as listener, the new language and the saved
     * history.
     */
    private void replaceInputManager(){
        String inputHistory = "";
        if (inputManager != null){
            inputManager.notifyLanguageChanged();
            inputHistory = inputManager.getHistory();
            inputManager.dismiss();
        }
        inputManager = AbstractKeyboardInputManager.getKeyboardInputManager(this, language, inputHistory, getEventBus());
    }
}
