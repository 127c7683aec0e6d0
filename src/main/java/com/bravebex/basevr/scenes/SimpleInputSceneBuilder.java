/*
 * Fluent builder that collects options for a SimpleInputScene. build creates an anonymous subclass
 * whose onInputFinished forwards the text to the given listener and dismisses the scene when
 * dismissOnFinish was chosen. Each with-method sets one field and returns the builder, and build
 * copies every field onto the new scene through its setters, so the options are in place before
 * the scene's onCreate reads them. By default the home and back buttons are hidden, the complete
 * button stays on for voice input, and no skybox or tutorial is added.
 */
package com.bravebex.basevr.scenes;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.BravebexContext;

public class SimpleInputSceneBuilder {
    private boolean withSkybox;
    private boolean dismissOnFinish;
    private boolean startSpeechRecognitionAutomatically = false;
    /**
     * -100 marks "not set", matching the scene's own marker, and build skips forwarding it.
     */
    private int speechInputProp = -100;
    private String initText = null;
    private String completeButtonText = null;
    private boolean backActionButton;
    private boolean homeActionButton;
    private ITutorialProvider tutorialProvider;
    private boolean completeButtonOnVoiceInput;

    public static SimpleInputSceneBuilder getBuilder() {
        return new SimpleInputSceneBuilder();
    }

    /**
     * The scene shows its back button by default, but build always passes this flag, so the button
     * appears only after withBackActionButton.
     */
    public SimpleInputSceneBuilder() {
        withSkybox = false;
        dismissOnFinish = false;
        backActionButton = false;
        homeActionButton = false;
        completeButtonOnVoiceInput = true;
        initText = null;
        completeButtonText = null;
        tutorialProvider = null;
    }

    public SimpleInputSceneBuilder withSkybox() {
        withSkybox = true;
        return this;
    }

    public SimpleInputSceneBuilder dismissOnFinish() {
        dismissOnFinish = true;
        return this;
    }

    public SimpleInputSceneBuilder withInitText(String text) {
        initText = text;
        return this;
    }

    public SimpleInputSceneBuilder withCompletionButtonText(String text) {
        completeButtonText = text;
        return this;
    }

    public SimpleInputSceneBuilder withTutorial(ITutorialProvider tutorialProvider) {
        this.tutorialProvider = tutorialProvider;
        return this;
    }

    public SimpleInputSceneBuilder withHomeActionButton() {
        homeActionButton = true;
        return this;
    }

    public SimpleInputSceneBuilder withBackActionButton() {
        backActionButton = true;
        return this;
    }

    public SimpleInputSceneBuilder withStartSpeechRecognitionAutomatically() {
        startSpeechRecognitionAutomatically = true;
        return this;
    }

    public SimpleInputSceneBuilder withoutCompleteButtonOnVoiceInput() {
        completeButtonOnVoiceInput = false;
        return this;
    }

    public SimpleInputSceneBuilder withSpeechInputProp(int prop) {
        speechInputProp = prop;
        return this;
    }

    public SimpleInputScene build(@NonNull BravebexContext context, final InputFinishListener listener) {
        SimpleInputScene scene = new SimpleInputScene(context) {
            @Override
            public void onInputFinished(String input) {
                // The listener is notified before the scene is dismissed.
                listener.onInputFinish(input);
                if (SimpleInputSceneBuilder.this.dismissOnFinish) {
                        dismiss();
                }
            }
        };
        scene.setWithSkybox(withSkybox);
        scene.setInitText(initText);
        scene.setCompleteButtonText(completeButtonText);
        // A null provider also turns off the tutorial button and the one-time tutorial.
        scene.setTutorialProvider(tutorialProvider);
        scene.setHomeActionButtonIsVisible(homeActionButton);
        scene.setBackActionButtonIsVisible(backActionButton);
        scene.setCompleteButtonOnVoiceInputVisibility(completeButtonOnVoiceInput);
        scene.setStartSpeechRecognitionAutomatically(startSpeechRecognitionAutomatically);
        if (speechInputProp != -100) {
            scene.setSpeechInputProp(speechInputProp);
        }
        return scene;
    }

    public interface InputFinishListener {
        void onInputFinish(String input);
    }
}
