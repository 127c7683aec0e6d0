package com.bravebex.main

/**
 * The view side of a BaseMvpPresenter, BaseMvpLayoutPresenter or SimpleMvpPresenter.
 */
interface BaseMvpView {
    fun showProgress()

    fun hideProgress()
}
