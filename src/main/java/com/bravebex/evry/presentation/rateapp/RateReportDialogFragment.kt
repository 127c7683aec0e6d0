/*
 * Shows a non-cancelable dialog with a free-text comment field, opened after a low rating. Tapping
 * submit reads the text from R.id.commentView and passes it to RateReportPresenter.sendReport. The
 * presenter then calls back either the success method or the error method, and both have empty
 * bodies here.
 */
package com.bravebex.evry.presentation.rateapp

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.main.BaseMvpDialogFragment
import io.michaelrocks.lightsaber.getInstance

class RateReportDialogFragment : BaseMvpDialogFragment<RateReportDialogView, RateReportPresenter>(), RateReportDialogView {
    override val contentResId: Int = R.layout.layout_rate_comment
    override val baseView: RateReportDialogFragment = this

    override fun createPresenter(): RateReportPresenter = appInjector.getInstance(RateReportPresenter::class)
    override fun onBuildDialog(builder: MaterialDialog.Builder, savedInstanceState: Bundle?, context: Context) {
        val customView = customView ?: error("no customView for RateReportDialogFragment")
        // Passing true wraps the custom view in a scroll view, and cancelable(false) blocks
        // dismissal by the back button or by touching outside.
        builder
            .customView(customView, true)
            .positiveText(R.string.rate_submit)
            .cancelable(false)
            .onPositive { _, _ -> onSendMessageReport(customView.findViewById<EditText>(R.id.commentView).text.toString()) }
    }

    override fun onSendMessageReport(message: String) {
        presenter.sendReport(message)
    }

    override fun showRateCommentResultSuccessMessage() {
    }

    override fun showRateCommentResultErrorMessage() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    companion object {
        const val TAG = "RateReportDialogFragment"
    }
}
