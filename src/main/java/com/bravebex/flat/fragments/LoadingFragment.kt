/*
 * Displays a loading layout whose progress container, when tapped, reports back to the fragment
 * that set itself as target by calling its onActivityResult with the stored request code, result
 * code 0 and no data. The stub presenter and empty progress methods only satisfy the base MVP
 * fragment contract.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.bravebex.evry.R
import com.bravebex.flat.presenters.StubPresenter
import com.bravebex.flat.views.StubView
import com.bravebex.main.BaseMvpFragment

class LoadingFragment : BaseMvpFragment<StubView, StubPresenter>(), StubView {
    override val contentResId: Int = R.layout.fragment_loading
    override val baseView: LoadingFragment = this

    override fun createPresenter(): StubPresenter {
        return StubPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.progressBarContainerView).setOnClickListener {
            // Result code 0 equals Activity.RESULT_CANCELED; if no target fragment was set, the
            // tap does nothing.
            targetFragment?.onActivityResult(targetRequestCode, 0, null)
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    companion object {
        fun newInstance() = LoadingFragment()
    }
}
