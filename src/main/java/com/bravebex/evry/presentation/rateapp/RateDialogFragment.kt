/*
 * Shows a star-rating dialog and sends the chosen rating down one of three paths. onViewCreated
 * stores the user's rating in a field, and the positive button reads that field later to choose
 * between deferring, opening Google Play, or opening a follow-up report dialog. Deferring and a
 * high rating go through RatePresenter, while a low rating opens RateReportDialogFragment instead.
 */
package com.bravebex.evry.presentation.rateapp

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatRatingBar
import android.view.View
import android.widget.RatingBar
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.evry.extensions.openAppInGooglePlay
import com.bravebex.main.BaseMvpDialogFragment
import io.michaelrocks.lightsaber.getInstance

class RateDialogFragment : BaseMvpDialogFragment<RateDialogView, RatePresenter>(), RateDialogView {
    override val baseView: RateDialogFragment = this
    override val contentResId = R.layout.layout_rateapp
    // -1 until the user picks a rating
    private var rating = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?, context: Context) {
        val ratingBar = view.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        ratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                if (fromUser) {
                    // Math.round rounds half up, so 3.5 stars becomes 4 and takes the Google Play
                    // branch; rating changes not made by the user are ignored.
                    this@RateDialogFragment.rating = Math.round(rating)
                }
            }

        }
    }

    override fun onBuildDialog(builder: MaterialDialog.Builder, savedInstanceState: Bundle?, context: Context) {
        // error throws IllegalStateException when there is no custom view, because the dialog
        // content is built from it.
        val customView = customView ?: error("no customView for RateDialogFragment")
        builder
            .title(R.string.rate_title)
            .customView(customView, false)
            .canceledOnTouchOutside(false)
            .onNegative { _, _ ->
                onRateShowLater()
                dismiss()
            }
            .onPositive { _, _ ->
                when {
                    // The order of these checks matters: a negative value means no pick was made,
                    // 4 or 5 counts as a good rating, and 0 to 3 falls through to the report
                    // dialog.
                    rating < 0 -> onRateShowLater()
                    rating >= 4 -> onShowGooglePlay()
                    rating >= 0 -> onRateAppShowCreateReport()
                }
                dismiss()
            }
            .positiveText(R.string.rate_submit)
            .negativeText(R.string.rate_cancel)
    }

    override fun createPresenter(): RatePresenter = appInjector.getInstance(RatePresenter::class)

    override fun onRateShowLater() {
        presenter.onRateLater()
    }

    override fun onRateAppShowCreateReport() {
        // The report dialog uses this fragment's manager and tag, and this dialog is dismissed
        // right after.
        RateReportDialogFragment().show(fragmentManager, tag)
    }

    override fun onShowGooglePlay() {
        presenter.onRatedWell()
        context?.openAppInGooglePlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    companion object {
        const val TAG = "RateDialogFragment"
    }
}
