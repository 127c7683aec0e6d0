/*
 * Concrete presenter binding FlatBasePresenter to the plain FlatBaseView; it passes its injected
 * dependencies straight up and only adds a TAG holding the fully qualified class name.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.ReadabilityInteractor
import com.bravebex.flat.views.FlatBaseView
import com.bravebex.infrastructure.IRemoteConfigFetcher

import javax.inject.Inject

class FlatPresenter @Inject constructor(
    remoteConfig: IRemoteConfigFetcher,
    readabilityInteractor: ReadabilityInteractor
) : FlatBasePresenter<FlatBaseView>(
    remoteConfig,
    readabilityInteractor
) {
    companion object {
        val TAG: String = FlatPresenter::class.java.name
    }
}
