/*
 * Builds a voice-input panel from an equalizer, a mic icon, a speak-again button, a status textbox
 * and a complete button, and drives a speech recognizer only through the EventBus. Commands go out
 * as SpeechCommandEvent, and results and level readings come back through the two onEvent
 * handlers. The handlers and the start and stop methods only change speechActive, pendingResult
 * and the updatePending flag, and the controls are redrawn on the next onUpdate. init must run
 * before events or updates arrive, because they touch controls created there. dismiss ends any
 * session and leaves the bus.
 */
package com.bravebex.basevr.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.keyboard.EqualizerControl;
import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.events.SpeechRmsEvent;
import com.bravebex.basevr.fragments.keyboard.LanguageProvider;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

public class SpeechRecognitionFragment extends FrameLayout {
    private static final String logTag = "SpeechRecognitionFragment";

    public SpeechRecognitionFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    private SpeechRecognitionListener speechRecognitionListener = null;
    private ShowPermissionsListener showPermissionsListener = null;
    private ButtonControl micButton = null;
    private ButtonControl speakAgainButton = null;
    private ViewControl completeButton = null;
    private EqualizerControl equalizer = null;
    private TextboxControl textbox = null;
    private LanguageProvider languageProvider = null;

    /**
     * True from a successful startSpeech until a finished result arrives or stopSpeech runs; while
     * it is set, startSpeech refuses to start another session.
     */
    private boolean speechActive = false;
    /**
     * Any change to speech state sets this flag, and onUpdate clears it and redraws, so controls
     * change in the update loop and not inside event callbacks.
     */
    private boolean updatePending = false;
    private boolean completeButtonVisible = true;
    /**
     * Latest unfinished partial text; stopSpeech re-posts it as a finished result, so a session
     * stopped early still delivers what was heard.
     */
    private String pendingResult = null;
    /**
     * Read only when init builds the complete button, so setCompleteButtonText affects the label
     * only if called before init.
     */
    private String completeButtonText = "Submit";

    /**
     * Sent as PARAM_THRESHOLD2SPEECHSIZE on each start.
     */
    private int textSizeLimit = 100;

    private int inputProp = SpeechCommandEvent.PROP_SEARCH;

    /**
     * completeButton is null until init runs, so calling this earlier throws a
     * NullPointerException.
     */
    public void completeInput() {
        completeButton.click();
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener listener) {
        this.speechRecognitionListener = listener;
    }

    public void setShowPermissionsListener(ShowPermissionsListener showPermissionsListener) {
        this.showPermissionsListener = showPermissionsListener;
    }

    public void setLanguageProvider(LanguageProvider provider) {
        languageProvider = provider;
    }

    public void setCompleteButtonText(String text) {
        completeButtonText = text;
    }

    /**
     * Stores the flag for init and also applies it right away once the button exists, so it works
     * before or after init.
     */
    public void setCompleteButtonVisibility(boolean visible) {
        completeButtonVisible = visible;
        if (completeButton != null) {
            completeButton.setVisible(visible);
        }
    }

    /**
     * Read only by startSpeech, so a change applies from the next session onward.
     */
    public void setInputProp(int inputProp) {
        this.inputProp = inputProp;
    }

    @Override
    public void init() {
        super.init();

        // Every control below is laid out around this center point.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        ResourcesManager resourcesManager = getResourcesManager();

        equalizer = new EqualizerControl();
        ControlsBuilder.setBaseProperties(equalizer, centerX, centerY, 0, 0.5f, 0.5f, 8, 8);
        equalizer.setSprites(
            resourcesManager.getSprite("waves_white"),
            resourcesManager.getSprite("waves_orange")
        );
        addControl(equalizer);

        // The mic icon is only decoration: it has no active sprite, uid -1 matches no click case,
        // and it is made non-clickable, so updateSpeechControls only switches its alpha.
        micButton = createButton(centerX, centerY, -0.2f, 2, 2, "mic_normal_img", null, -1);
        micButton.setAlpha(0f);
        micButton.setClickable(false);

        // uid 1 makes this the start-speech or permission button in handleControlClick; it stays
        // transparent until updateSpeechControls sets its alpha.
        speakAgainButton = createButton(centerX, centerY, -0.2f, 4, 4, "speak_again_normal_img", "speak_again_hover_img", 1);
        speakAgainButton.setAlpha(0f);

        // The textbox goes at the larger bottom value of the speak-again button and the equalizer.
        float textBoxY = Math.max(speakAgainButton.getBottom(), equalizer.getBottom());
        textbox = new TextboxControl();
        ControlsBuilder.setBaseProperties(textbox, centerX, textBoxY, 0, 0.5f, 0.5f, 15, 1f);
        textbox.setGravityCenter();
        textbox.setBackgroundColor(0);
        addControl(textbox);

        // uid 2 makes clicks report input completion; the label is taken from completeButtonText
        // at this moment.
        completeButton = createViewButton(0, textbox.getBottom() + 1.7f, 6, 1.4f, 18, completeButtonText, R.drawable.button_orange_background, 2);
        completeButton.setPivot(0.5f, 0.5f);
        completeButton.setVisible(completeButtonVisible);

        // Shows the idle state (speechActive false) at once instead of waiting for the first
        // onUpdate.
        updateSpeechControls();

        EventBus eventBus = getEventBus();
        // The isRegistered guard keeps a repeated init from registering twice; a failure is only
        // logged, and the panel then gets no speech events.
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception exc) {
            FdLog.e(logTag, exc);
        }
    }

    @Override
    public void dismiss() {
        // Stopping first makes the recognizer receive COMMAND_STOP and lets any partial text be
        // posted before this object leaves the bus.
        stopSpeech();

        // Unregister errors are swallowed so that super.dismiss always runs.
        try {
            EventBus eventBus = getEventBus();
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception exc) {

        }

        super.dismiss();
    }

    /**
     * Every result reaches the listener first. An unfinished one is kept and keeps the session
     * active, while a finished one clears both: for example, ("hel", not finished) gives
     * pendingResult "hel" and speechActive true, then a finished event clears them. This handler
     * also receives the finished event that stopSpeech posts while this object is still
     * registered.
     */
    public void onEvent(SpeechResultEvent event) {
        FdLog.d(logTag, "speech: " + event.result + " finished: " + event.finished);
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onSpeechRecognitionResult(event);
        }
        pendingResult = event.finished ? null : event.result;
        speechActive = !event.finished;
        updatePending = true;
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);
        if (updatePending) {
            updatePending = false;
            updateSpeechControls();
        }
    }

    /**
     * Shows either the listening look (mic visible, equalizer shown, speak-now text) or the idle
     * look (speak-again visible, equalizer hidden, click-to-speak prompt); it needs the controls
     * built by init.
     */
    private void updateSpeechControls() {
        if (speechActive) {
            speakAgainButton.setAlpha(0);
            micButton.setAlpha(1f);
            equalizer.setVisible(true);
            textbox.setText(getResourcesManager().getString(R.string.common_speak_now_label));
        } else {
            speakAgainButton.setAlpha(1f);
            micButton.setAlpha(0);
            equalizer.setVisible(false);
            textbox.setText(getResourcesManager().getString(R.string.common_click_to_voice_input_label));
        }
    }

    public void onEvent(SpeechRmsEvent event) {
        FdLog.d(logTag, "RMS LEVEL: " + event.getRmsdB());
        // Level events can arrive before init has built the equalizer.
        if (equalizer != null) {
            equalizer.setPowerValue(event.getRmsdB());
        }
    }

    /**
     * Only posts the command; a subscriber to SpeechCommandEvent does the actual setup.
     */
    public void initSpeachRecognizer() {
        getEventBus().post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_INITIALIZE));
    }

    public void startSpeech() {
        EventBus eventBus = getEventBus();
        // Returns without posting when the microphone permission is missing, a session is already
        // active, or nothing on the bus handles SpeechCommandEvent, so the panel never shows
        // listening with no recognizer to hear it.
        if (!hasRecordPermission() || speechActive || !eventBus.hasSubscriberForEvent(SpeechCommandEvent.class)) {
            return;
        }
        // Drops leftover partial text from an earlier session, so a later stop cannot post it
        // again.
        pendingResult = null;
        Bundle params = new Bundle();
        params.putInt(SpeechCommandEvent.PARAM_THRESHOLD2SPEECHSIZE, textSizeLimit);
        params.putInt(SpeechCommandEvent.PARAM_THRESHOLDSILENCE, 4000);
        params.putInt(SpeechCommandEvent.PARAM_INPUT_PROP, inputProp);
        // Language is sent only when a provider has been set; otherwise the key is left out of the
        // bundle.
        if (languageProvider != null) {
            params.putInt(SpeechCommandEvent.PARAM_LANGUAGE, languageProvider.getCurrentLanguage());
        }
        eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_START, params));
        // The panel is marked active right after posting, without waiting for a reply; a finished
        // result or stopSpeech clears it.
        speechActive = true;
        updatePending = true;
    }

    public void stopSpeech() {
        if (speechActive) {
            EventBus eventBus = getEventBus();
            eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_STOP));
            // A non-empty partial result is re-posted as a SpeechResultEvent built with that text
            // and true, so listeners receive the words heard before the stop.
            if (!TextUtils.isEmpty(pendingResult)) {
                eventBus.post(new SpeechResultEvent(pendingResult, true));
            }
            pendingResult = null;
            speechActive = false;
            updatePending = true;
        }
    }

    public void releaseSpeechRecognizer() {
        getEventBus().post(new SpeechCommandEvent(SpeechCommandEvent.COMMAND_RELEASE));
    }

    /**
     * Builds a sprite button with a centered pivot and adds it to this frame; a null or empty
     * sprite name skips that sprite, and clicks go to handleControlClick.
     */
    private ButtonControl createButton(float x, float y, float z, float w, float h,
                                        String normalSpriteName, String activeSpriteName,
                                        int uid) {
        ResourcesManager resourcesManager = getResourcesManager();
        ButtonControl button = new ButtonControl();
        button.setUid(uid);
        button.setPivot(0.5f, 0.5f);
        button.setPosition(x, y, z);
        button.setSize(w, h);
        if (!TextUtils.isEmpty(normalSpriteName)) {
            button.setNormalSprite(resourcesManager.getSprite(normalSpriteName));
        }
        if (!TextUtils.isEmpty(activeSpriteName)) {
            button.setActiveSprite(resourcesManager.getSprite(activeSpriteName));
        }
        button.setOnClickListener(this::onButtonClicked);
        addControl(button);
        return button;
    }

    private void onButtonClicked(Control control) {
        handleControlClick(control);
    }

    /**
     * uid 1 starts speech when RECORD_AUDIO is granted, and otherwise asks for permission, using
     * the custom listener over the scene manager's dialog when one is set. uid 2 tells the
     * listener that input is complete. Any other uid, such as the mic's -1, is ignored.
     */
    private void handleControlClick(Control control) {
        switch ((int)control.getUid()) {
            case 1:
                if (!hasRecordPermission()) {
                    if (showPermissionsListener != null) {
                        showPermissionsListener.onShowPermissionsDialogue();
                    } else {
                        getSceneManager().showPermissionDialog();
                    }
                } else {
                    startSpeech();
                }
                break;
            case 2:
                if (speechRecognitionListener != null) {
                    speechRecognitionListener.onInputComplete();
                }
                break;
        }
    }

    /**
     * Builds a button backed by the simple_button layout; bindViewButton applies its background,
     * title and text size once the view is inflated. Focus switches the pressed state to show the
     * pressed look, and the view is redrawn only when that state actually changes.
     */
    private ViewControl createViewButton(float x, float y, float w, float h,
                                         float textSize, String title,
                                         @DrawableRes int bgRes, int uid) {
        ViewControl button = new ViewControl(getBravebexContext());
        button.setPivot(0, 0);
        button.setFixedSize(w, h);
        button.setPosition(x, y, 0);
        button.setUid(uid);
        button.setLayoutId(R.layout.simple_button);
        button.setOnInflateListener(view -> bindViewButton(bgRes, title, textSize, button, view));
        button.setOnClickListener(this::onViewButtonClicked);
        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (!button.isPressed()) {
                    button.setPressed(true);
                    button.invalidateView();
                }
            }

            @Override
            public void onControlUnfocused(Control control) {
                if (button.isPressed()) {
                    button.setPressed(false);
                    button.invalidateView();
                }
            }
        });
        button.invalidateView();
        button.setDisableWhenTransparent(true);
        addControl(button);
        return button;
    }

    /**
     * Text size is set in pixels, so the complete button's 18 means 18 raw pixels; the layout must
     * contain a TextView with the id title.
     */
    private static void bindViewButton(@DrawableRes int bgRes, String title, float textSize,
                                       ViewControl button, View view) {
        view.setBackgroundResource(bgRes);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.invalidateView();
    }

    private void onViewButtonClicked(Control control) {
        handleControlClick(control);
    }

    /**
     * Read only by startSpeech, so the new limit applies from the next session.
     */
    public void setTextSizeLimit(int textSizeLimit) {
        this.textSizeLimit = textSizeLimit;
    }

    /**
     * Checked at every start and every speak-again click, so a permission granted later works
     * without rebuilding the panel.
     */
    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(getResourcesManager().getContext(),
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets every result, partial or final, plus the complete-button click.
     */
    public interface SpeechRecognitionListener {
        void onSpeechRecognitionResult(SpeechResultEvent event);

        void onInputComplete();
    }

    /**
     * Lets the host show its own permission prompt in place of the scene manager's dialog.
     */
    public interface ShowPermissionsListener {
        void onShowPermissionsDialogue();
    }
}
