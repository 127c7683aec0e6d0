package com.bravebex.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.infrastructure.FdLog
import `in`.bravebex.launchers.base.R

import io.michaelrocks.lightsaber.Injector

// Reads the toolbar's private navigation button view via reflection
private fun findNavButton(toolbar: Toolbar): View? {
    try {
        val field = toolbar::class.java.getDeclaredField("mNavButtonView")
        if(field != null) {
            field.isAccessible = true
            // Null when the value is not a View; failures are logged and yield null.
            return field.get(toolbar) as? View?
        }
    } catch (e: Exception) {
        FdLog.e("BaseMvpFragment", e)
    }
    return null
}

/**
 * Fragment inflating contentResId into the activity's container. When needToolbar() is true, the
 * layout's toolbar shows getTitle() and, with needsUpButton(), an up button that acts as back and
 * as long back on a long press.
 */
abstract class BaseFragment : Fragment() {

    protected abstract val contentResId: Int

    protected val baseActivity get() = activity as BaseActivity

    val appInjector: Injector get() = baseActivity.appInjector

    open fun getTitle(): CharSequence = ""

    open fun needToolbar(): Boolean = false

    open fun needsUpButton(): Boolean = false

    /**
     * A view added to the toolbar beside the title; null adds none.
     */
    open fun getCustomView(): View? = null

    /**
     * True when the fragment handled the press itself.
     */
    open fun onBackPressed(): Boolean = false

    open fun onLongBackPressed(): Boolean = false

    /**
     * The up button's action: back, passed on to the activity when the fragment does not handle it.
     */
    fun onHomePressed() {
        if (!onBackPressed()) {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(contentResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needToolbar()) {
            view.findViewById<Toolbar>(R.id.toolbar)?.let { setupToolbar(it) }
        }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        // The toolbar serves as the activity's action bar, so the fragment's options menu shows on
        // it and invalidateOptionsMenu rebuilds it. The title comes first: the action bar keeps the one
        // the toolbar holds, where one set after it gives way to the activity's title.
        toolbar.title = getTitle()
        baseActivity.setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        getCustomView()?.let { toolbar.addView(it) }
        if (needsUpButton()) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener {
                if (!onBackPressed()) {
                    activity?.onBackPressed()
                }
            }
            findNavButton(toolbar)?.setOnLongClickListener { onLongBackPressed() }
        }
    }
}
