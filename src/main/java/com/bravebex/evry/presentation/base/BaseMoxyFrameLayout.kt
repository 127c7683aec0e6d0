package com.bravebex.evry.presentation.base

import android.content.Context
import android.content.ContextWrapper
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.arellomobile.mvp.MvpDelegate
import com.bravebex.main.BaseActivity
import io.michaelrocks.lightsaber.Injector

/**
 * Moxy counterpart of BaseMvpLayout. The constructor creates the layout's presenters through its
 * own MvpDelegate and then calls init, which inflates getContentResId() into this layout; the view
 * is attached to its presenters while it is in a window.
 */
abstract class BaseMoxyFrameLayout : FrameLayout, BaseMoxyView {

    /**
     * The context must be a BaseActivity or a wrapper directly around one.
     */
    protected val baseActivity get() = if (context is BaseActivity) context as BaseActivity else (context as ContextWrapper).baseContext as BaseActivity

    val appInjector: Injector get() = baseActivity.appInjector

    private var mvpDelegate: MvpDelegate<BaseMoxyFrameLayout>? = null

    constructor(context: Context) : super(context) {
        create(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        create(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        create(context, attrs, defStyleAttr)
    }

    private fun create(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        getMvpDelegate().onCreate()
        init(context, attrs, defStyleAttr, 0)
    }

    protected abstract fun getContentResId(): Int

    /**
     * Runs from the constructor, before the subclass's own property initializers.
     */
    open fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        View.inflate(context, getContentResId(), this)
    }

    fun getMvpDelegate(): MvpDelegate<BaseMoxyFrameLayout> {
        return mvpDelegate ?: MvpDelegate(this).also { mvpDelegate = it }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getMvpDelegate().onAttach()
    }

    /**
     * The presenters are destroyed only with a finishing activity; a layout that is detached and
     * attached again keeps them.
     */
    override fun onDetachedFromWindow() {
        getMvpDelegate().onDetach()
        getMvpDelegate().onDestroyView()
        if (baseActivity.isFinishing) {
            getMvpDelegate().onDestroy()
        }
        super.onDetachedFromWindow()
    }

    override fun showError(@StringRes resourceId: Int) {
        showError(context.getString(resourceId))
    }

    override fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
