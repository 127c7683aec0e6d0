/*
 * Decides on each app start whether the rate-app prompt or the survey prompt is due, reading
 * counters and flags kept in StartupActionsRepository. The rate prompt wins: the survey is offered
 * only when isRateAppShowNeeded is false. The set methods record the user's answer so the next
 * check sees it.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.StartupActionsRepository
import javax.inject.Inject

class StartupActionsInteractor @Inject
constructor(
    private val startupActionsRepository: StartupActionsRepository
) {
    // Due from the third execution onward when the survey was neither shown nor postponed, or when
    // it was postponed, not refused, and surveyLaterTime has passed.
    fun isSurveyShowNeeded(): Boolean =
        !isRateAppShowNeeded() && (startupActionsRepository.let {
            with(it) {
                executionCount >= SURVEY_FIRST_ATTEMPT_EXECUTION && (
                        (executionCount >= SURVEY_FIRST_ATTEMPT_EXECUTION &&
                                !surveyShown && !surveyLater) ||
                                (!surveyShown && !surveyNeverShowAgain &&
                                        surveyLater &&
                                        System.currentTimeMillis() - surveyLaterTime > 0))
            }
        })

    fun setSurveyAsShown() {
        startupActionsRepository.apply {
            surveyShown = true
            surveyLater = false
        }
    }

    fun setSurveyShowLater() {
        startupActionsRepository.apply {
            surveyLater = true
            // postpone by one day
            surveyLaterTime =
                System.currentTimeMillis() + StartupActionsRepository.TIMELAPSE_BETWEEN_DIALOG_MS
        }
    }

    fun setSurveyNeverShowAgain() {
        startupActionsRepository.apply {
            surveyNeverShowAgain = true
            surveyLater = false
            surveyShown = true
        }
    }

    // Due when executionCount equals the entry of RATE_APP_EXECUTION_LIST at rateExecutionNumber;
    // after one postponement the index is 1, so the prompt comes at execution 5, and after three
    // postponements the index reaches 3 and it is never due again.
    fun isRateAppShowNeeded(): Boolean =
        startupActionsRepository.let {
            !it.rateDone &&
                    it.rateExecutionNumber < RATE_APP_EXECUTION_LIST.size &&
                    RATE_APP_EXECUTION_LIST[it.rateExecutionNumber] == it.executionCount
        }

    fun setRateAppShowLater() {
        startupActionsRepository.apply {
            rateDone = false
            rateExecutionNumber = rateExecutionNumber + 1
        }
    }

    fun setRateAppAsDone() {
        startupActionsRepository.rateDone = true
    }

    companion object {
        const val SURVEY_FIRST_ATTEMPT_EXECUTION = 3
        val RATE_APP_EXECUTION_LIST = intArrayOf(2, 5, 11)
    }
}
