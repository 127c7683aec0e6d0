package `in`.bravebex.views

import com.bravebex.main.BaseMvpView

/**
 * The activity of phone sign-in, which finishes with the linking result code.
 */
interface PhoneAuthView : BaseMvpView {
    fun finishWithResultCode(resultCode: Int)
    fun showErrorAlreadyLinked()
    fun showErrorGeneral()
    fun showErrorUsedByAnother()
}
