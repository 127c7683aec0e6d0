/*
 * Turns key presses into edits of a StringBuilder and reports each new text to a
 * KeyboardInputManagerListener. After every edit it asks for word candidates by posting a request
 * event (built by the subclass), and the answer arrives as a CandidatesListEvent, whose onEvent
 * forwards the list to the listener. The constructor registers the manager on the bus, so dismiss
 * must be called to unregister it. currentInputStart marks where the given history ends and the
 * newly typed text begins.
 */
package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.events.CandidatesListEvent;
import com.bravebex.basevr.fragments.keyboard.CandidatesFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractKeyboardInputManager
    implements CandidatesFragment.CandidateChoiceListener, KeyboardLayoutFragment.OnKeyboardKeyClickListener {

  private static final String logTag = "AbstractKeyboardInputManager";
  protected EventBus eventBus;
  protected StringBuilder inputText;
  protected int currentInputStart;
  protected List<String> candidates;
  protected KeyboardInputManagerListener listener;

  public AbstractKeyboardInputManager(final KeyboardInputManagerListener inputListener, final CharSequence inputHistory, final EventBus eventBus) {
    listener = inputListener;
    this.eventBus = eventBus;
    // Registration happens before setHistory, which subclasses override; the overrides therefore
    // run before the subclass's own constructor.
    eventBus.register(this);
    setHistory(inputHistory);
    // An empty list makes candidates non-null from the start and clears any candidates the
    // listener still shows.
    onCandidatesReceive(new ArrayList<>());
  }

  /**
   * Uses the same ids as the layout factory: 0 and 1; any other id returns null.
   */
  public static AbstractKeyboardInputManager getKeyboardInputManager(final KeyboardInputManagerListener inputListener, final int languageId, final CharSequence inputHistory, final EventBus eventBus) {
    switch (languageId) {
      case 0:
        return new EnglishKeyboardInputManager(inputListener, inputHistory, eventBus);
      case 1:
        return new ChineseKeyboardInputManager(inputListener, inputHistory, eventBus);
    }
    return null;
  }

  public final void onEvent(final CandidatesListEvent candidatesListEvent) {
    onCandidatesReceive(candidatesListEvent.candidates);
  }

  /**
   * Reuses the existing builder; currentInputStart is set to the history length, so history "abc"
   * gives 3 and new keys go after it.
   */
  public void setHistory(final CharSequence inputHistory) {
    if (inputText != null) {
      inputText.delete(0, inputText.length());
    } else {
      inputText = new StringBuilder();
    }
    inputText.append(inputHistory);
    currentInputStart = inputHistory.length();
  }

  public String getHistory() {
    return inputText.toString();
  }

  public void notifyLanguageChanged() {}

  public void dismiss() {
    eventBus.unregister(this);
  }

  /**
   * Keys named "backspace", "enter" and "clear" are actions, and any other key is text; enter
   * returns early, so it neither sends a text update nor asks for candidates.
   */
  @Override
  public void onKeyClicked(final KeyItem keyItem) {
    FdLog.d(logTag, "onKeyClicked: " + keyItem.key);
    if (keyItem.key.equals("backspace")) {
      onActionBackspace();
    } else if (keyItem.key.equals("enter")) {
      onActionEnter();
      return;
    } else if (keyItem.key.equals("clear")) {
      onActionClear();
    } else {
      handleOtherKeys(keyItem);
    }
    changeTextNotify();
    if(listener != null) requestCandidates();
  }

  @Override
  public void onCandidateChoose(final int choiceIndex) {
  }

  /**
   * Candidates are stored only when a listener exists; otherwise the list is dropped.
   */
  protected void onCandidatesReceive(final List<String> candidates) {
    if (listener != null) {
      this.candidates = candidates;
      listener.onCandidatesUpdate(candidates);
    }
  }

  protected abstract void requestCandidates();


  protected void onActionEnter() {
    if (listener != null) {
      listener.onInputEnd();
    }
  }

  protected void onActionBackspace() {
    if (inputText.length() > 0) {
      inputText.deleteCharAt(inputText.length() - 1);
    }
    // Keeps the history mark inside the text: with history "ab" (mark 2), one backspace leaves
    // length 1 and moves the mark to 1.
    currentInputStart = Math.min(currentInputStart, inputText.length());
  }

  protected void onActionClear() {
    inputText.delete(0, inputText.length());
    currentInputStart = 0;
  }

  /**
   * The base behaviour appends the key's whole string.
   */
  protected void handleOtherKeys(final KeyItem keyItem) {
    inputText.append(keyItem.key);
  }

  protected void changeTextNotify() {
    if (listener != null) {
      listener.onTextChange(inputText.toString());
    }
  }

  public interface KeyboardInputManagerListener {

    void onTextChange(String text);

    void onCandidatesUpdate(List<String> candidates);

    void onInputEnd();
  }
}
