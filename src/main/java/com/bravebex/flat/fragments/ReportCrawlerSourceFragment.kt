/*
 * Shows a screen where the user writes a report about one crawler source and submits it through a
 * presenter. The source travels in the fragment's arguments: newInstance stores it, and
 * onViewCreated hands it to the presenter. The view callbacks then fill in the source header and
 * show or hide progress and errors. A text watcher keeps a submit flag in step with the message
 * field and invalidates the options menu, so the rebuilt menu enables or disables the submit item.
 * Choosing submit passes the raw message text to the presenter.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.flat.presenters.ReportCrawlerSourcePresenter
import com.bravebex.flat.utils.extensions.hideLoadingDialog
import com.bravebex.flat.utils.extensions.showLoadingDialog
import com.bravebex.flat.views.ReportCrawlerSourceView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.squareup.picasso.Picasso
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_report_crawler_source.*
import org.jetbrains.anko.bundleOf

class ReportCrawlerSourceFragment : BaseMvpFragment<ReportCrawlerSourceView, ReportCrawlerSourcePresenter>(),
        ReportCrawlerSourceView {
    override fun getTitle(): CharSequence = getString(R.string.flat_report_this_source)
    override val baseView: ReportCrawlerSourceFragment = this
    override val contentResId: Int = R.layout.fragment_report_crawler_source

    /**
     * Starts false, so the submit item stays disabled until the user has typed something;
     * onCreateOptionsMenu reads it on every rebuild.
     */
    private var submitEnabled = false

    override fun createPresenter(): ReportCrawlerSourcePresenter {
        return appInjector.getInstance(ReportCrawlerSourcePresenter::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle the presenter is never given a source.
        arguments?.run {
            presenter.setSource(getParcelable(SOURCE))
        }
        messageEditText.requestFocus()
        baseActivity.showKeyboard()

        messageEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A whitespace-only message such as "   " is blank and gives false, and a null
                // Editable also counts as not submittable.
                setSubmitEnabled(s?.isNotBlank() ?: false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun showSource(source: CrawlerSourceModel) {
        sourceTitleTextView.text = source.name
        sourceSubTitleTextView.text = source.url
        // takeIf turns a blank image URL into null, so Picasso skips the request and shows the
        // ic_browser placeholder.
        Picasso.with(context)
                .load(source.image.takeIf { it.isNotBlank() })
                .placeholder(R.drawable.ic_browser)
                .error(R.drawable.ic_browser)
                .fit()
                .centerCrop()
                .into(sourceIconImageView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_report_crawler_source, menu)
        // The menu is inflated afresh after each invalidation, so the enabled state has to be
        // reapplied from submitEnabled each time.
        menu.findItem(R.id.submitButtonItem).isEnabled = submitEnabled
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.submitButtonItem -> {
                // The text is sent as typed, without trimming.
                presenter.sendReport(messageEditText.text.toString())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setSubmitEnabled(value: Boolean) {
        submitEnabled = value
        // Invalidating makes the activity call onCreateOptionsMenu again, which is how the new
        // flag reaches the submit item.
        baseActivity.invalidateOptionsMenu()
    }

    override fun onSubmit() {
        // Runs after a successful report and returns to the previous screen once the presenter has
        // hidden the progress dialog.
        fragmentManager?.popBackStack()
    }

    override fun showProgress() {
        // Uses the same tag as hideProgress, so that call finds and dismisses this dialog.
        baseActivity.showLoadingDialog(null, R.string.flat_sending_report, progressDialogTag)
    }

    override fun hideProgress() {
        baseActivity.hideLoadingDialog(progressDialogTag)
    }

    override fun showError() {
        Toast.makeText(context, getString(R.string.flat_unexpected_error), Toast.LENGTH_SHORT).show()
    }

    override fun needToolbar() = true

    override fun needsUpButton() = true

    companion object {
        /**
         * Bundle key shared by newInstance when writing and onViewCreated when reading.
         */
        private val SOURCE = "SOURCE"
        private val progressDialogTag = "PROGRESS_DIALOG"

        /**
         * Putting the source in the arguments bundle lets it survive when the framework recreates
         * the fragment.
         */
        fun newInstance(source: CrawlerSourceModel): ReportCrawlerSourceFragment  {
            return ReportCrawlerSourceFragment().apply {
                arguments = bundleOf(
                        SOURCE to source
                )
            }
        }
    }

}
