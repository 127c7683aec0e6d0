/*
 * Hosts an MVP presenter inside a MaterialDialog-based dialog fragment. The presenter is built
 * lazily by the subclass's createPresenter, normally on first use in onCreate, and then receives
 * each lifecycle event. Startup events reach it after the superclass has handled them, and
 * teardown events (pause, stop, dismiss, cancel, destroy) reach it before. onCreateDialog builds
 * the dialog from an optional layout plus subclass hooks and sends the positive, neutral, negative
 * and any-button clicks to the presenter. onCreateView then attaches the subclass's view
 * interface.
 */
package com.bravebex.main

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import `in`.bravebex.launchers.base.R

import io.michaelrocks.lightsaber.Injector

/**
 * T must satisfy both bounds: a presenter of K that is also an IDialogPresenter.
 */
abstract class BaseMvpDialogFragment<K : BaseMvpView, T : BaseMvpPresenter<K>> : DialogFragmentWithContext() where T : IDialogPresenter {
    /**
     * Being lazy, createPresenter runs once, at the first access to presenter from any method, and
     * every later access returns that same instance.
     */
    private val presenterLazy = lazy { createPresenter() }

    /**
     * Throws if the fragment is not attached or its host is not a BaseActivity.
     */
    protected val baseActivity get() = activity as BaseActivity

    protected val appInjector: Injector get() = baseActivity.appInjector

    protected abstract val baseView: K

    protected val presenter by presenterLazy

    protected var customView: View? = null

    protected open fun getTitle(): CharSequence = ""

    /**
     * Zero or less means no custom content view is inflated.
     */
    protected open val contentResId: Int = 0

    /**
     * Called after the default colours and button callbacks are set, so a subclass can add a
     * title, content or buttons and override any of those defaults.
     */
    protected open fun onBuildDialog(builder: MaterialDialog.Builder, savedInstanceState: Bundle?, context: Context) {

    }

    /**
     * Receives the freshly inflated content layout before it is handed to the builder; it is only
     * called when contentResId is positive.
     */
    protected open fun onViewCreated(view: View, savedInstanceState: Bundle?, context: Context) {

    }

    // Looks for a listener in the target fragment, then the parent fragment, then the activity
    protected fun <T> actionListener(): T? {
        var target: Any? = targetFragment
        if (target == null) {
            target = parentFragment
        }
        if (target == null) {
            target = activity
        }
        // Returns null when the fragment has no target, no parent and no activity.
        return target as? T?
    }

    protected abstract fun createPresenter(): T

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Forwards only when there is saved state, so the presenter never gets a null bundle here.
        savedInstanceState?.let {
            presenter.onViewStateRestored(savedInstanceState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails at once rather than handing the presenter a null context; this is usually where
        // the presenter is first created.
        val context = context ?: throw IllegalStateException("Context is null on creating DialogFragment $this")
        presenter.onCreate(context)
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        with(MaterialDialog.Builder(context)) {
            val contentResId = this@BaseMvpDialogFragment.contentResId
            if (contentResId > 0) {
                // Inflated with no parent, so the inflater does not apply the root element's
                // layout params; the view is kept in customView so hideKeyBoardIfOptions can fall
                // back to it.
                val view = LayoutInflater.from(context).inflate(contentResId, null)
                this@BaseMvpDialogFragment.customView = view
                onViewCreated(view, savedInstanceState, context)
                // false tells the builder not to wrap the view in a scroll view.
                customView(view, false)
            }
            positiveColorRes(R.color.colorAccent)
                    .neutralColorRes(R.color.textColorSecondary)
                    .negativeColorRes(R.color.textColorSecondary)
                    .titleColorRes(R.color.textColorPrimary)
                    .onPositive { _, _ -> presenter.onPositive() }
                    .onNeutral { _, _ -> presenter.onNeutral() }
                    .onNegative { _, _ -> presenter.onNegative() }
                    .onAny { _, which: DialogAction -> presenter.onAny(which) }

            onBuildDialog(this, savedInstanceState, context)

            return build()
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The presenter receives its view interface only after the superclass has produced the
        // dialog's view.
        return super.onCreateView(inflater, container, savedInstanceState).also {
            presenter.attachView(baseView)
        }
    }

    /**
     * Final so subclasses cannot override it; they get the inflated layout through the
     * three-argument onViewCreated instead.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The presenter hears of the dismissal before the superclass handles it.
        presenter.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface?) {
        presenter.onCancel()
        super.onCancel(dialog)
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Returns early if detached; otherwise asks the activity to hide the keyboard, then moves
     * focus to the fragment's view, or to the inflated content view if there is none, and focuses
     * nothing when neither exists.
     */
    protected fun hideKeyBoardIfOptions() {
        val activity = activity ?: return
        baseActivity.hideKeyBoardIfOptions()
        val view = view ?: customView ?: return
        view.requestFocus()
    }

    companion object {

        val TAG: String = "BaseMvpDialogFragment"
    }

}
