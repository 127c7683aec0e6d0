/*
 * Abstract scene showing a semi-transparent panel with a one-line textbox above a text and voice
 * input control; it hands the finished text to subclasses through onInputFinished. Setters store
 * options that onCreate reads when it builds the controls, so they must be called before onCreate
 * to take effect. The action-bar flags are read whenever getActions builds the list. onStart may
 * install the current skybox and starts the scene transparent, while onStop removes the skybox
 * only if this scene added it.
 */
package com.bravebex.basevr.scenes;

import android.support.annotation.NonNull;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.keyboard.UserInputControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;

public abstract class SimpleInputScene extends ActionsScene {
    private static final String TAG = SimpleInputScene.class.getSimpleName();
    /**
     * -100 marks "not set": onCreate forwards the value to the input control only when it differs.
     */
    protected int speechInputProp = -100;
    private boolean withSkybox;
    /**
     * Set from the provider in setTutorialProvider and cleared by the first isTutorialShown call.
     */
    protected boolean withTutorialScene = false;
    protected boolean withCompleteButtonOnVoiceInput = true;
    protected boolean startSpeechRecognitionAutomatically = false;
    private boolean backActionButtonVisible = true;
    private boolean homeActionButtonVisible = false;
    private boolean showTutorialActionButtonVisible = false;
    private ITutorialProvider tutorialProvider;
    /**
     * Records that onStart installed the skybox, so onStop removes only one it added itself.
     */
    protected boolean isSkyboxAdded = false;
    protected String initText = null;
    protected String completeButtonText = null;

    protected RectangleControl background = null;
    protected UserInputControl userInput = null;
    protected TextboxControl inputTextbox = null;

    public SimpleInputScene(@NonNull BravebexContext context) {
        super(context);
        withSkybox = false;
        tutorialProvider = null;
    }

    public void setStartSpeechRecognitionAutomatically(boolean startSpeechRecognitionAutomatically) {
        this.startSpeechRecognitionAutomatically = startSpeechRecognitionAutomatically;
    }

    public void setWithSkybox(boolean withSkybox) {
        this.withSkybox = withSkybox;
    }

    public void setTutorialProvider(ITutorialProvider tutorialProvider) {
        // A non-null provider turns on both the tutorial action button and the one-time tutorial.
        // A later setShowTutorialActionButtonIsVisible call can still override the button.
        withTutorialScene = (tutorialProvider != null);
        showTutorialActionButtonVisible = (tutorialProvider != null);
        this.tutorialProvider = tutorialProvider;
    }

    public void setBackActionButtonIsVisible(boolean backActionButtonVisible) {
        this.backActionButtonVisible = backActionButtonVisible;
    }

    public void setHomeActionButtonIsVisible(boolean homeActionButtonVisible) {
        this.homeActionButtonVisible = homeActionButtonVisible;
    }

    public void setShowTutorialActionButtonIsVisible(boolean showTutorialActionButtonVisible) {
        this.showTutorialActionButtonVisible = showTutorialActionButtonVisible;
    }

    public void setInitText(String text) {
        initText = text;
    }

    public void setCompleteButtonText(String text) {
        completeButtonText = text;
    }

    public void setCompleteButtonOnVoiceInputVisibility(boolean visibility) {
        withCompleteButtonOnVoiceInput = visibility;
    }

    public void setSpeechInputProp(int speechInputProp) {
        this.speechInputProp = speechInputProp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FdLog.d(TAG, "onCreate");
        setRangeY((float) Math.PI / 2);

        background = new RectangleControl();
        background.setColor(0, 0, 0);
        background.setAlpha(0.6f);
        background.setPivot(0.5f, 0.5f);
        background.setSize(33, 25);
        background.setZ(2);
        addControl(background);

        inputTextbox = new TextboxControl();
        inputTextbox.setPivot(0, 0);
        inputTextbox.setPosition(-10, -9, 0);
        inputTextbox.setSize(20, 2);
        // Starts empty and takes initText only if one was set before onCreate.
        inputTextbox.setText("");
        inputTextbox.setGravityCenter();
        inputTextbox.setTextColor(0xFFFFFFFF);
        inputTextbox.setCursorColor(0xFFFF0000);
        inputTextbox.setBackgroundColor(0x44FFFFFF);
        if (initText != null) {
            inputTextbox.setText(initText);
        }
        addControl(inputTextbox);
        userInput = new UserInputControl(getBravebexContext());
        userInput.setSize(20, 10);
        userInput.setY(1);
        userInput.setCompleteButtonOnVoiceInputVisibility(withCompleteButtonOnVoiceInput);
        userInput.setStartSpeechRecognitionAutomatically(startSpeechRecognitionAutomatically);
        if (completeButtonText != null) {
            userInput.setCompleteButtonText(completeButtonText);
        }
        userInput.setShowPermissionsListener(this::showPermissionDialog);
        userInput.setUserInputListener(new UserInputControl.UserInputListener() {
            @Override
            public void onInputFinish(String text) {
                // Makes the cursor fully transparent once input ends, then hands the text to the
                // subclass.
                inputTextbox.setCursorColor(0x00000000);
                onInputFinished(text);
            }

            @Override
            public void onTextChange(String text) {
                // Copies every text change into the textbox so it shows the current input.
                inputTextbox.setText(text);
            }
        });
        if (speechInputProp != -100) {
            userInput.setSpeechInputProp(speechInputProp);
        }
        addControl(userInput);
    }

    private void showPermissionDialog() {
        getBravebexContext().getSceneManager().showPermissionDialog(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FdLog.d(TAG, "onStart");
        // Adds a skybox only when none is present. An existing one is left alone and is not
        // removed on stop.
        if (withSkybox && !getBravebexContext().getSceneManager().hasSkybox()) {
            isSkyboxAdded = true;
            getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());
        }
        // Starts fully transparent with a target alpha of 1.
        setAlpha(0);
        setTargetAlpha(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        FdLog.d(TAG, "onStop");
        if (isSkyboxAdded) {
            isSkyboxAdded = false;
            getSceneManager().setSkybox(null);
        }
    }

    @Override
    protected ArrayList<ActionsScene.ActionItem> getActions() {
        ArrayList<ActionsScene.ActionItem> actions = new ArrayList<>();
        // Ids 0, 1 and 2 here must match the cases in onActionClicked. The list order is home,
        // back, tutorial, skipping hidden buttons.
        if (homeActionButtonVisible) {
            actions.add(new ActionsScene.ActionItem(0,
                                                    R.drawable.home_normal, R.drawable.home_pressed,
                                                    getString(R.string.common_actionbar_home)));
        }
        if (backActionButtonVisible) {
            actions.add(new ActionsScene.ActionItem(1,
                                                    R.drawable.back_normal, R.drawable.back_pressed,
                                                    getString(R.string.common_actionbar_back)));
        }
        if (showTutorialActionButtonVisible) {
            actions.add(new ActionsScene.ActionItem(2,
                                                    R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed,
                                                    getString(R.string.common_actionbar_tutorial)));
        }
        return actions;
    }

    @Override
    public void onActionClicked(int buttonId) {
        super.onActionClicked(buttonId);
        switch (buttonId) {
            // Home and back both call onBack.
            case 0:
            case 1:
                onBack();
                break;
            case 2:
                showTutorial();
                break;
        }
    }

    @Override
    public boolean isTutorialShown() {
        // Returns false exactly once when a provider was set, so the tutorial can be shown on the
        // first check. Every later call, and every call without a provider, returns true.
        if (withTutorialScene) {
            withTutorialScene = false;
            return false;
        }
        return true;
    }

    @Override
    public Scene getTutorial() {
        // Falls back to the base class tutorial when no provider is set.
        if (tutorialProvider != null) {
            return tutorialProvider.getTutorialScene();
        }
        return super.getTutorial();
    }

    public abstract void onInputFinished(String input);
}
