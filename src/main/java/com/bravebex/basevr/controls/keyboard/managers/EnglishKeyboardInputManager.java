package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.events.CandidatesRequestEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks for candidates using all text typed after the history, with an empty pinyin part.
 */
public class EnglishKeyboardInputManager extends AbstractKeyboardInputManager {
  
  private static final String logTag = "EnglishKeyboardInputManager";

  public EnglishKeyboardInputManager(final KeyboardInputManagerListener inputListener, final CharSequence inputHistory, final EventBus eventBus) {
    super(inputListener, inputHistory, eventBus);
  }

  @Override
  protected void requestCandidates() {
    eventBus.post(new CandidatesRequestEvent(inputText.substring(currentInputStart), "", 0));
  }
}
