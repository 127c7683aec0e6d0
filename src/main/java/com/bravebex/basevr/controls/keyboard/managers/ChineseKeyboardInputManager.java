/*
 * Adds pinyin entry: text after pinyinInputStart is pending pinyin, and the text between
 * currentInputStart and pinyinInputStart is committed and sent as context. requestCandidates posts
 * up to 5 characters of that context and at most 15 characters of pinyin. Choosing a candidate
 * replaces the pending pinyin with it and moves the mark past it. A non-letter key or enter first
 * commits the top candidate, if any.
 */
package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.events.CandidatesRequestEvent;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChineseKeyboardInputManager extends AbstractKeyboardInputManager {

  private static final String logTag = "ChineseKeyboardInputManager";
  protected int MAX_HISTORY_LENGTH = 5;
  protected int MAX_PINYIN_LENGTH = 15;
  protected int pinyinInputStart;

  public ChineseKeyboardInputManager(final KeyboardInputManagerListener inputListener, final CharSequence inputHistory, final EventBus eventBus) {
    super(inputListener, inputHistory, eventBus);
  }

  @Override
  public void setHistory(final CharSequence inputHistory) {
    super.setHistory(inputHistory);
    // Runs during the base constructor too; with the mark at the end of the history, no pinyin is
    // pending.
    pinyinInputStart = inputHistory.length();
  }

  @Override
  protected void onActionEnter() {
    // Commits the pending pinyin as the first candidate before the input is reported as finished.
    autoCommitCandidate();
    super.onActionEnter();
  }

  @Override
  protected void onActionBackspace() {
    super.onActionBackspace();
    pinyinInputStart = Math.min(pinyinInputStart, inputText.length());
  }

  @Override
  protected void onActionClear() {
    super.onActionClear();
    pinyinInputStart = 0;
  }

  @Override
  public void notifyLanguageChanged() {
    if (inputText.length() > 0) {
      // Drops the pending pinyin and keeps the committed text.
      inputText.delete(pinyinInputStart, inputText.length());
    }
    super.notifyLanguageChanged();
  }

  @Override
  protected void handleOtherKeys(final KeyItem keyItem) {
    // Only the key's first character is used.
    final char addedPart = keyItem.key.charAt(0);
    if (!Character.isLetter(addedPart)) {
      autoCommitCandidate();
      // The mark moves past the character about to be appended, so punctuation counts as committed
      // text: with one committed character (length 1), "." sets the mark to 2 and is appended at
      // index 1.
      pinyinInputStart = inputText.length() + 1;
    }

    FdLog.d(logTag, "add character " + addedPart);
    inputText.append(addedPart);

    if (addedPart == ',') {
      inputText.append(' ');
      // The space after a comma is committed too: length 1, mark 2, then ", " brings the length to
      // 3 and the mark to 3.
      pinyinInputStart++;
    }
  }

  @Override
  protected void requestCandidates() {
    // Context is the committed text, limited to its last 5 characters: currentInputStart 0 and
    // pinyinInputStart 8 give 8 - 0 = 8 > 5, so characters 3 to 8 are sent.
    final String prevText = pinyinInputStart - currentInputStart > MAX_HISTORY_LENGTH ? inputText.substring(pinyinInputStart - MAX_HISTORY_LENGTH, pinyinInputStart) : inputText.substring(currentInputStart, pinyinInputStart);
    // Pinyin is capped at 15 characters: length 20 with the mark at 2 gives 18 > 15, so characters
    // 2 to 17 are sent.
    final String currentPinyin = inputText.length() - pinyinInputStart > MAX_PINYIN_LENGTH ? inputText.substring(pinyinInputStart, pinyinInputStart + MAX_PINYIN_LENGTH) : inputText.substring(pinyinInputStart);
    eventBus.post(new CandidatesRequestEvent(prevText, currentPinyin, 1));
  }

  @Override
  public void onCandidateChoose(final int choiceIndex) {
    super.onCandidateChoose(choiceIndex);
    if(candidates != null) {
      if (candidates.size() > choiceIndex) {
        final String newText = candidates.get(choiceIndex);
        // The chosen candidate replaces all pending pinyin, and the mark moves past it, so nothing
        // is pending afterwards.
        inputText.delete(pinyinInputStart, inputText.length());
        inputText.append(newText);
        pinyinInputStart += newText.length();
        changeTextNotify();
        requestCandidates();
      } else {
        // An index past the list is only logged; the text stays unchanged.
        FdLog.e(logTag, new IndexOutOfBoundsException("click on non-existen candidate"));
      }
    } else {
      FdLog.e(logTag, new NullPointerException("click on candidate when list is empty"));
      // Without a list, an empty one is stored and passed to the listener.
      onCandidatesReceive(new ArrayList<>());
    }
  }

  private void autoCommitCandidate() {
    // Commits only when pinyin is pending and at least one
    // candidate exists.
    if (pinyinInputStart != inputText.length() && candidates != null && !candidates.isEmpty()) {
      // onCandidateChoose also notifies the new text and requests fresh candidates before the
      // caller goes on.
      onCandidateChoose(0);
    }
  }
}
