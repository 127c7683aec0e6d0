/*
 * Hosts a single fragment container and wraps fragment transactions and soft-keyboard calls.
 * appInjector must be set before onStart, because the event bus is resolved from it on first use
 * there. The activity stays registered on the bus only between onStart and onStop. Back stack
 * entries are named after the fragment's canonical class name, and the remove methods use that
 * name to find what to pop.
 */
package com.bravebex.main

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.annotation.AnimRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe
import com.bravebex.ioc.IEnrichableActivity
import `in`.bravebex.launchers.base.R
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.getInstance

abstract class BaseActivity : AppCompatActivity(), IEnrichableActivity {
    private lateinit var injector: Injector
    override var appInjector: Injector
        get() = injector
        set(value) {
            injector = value
        }
    /**
     * Resolved once on first access; reading it before appInjector is set throws, because the
     * injector is lateinit.
     */
    private val eventBus: IEventBus by lazy { injector.getInstance(IEventBus::class) }
    /**
     * Supplies the initial fragment, which is requested only on a fresh start; returning null
     * leaves the container empty.
     */
    protected abstract fun createFragment(): Fragment?

    protected open val layoutId: Int
        get() = R.layout.activity_base

    val backStackEntryCount: Int
        get() = supportFragmentManager.backStackEntryCount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // After recreation the fragment manager restores its own fragments, so adding the initial
        // fragment again would duplicate it.
        if (savedInstanceState == null) {
            createFragment()?.also { replaceFragment(it, false) }
        }
    }

    override fun onStart() {
        eventBus.registerSafe(this)
        super.onStart()
    }

    override fun onStop() {
        eventBus.unregisterSafe(this)
        super.onStop()
    }

    fun replaceFragment(fragment: Fragment, withBackStack: Boolean) {
        // Passing zero for every animation id means no custom animation.
        replaceFragment(fragment, withBackStack, 0, 0, 0, 0)
    }

    fun replaceFragment(fragment: Fragment, withBackStack: Boolean, @AnimRes enter: Int, @AnimRes exit: Int, @AnimRes enterPop: Int, @AnimRes exitPop: Int) {
        // commitAllowingStateLoss does not throw after the state is saved, but a change made then
        // can be lost if the activity is later restored.
        supportFragmentManager.beginTransaction()
                .apply { setCustomAnimations(enter, exit, enterPop, exitPop) }
                .replace(R.id.fragment_container, fragment)
                .also { if (withBackStack) it.addToBackStack(getFragmentBackStackName(fragment)) }
                .commitAllowingStateLoss()
    }

    /**
     * An empty tag adds the fragment untagged; the add always joins the back stack, so Back
     * removes it.
     */
    fun addFragment(fragment: Fragment, tag: String = "", transit: Int = FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
        supportFragmentManager.beginTransaction()
                .apply { if (tag.isNotEmpty()) add(R.id.fragment_container, fragment, tag) else add(R.id.fragment_container, fragment) }
                .setTransition(transit)
                .addToBackStack(getFragmentBackStackName(fragment))
                .commitAllowingStateLoss()
    }

    fun isFragmentExist(tag: String): Boolean {
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            return fragment != null && !fragment.isRemoving
    }

    val currentFragment: Fragment? get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun removeFragment(fragment: Fragment) {
        // Pops the most recent entry named after this fragment's class, along with every entry
        // above it.
        supportFragmentManager.popBackStackImmediate(getFragmentBackStackName(fragment), FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun removeFragment(tag: String) {
        // Does nothing when no fragment has this tag.
        supportFragmentManager.findFragmentByTag(tag)
                ?.also { supportFragmentManager.popBackStackImmediate(getFragmentBackStackName(it), FragmentManager.POP_BACK_STACK_INCLUSIVE) }
    }

    fun backToHomeFragment() {
        with(supportFragmentManager) {
            if (backStackEntryCount > 0) {
                // Popping the first entry inclusively empties the stack: with three entries, all
                // three go, leaving the fragment that was shown before any of them.
                getBackStackEntryAt(0).id
                        .also { popBackStackImmediate(it, FragmentManager.POP_BACK_STACK_INCLUSIVE) }
            }
        }
    }

    fun setFragment(fragment: Fragment) {
        // A null name with the inclusive flag pops every back stack entry before the new fragment
        // replaces the container.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replaceFragment(fragment, false)
    }

    fun showKeyboard() {
        currentFocus?.also {
            val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.showSoftInput(currentFocus, 1)
        }
    }

    fun hideKeyBoardIfOptions() {
        currentFocus?.also { view ->
            view.windowToken?.also {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it, 2)
            }
        }
    }

    open fun setDefaultOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * This is null for classes with no canonical name, such as anonymous ones; removeFragment then
     * passes null and so pops the whole back stack.
     */
    private fun getFragmentBackStackName(fragment: Fragment): String? = fragment::class.java.canonicalName
}
