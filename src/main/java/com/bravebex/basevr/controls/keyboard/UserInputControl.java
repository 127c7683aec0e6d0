/*
 * Hosts a keyboard fragment, a speech-recognition fragment and a language-selection fragment in
 * one frame, shows one of them at a time, and keeps the latest typed or recognized text in
 * inputText, passing every change and every finished input to a UserInputListener. init builds all
 * children and has to run before onEvent, setLanguage, clearInput or completeInput, because they
 * use the fragments directly. At the end, init applies a default configuration unless one is
 * already stored and registers sticky on the event bus, so a UserInputConfigurationEvent can then
 * pick the language and the input method. The keyboard's language-switch key opens the selection
 * fragment, and the chosen language comes back through onLanguageSelected, which restores the view
 * of the current input method.
 */
package com.bravebex.basevr.controls.keyboard;

import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.InputLanguageDescriptor;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.SpeechResultEvent;
import com.bravebex.basevr.events.UserInputConfigurationEvent;
import com.bravebex.basevr.fragments.SpeechRecognitionFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLanguageSelectionFragment;
import com.bravebex.basevr.fragments.keyboard.LanguageProvider;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class UserInputControl extends FrameLayout
    implements LanguageProvider {

  /**
   * Input method codes used by every switch in this class; UNKNOWN is only the starting value, so
   * the first switchInputMethod call always differs and takes effect.
   */
  public static final int INPUT_METHOD_UNKNOWN = -1;
  public static final int INPUT_METHOD_KEYBOARD = 0;
  public static final int INPUT_METHOD_SPEECH_RECOGNITION = 1;

  /**
   * Stays -1 until setLanguage runs after init, so the first language applied always counts as a
   * change.
   */
  private int language = -1;
  private int inputMethod = INPUT_METHOD_UNKNOWN;
  /**
   * -100 means no prop was given; init forwards the prop only when it differs from this value.
   */
  private int speechInputProp = -100;

  /**
   * Shared by both buttons and the label, which all sit at the same spot; the show methods make
   * only one button visible at a time.
   */
  private float buttonX = 11f;
  private float buttonY = 7f;
  private float buttonSize = 3.5f;

  /**
   * Set at the end of init; setLanguage ignores calls until then, so a language cannot be applied
   * before the fragments exist.
   */
  private boolean initialized = false;
  private boolean startSpeechAutomatically = false;
  private boolean completeButtonOnVoiceInputVisible = true;

  private String inputText = "";
  private String completeButtonText = "Submit";
  private TextboxControl inputLabel;
  private ButtonControl keyboardButton;
  private ButtonControl micButton;
  private KeyboardFragment keyboardFragment = null;
  private SpeechRecognitionFragment speechRecognitionFragment = null;
  private KeyboardLanguageSelectionFragment languageSelectionFragment = null;
  private UserInputListener userInputListener = null;
  private UserInputConfigurationEvent configurationEvent = null;
  private SpeechRecognitionFragment.ShowPermissionsListener showPermissionsListener = null;
  private InputLanguageDescriptor[] inputLanguageDescriptors = null;

  /**
   * Checked once at construction; isVoiceInputAvailable also requires the configuration to allow
   * voice for the current language.
   */
  private final boolean speechRecognitionAvailable;

  public UserInputControl(@NonNull final BravebexContext bravebexContext) {
    super(bravebexContext);
    speechRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(getResourcesManager().getContext());
  }

  public void setUserInputListener(final UserInputListener userInputListener) {
    this.userInputListener = userInputListener;
  }

  /**
   * Stored so that init can pass it to the speech fragment; if the fragment already exists, it is
   * forwarded at once.
   */
  public void setShowPermissionsListener(final SpeechRecognitionFragment.ShowPermissionsListener showPermissionsListener) {
    this.showPermissionsListener = showPermissionsListener;
    if(speechRecognitionFragment != null) {
      speechRecognitionFragment.setShowPermissionsListener(showPermissionsListener);
    }
  }

  /**
   * The configuration is stored before anything else because isVoiceInputAvailable reads it, and
   * setLanguage runs first so that availability is looked up for the new language; without voice,
   * the keyboard is forced whatever the default input method is.
   */
  public void onEvent(final UserInputConfigurationEvent userInputConfigurationEvent) {
    this.configurationEvent = userInputConfigurationEvent;
    setLanguage(userInputConfigurationEvent.defaultInputLanguage);
    final int userInputMethod = isVoiceInputAvailable()
        ? userInputConfigurationEvent.defaultInputMethod : INPUT_METHOD_KEYBOARD;
    switchInputMethod(userInputMethod);
  }

  /**
   * Delegates to the active fragment; while the method is still UNKNOWN, nothing happens.
   */
  public void completeInput() {
    switch (inputMethod) {
      case INPUT_METHOD_KEYBOARD:
        keyboardFragment.completeInput();
        break;
      case INPUT_METHOD_SPEECH_RECOGNITION:
        speechRecognitionFragment.completeInput();
        break;
    }
  }

  /**
   * Does nothing before init or when the language is unchanged. A real change reconfigures the
   * keyboard, restarts speech recognition if it is active, and redraws the selection list.
   */
  public void setLanguage(final int language) {
    if (initialized && this.language != language) {
      this.language = language;
      keyboardFragment.setLanguage(language);
      // Candidates are shown only for id 1, which the factories in this package map to the Chinese
      // layouts and input manager.
      keyboardFragment.setCandidatesVisibility(language == 1);
      if (inputMethod == INPUT_METHOD_SPEECH_RECOGNITION) {
        restartSpeechRecognition();
      }
      if (languageSelectionFragment != null) {
        languageSelectionFragment.invalidate();
      }
    }
  }

  /**
   * Notifies the listener with "" and resets the keyboard's history, so later typing starts from
   * empty text.
   */
  public void clearInput() {
    updateInputText("");
    keyboardFragment.setInputHistory(inputText);
  }

  /**
   * Kept for init; if the selection fragment already exists, the list is applied right away.
   */
  public void setInputLanguageDescriptors(final InputLanguageDescriptor... inputLanguageDescriptors) {
    this.inputLanguageDescriptors = inputLanguageDescriptors;
    if (languageSelectionFragment != null) {
      languageSelectionFragment.setLanguageDescriptors(Arrays.asList(inputLanguageDescriptors));
    }
  }

  public void setStartSpeechRecognitionAutomatically(final boolean startAutomatically) {
    this.startSpeechAutomatically = startAutomatically;
  }

  /**
   * Read only in init, so this setter and the next one take effect only when called before init.
   */
  public void setCompleteButtonText(final String text) {
    this.completeButtonText = text;
  }

  public void setCompleteButtonOnVoiceInputVisibility(final boolean visibility) {
    this.completeButtonOnVoiceInputVisible = visibility;
  }

  public void setSpeechInputProp(final int speechInputProp) {
    this.speechInputProp = speechInputProp;
    if(speechRecognitionFragment != null) {
      speechRecognitionFragment.setInputProp(speechInputProp);
    }
  }

  @Override
  public void init() {
    // Children are added in this order: the two buttons, the label, the speech fragment, the
    // keyboard fragment, the selection fragment.
    super.init();

    final ResourcesManager resourcesManager = getResourcesManager();

    keyboardButton = new ButtonControl();
    keyboardButton.setPivot(0.5f, 0.5f);
    keyboardButton.setPosition(buttonX, buttonY, 0);
    keyboardButton.setSize(buttonSize, buttonSize);
    keyboardButton.setNormalSprite(resourcesManager.getSprite("keyboard_normal_img"));
    keyboardButton.setActiveSprite(resourcesManager.getSprite("keyboard_hover_img"));
    keyboardButton.setOnClickListener(this::onKeyboardClick);
    addControl(keyboardButton);

    micButton = new ButtonControl();
    micButton.setPivot(0.5f, 0.5f);
    micButton.setPosition(buttonX, buttonY, 0);
    micButton.setSize(buttonSize, buttonSize);
    micButton.setNormalSprite(resourcesManager.getSprite("mic_normal_img"));
    micButton.setActiveSprite(resourcesManager.getSprite("mic_hover_img"));
    micButton.setOnClickListener(this::onMicClick);
    addControl(micButton);

    inputLabel = new TextboxControl();
    // The label uses the buttons' x and buttonY plus half the button size (7 + 3.5 / 2 = 8.75 with
    // the defaults), with the button size as its width.
    ControlsBuilder.setBaseProperties(inputLabel, buttonX, buttonY + buttonSize / 2, 0f, 0.5f, 0.5f, buttonSize, 1f);
    inputLabel.setGravityCenter();
    inputLabel.setBackgroundColor(0);
    inputLabel.setFocusable(false);

    addControl(inputLabel);

    speechRecognitionFragment = new SpeechRecognitionFragment(getBravebexContext());
    speechRecognitionFragment.setPivot(0.5f, 0.5f);
    speechRecognitionFragment.setVisibilityChecking(false);
    speechRecognitionFragment.setCompleteButtonText(completeButtonText);
    speechRecognitionFragment.setCompleteButtonVisibility(completeButtonOnVoiceInputVisible);
    speechRecognitionFragment.setShowPermissionsListener(showPermissionsListener);
    // Each recognition result replaces the whole inputText instead of appending to it; completing
    // hands the current text to the listener.
    speechRecognitionFragment.setSpeechRecognitionListener(new SpeechRecognitionFragment.SpeechRecognitionListener() {
      @Override
      public void onSpeechRecognitionResult(final SpeechResultEvent speechResultEvent) {
        updateInputText(speechResultEvent.result);
      }

      @Override
      public void onInputComplete() {
        if (userInputListener != null) {
          userInputListener.onInputFinish(inputText);
        }
      }
    });
    // The speech fragment reads the language through getCurrentLanguage.
    speechRecognitionFragment.setLanguageProvider(this);
    if (speechInputProp != -100) {
      speechRecognitionFragment.setInputProp(speechInputProp);
    }
    addControl(speechRecognitionFragment);

    keyboardFragment = new KeyboardFragment(getBravebexContext());
    keyboardFragment.setVisibilityChecking(false);
    // The language-switch key stops and releases the recognizer when speech is active, because
    // onLanguageSelected creates it again once a language is chosen.
    keyboardFragment.setKeyboardListener(new KeyboardFragment.KeyboardListener() {
      @Override
      public void onLanguageSwitch() {
        if (inputMethod == INPUT_METHOD_SPEECH_RECOGNITION) {
          speechRecognitionFragment.stopSpeech();
          speechRecognitionFragment.releaseSpeechRecognizer();
        }
        showLanguageSelection();
      }

      @Override
      public void onTextChange(final String text) {
        updateInputText(text);
      }

      @Override
      public void onInputEnd() {
        if (userInputListener != null) {
          userInputListener.onInputFinish(inputText);
        }
      }
    });
    addControl(keyboardFragment);

    // Starts hidden and behind the other children (z -1); only showLanguageSelection makes it
    // visible.
    languageSelectionFragment = new KeyboardLanguageSelectionFragment(getBravebexContext());
    languageSelectionFragment.setVisibilityChecking(false);
    languageSelectionFragment.setVisible(false);
    languageSelectionFragment.setZ(-1f);
    languageSelectionFragment.setLanguageSelectionListener(this::onLanguageSelected);
    languageSelectionFragment.setLanguageProvider(this::getSelectedLanguage);
    if (inputLanguageDescriptors != null) {
      languageSelectionFragment.setLanguageDescriptors(Arrays.asList(inputLanguageDescriptors));
    }
    addControl(languageSelectionFragment);

    // Set before the default onEvent below, so its setLanguage call is not ignored.
    initialized = true;

    // Skipped when a configuration was already stored.
    if (configurationEvent == null) {
      onEvent(new UserInputConfigurationEvent());
    }

    final EventBus eventBus = getEventBus();
    // Prevents registering the same subscriber twice; registerSticky also delivers a sticky
    // configuration event that was posted earlier.
    if (!eventBus.isRegistered(this)) {
      eventBus.registerSticky(this);
    }
  }

  private void onKeyboardClick(final Control control) {
    switchInputMethod(INPUT_METHOD_KEYBOARD);
  }

  private void onMicClick(final Control control) {
    switchInputMethod(INPUT_METHOD_SPEECH_RECOGNITION);
  }

  private void onLanguageSelected(final int language) {
    // Picking the language already in use makes setLanguage return early, so the recognizer
    // released when the selection opened has to be created again here.
    if (this.language == language && inputMethod == INPUT_METHOD_SPEECH_RECOGNITION) {
      speechRecognitionFragment.initSpeachRecognizer();
      if (startSpeechAutomatically) {
        speechRecognitionFragment.startSpeech();
      }
    }
    setLanguage(language);
    // Hides the selection fragment and shows the controls of the current input method again.
    updateInputVisibility();
  }

  private int getSelectedLanguage() {
    return language;
  }

  @Override
  public int getCurrentLanguage() {
    return language;
  }

  @Override
  public void dismiss() {
    final EventBus eventBus = getEventBus();
    if (eventBus.isRegistered(this)) {
      eventBus.unregister(this);
    }
    super.dismiss();
  }

  private void updateInputText(final String text) {
    // null is stored as "", so listeners and the keyboard history never receive null.
    this.inputText = text != null ? text : "";
    if (userInputListener != null) {
      userInputListener.onTextChange(inputText);
    }
  }

  private boolean isVoiceInputAvailable() {
    // Needs configurationEvent to be set; languages missing from the availability map count as
    // having no voice input.
    return speechRecognitionAvailable && configurationEvent.voiceInputAvailability.get(language, false);
  }

  private void switchInputMethod(final int userInputMethod) {
    // Choosing the method already active does nothing, so repeated button clicks do not restart
    // recognition or clear the text.
    if (userInputMethod != inputMethod) {
      inputMethod = userInputMethod;
      switch (inputMethod) {
        case INPUT_METHOD_KEYBOARD:
          // The current text becomes keyboard history, so typing continues after whatever speech
          // produced.
          keyboardFragment.setInputHistory(inputText);
          speechRecognitionFragment.stopSpeech();
          speechRecognitionFragment.releaseSpeechRecognizer();
          // Outside language selection, the label is shown with the visible button and names its
          // method: the mic label in keyboard mode, the keyboard label in speech mode.
          inputLabel.setText(getResourcesManager().getString(R.string.common_mic_label));
          break;
        case INPUT_METHOD_SPEECH_RECOGNITION:
          // Speech input always starts from empty text; clearInput also notifies the listener with
          // "".
          clearInput();
          speechRecognitionFragment.initSpeachRecognizer();
          if (startSpeechAutomatically) {
            speechRecognitionFragment.startSpeech();
          }
          inputLabel.setText(getResourcesManager().getString(R.string.common_keyboard_label));
          break;
      }
      updateInputVisibility();
    }
  }

  /**
   * Release followed by init makes a new recognizer, which picks up the current language.
   */
  private void restartSpeechRecognition() {
    speechRecognitionFragment.stopSpeech();
    speechRecognitionFragment.releaseSpeechRecognizer();
    speechRecognitionFragment.initSpeachRecognizer();
    if (startSpeechAutomatically) {
      speechRecognitionFragment.startSpeech();
    }
  }

  private void showLanguageSelection() {
    speechRecognitionFragment.setVisible(false);
    keyboardFragment.setVisible(false);
    keyboardButton.setVisible(false);
    micButton.setVisible(false);
    inputLabel.setVisible(false);
    languageSelectionFragment.setVisible(true);
  }

  /**
   * The mic button and its label appear only when voice input is available for the current
   * language.
   */
  private void showKeyboardInput() {
    languageSelectionFragment.setVisible(false);
    speechRecognitionFragment.setVisible(false);
    keyboardFragment.setVisible(true);
    keyboardButton.setVisible(false);
    final boolean voiceInputAvailable = isVoiceInputAvailable();
    micButton.setVisible(voiceInputAvailable);
    inputLabel.setVisible(voiceInputAvailable);
  }

  private void showSpeechInput() {
    languageSelectionFragment.setVisible(false);
    speechRecognitionFragment.setVisible(true);
    keyboardFragment.setVisible(false);
    keyboardButton.setVisible(true);
    micButton.setVisible(false);
    inputLabel.setVisible(true);
  }

  /**
   * Does nothing while the method is UNKNOWN.
   */
  private void updateInputVisibility() {
    switch (inputMethod) {
      case INPUT_METHOD_KEYBOARD:
        showKeyboardInput();
        break;
      case INPUT_METHOD_SPEECH_RECOGNITION:
        showSpeechInput();
        break;
    }
  }

  public interface UserInputListener {
    void onTextChange(String text);

    void onInputFinish(String text);
  }
}
