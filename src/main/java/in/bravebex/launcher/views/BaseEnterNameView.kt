package `in`.bravebex.launcher.views

import com.bravebex.main.BaseMvpView

/**
 * The name entry screen of sign-up: the confirm button is enabled only for a non-empty name
 * without restricted symbols, and the hint is marked while the name has some.
 */
interface BaseEnterNameView : BaseMvpView {
    fun showError(message: String)
    fun hideError()
    fun finishActivity()
    fun setConfirmationButtonEnable(isEnable: Boolean)
    fun setSymbolsRestrictedHintMarked(isEnable: Boolean)
}
