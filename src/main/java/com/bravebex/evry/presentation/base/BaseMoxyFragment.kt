package com.bravebex.evry.presentation.base

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.arellomobile.mvp.MvpAppCompatFragment
import com.bravebex.main.BaseActivity
import io.michaelrocks.lightsaber.Injector

/**
 * Moxy counterpart of BaseMvpFragment: MvpAppCompatFragment binds the @InjectPresenter fields, the
 * fragment inflates contentResId and shows errors as a toast.
 */
abstract class BaseMoxyFragment : MvpAppCompatFragment(), BaseMoxyView, OnBackPressedListener {

    protected abstract val contentResId: Int

    /**
     * Valid only while the fragment is attached to a BaseActivity.
     */
    protected val baseActivity get() = activity as BaseActivity

    val appInjector: Injector get() = baseActivity.appInjector

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(contentResId, container, false)
    }

    override fun showError(@StringRes resourceId: Int) {
        showError(getString(resourceId))
    }

    override fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The toolbar becomes the activity's action bar, so the fragment's options menu shows on it (as
     * in BaseFragment). With showBackButton it shows the back arrow; callers set its title and
     * click listener themselves.
     */
    protected fun setupToolbar(toolbar: Toolbar, showBackButton: Boolean) {
        baseActivity.setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        if (showBackButton) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material)
        }
    }

    /**
     * Not handled by default; screens that navigate back themselves return true.
     */
    override fun onBackPressed(): Boolean = false
}
