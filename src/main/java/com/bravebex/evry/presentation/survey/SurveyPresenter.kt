/*
 * Turns each survey choice into a navigation step or a stored state change through
 * StartupActionsInteractor. Choosing start opens the "SOCIAL_BROWSER" screen with the survey link
 * as arguments and then marks the survey as shown. Choosing later or never mind only records the
 * matching choice.
 */
package com.bravebex.evry.presentation.survey

import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.IDialogPresenter
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class SurveyPresenter @Inject constructor(
    private val router: Router,
    private val startupActionsInteractor: StartupActionsInteractor
) : BaseMvpPresenter<SurveyDialogView>(), IDialogPresenter {

    fun onStartTheSurvey() {
        router.navigateTo(
            "SOCIAL_BROWSER",
            SocialUrlViewerFragment.createArguments(SURVEY_LINK)
        )
        startupActionsInteractor.setSurveyAsShown()
    }

    fun onSurveyLater() {
        startupActionsInteractor.setSurveyShowLater()
    }

    fun onSurveyNeverMind() {
        startupActionsInteractor.setSurveyNeverShowAgain()
    }

    companion object {
        private const val SURVEY_LINK =
            "https://docs.google.com/forms/d/SURVEY_FORM_ID"

    }
}
