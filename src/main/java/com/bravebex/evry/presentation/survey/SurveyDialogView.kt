/*
 * Lists the three survey choices the dialog passes on to its presenter.
 */
package com.bravebex.evry.presentation.survey

import com.bravebex.main.BaseMvpDialogView
import com.bravebex.main.BaseMvpView

interface SurveyDialogView: BaseMvpDialogView, BaseMvpView {
    fun onSurveyStart()
    fun onSurveyLater()
    fun onSurveyNeverMind()
}
