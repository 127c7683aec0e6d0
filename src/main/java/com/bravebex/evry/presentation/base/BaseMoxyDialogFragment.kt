/*
 * Base for Moxy dialog fragments: it hands subclasses the hosting BaseActivity and its injector,
 * inflates their layout and shows errors as short toasts. Both accessors assume a BaseActivity
 * host.
 */
package com.bravebex.evry.presentation.base

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.arellomobile.mvp.MvpAppCompatDialogFragment
import com.bravebex.main.BaseActivity
import io.michaelrocks.lightsaber.Injector

/**
 * Dialog counterpart of BaseMoxyFragment: the dialog's content is contentResId, inflated as the
 * fragment view.
 */
abstract class BaseMoxyDialogFragment : MvpAppCompatDialogFragment(), BaseMoxyView {

    protected abstract val contentResId: Int

    /**
     * Casts on every read, so it throws when the fragment is detached (null activity) or hosted
     * elsewhere.
     */
    protected val baseActivity get() = activity as BaseActivity

    val appInjector: Injector get() = baseActivity.appInjector

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(contentResId, container, false)
    }

    override fun showError(@StringRes resourceId: Int) {
        // Resolves the string, then shows the same toast as the message variant.
        showError(getString(resourceId))
    }

    override fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
