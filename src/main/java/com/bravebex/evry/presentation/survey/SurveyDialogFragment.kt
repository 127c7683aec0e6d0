/*
 * Shows a survey dialog whose layout has three buttons: start, later and never mind. Each button
 * passes the choice to a SurveyPresenter taken from appInjector and then dismisses the dialog.
 * onViewCreated and onBuildDialog both need customView and throw IllegalStateException when it is
 * missing. onBuildDialog puts that view into the MaterialDialog builder with cancelable(false), so
 * back presses and outside taps do not close the dialog.
 */
package com.bravebex.evry.presentation.survey

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.main.BaseMvpDialogFragment
import io.michaelrocks.lightsaber.getInstance

class SurveyDialogFragment :
    BaseMvpDialogFragment<SurveyDialogView, SurveyPresenter>(),
    SurveyDialogView {
    override val contentResId: Int = R.layout.layout_survey
    override val baseView: SurveyDialogFragment
        get() = this

    override fun createPresenter(): SurveyPresenter {
        return appInjector.getInstance(SurveyPresenter::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?, context: Context) {
        val customView = customView
            ?: throw IllegalStateException("no customView for SurveyDialogFragment")

        // The choice reaches the presenter before dismiss is called, for all three buttons.
        customView.findViewById<TextView>(R.id.laterButton).setOnClickListener {
            onSurveyLater()
            dismiss()
        }

        customView.findViewById<TextView>(R.id.neverMindButton).setOnClickListener {
            onSurveyNeverMind()
            dismiss()
        }

        customView.findViewById<TextView>(R.id.startButton).setOnClickListener {
            onSurveyStart()
            dismiss()
        }
    }

    override fun onBuildDialog(
        builder: MaterialDialog.Builder,
        savedInstanceState: Bundle?,
        context: Context
    ) {
        val customView = customView
            ?: throw IllegalStateException("no customView for SurveyDialogFragment")
        // Passing false means the custom layout is not wrapped in a scroll view.
        builder
            .customView(customView, false)
            .cancelable(false)
    }

    override fun onSurveyStart() {
        presenter.onStartTheSurvey()
    }

    override fun onSurveyLater() {
        presenter.onSurveyLater()
    }

    override fun onSurveyNeverMind() {
        presenter.onSurveyNeverMind()
    }

    /**
     * Both progress calls are empty bodies, so any progress request does nothing visible in this
     * dialog.
     */
    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val TAG = "SurveyDialogFragment"
    }
}
