package `in`.bravebex.views

import com.bravebex.main.BaseMvpView

/**
 * The code step of phone sign-in; it may ask for the contacts permission before the name step.
 */
interface PhoneCodeView : BaseMvpView {
    fun showError(message: String)
    fun hideError()
    fun requestPermissions()
    fun showNumber(phone: String)
    fun showEnterNameFragment()
    fun setConfirmationButtonEnable(isEnable: Boolean)
    fun setLargeLetterSpacingEnable(isEnable: Boolean)
}
