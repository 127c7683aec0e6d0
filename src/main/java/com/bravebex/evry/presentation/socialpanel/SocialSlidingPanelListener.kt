package com.bravebex.evry.presentation.socialpanel

/**
 * Callbacks the host gets for refresh, share, sent messages and save results. emotion may be null.
 */
interface SocialSlidingPanelListener {
  fun onRefreshClicked()
  fun onShareClicked()
  fun onSendMessage(message: String, emotion: String?)
  fun onSaveResponse(isSuccess: Boolean)
}
