/*
 * Fetches a resource by schemeId and shows its video details at the current page. On start,
 * readResource is tried first, and only a null result leads to requestResource, whose answer
 * arrives through the listener set just before. The resource, schemeId and page survive saved
 * state, so a restored resource skips loading. The interactor is initialized on start and disposed
 * on stop.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.flat.interactors.ReadabilityInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.views.PlayerActivityView
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class PlayerActivityPresenter @Inject constructor(
    remoteConfig: IRemoteConfigFetcher,
    readabilityInteractor: ReadabilityInteractor,
    private val resourcesInteractor: ResourcesV2Interactor
) : FlatBasePresenter<PlayerActivityView>(remoteConfig, readabilityInteractor) {
    /**
     * Null means nothing is loaded yet; onStart fetches only while it is null.
     */
    private var resource: ResourceModel? = null
    var schemeId: String = ""
    var page: Int = 0

    override fun onStart() {
        super.onStart()
        resourcesInteractor.initialize()

        // Set on every start, before any request, because onStop disposes the interactor.
        resourcesInteractor.resourceListener = object : IResource {
            override fun onFail() {
                // A failure is only logged, and the progress indicator stays shown.
                FdLog.e("PlayerActivityPresenter", "Failed to load resource")
            }

            override fun onLoad(item: ResourceModel) {
                showResource(item)
            }

        }

        if (resource == null) {
            view?.showProgress()

            // A non-null item is shown directly; null falls back to requestResource, whose result
            // comes through onLoad.
            resourcesInteractor.readResource(schemeId) { item ->
                if (item != null) {
                    showResource(item)
                } else {
                    resourcesInteractor.requestResource(schemeId)
                }
            }
        }
    }

    override fun onStop() {
        resourcesInteractor.dispose()

        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("item", resource)
        outState.putString("schemeId", schemeId)
        outState.putInt("page", page)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        // Restored after the superclass, so a non-null resource here stops the next onStart from
        // fetching again.
        resource = savedInstanceState.getParcelable("item")
        schemeId = savedInstanceState.getString("schemeId")
        page = savedInstanceState.getInt("page")
    }

    private fun showResource(resource: ResourceModel) {
        // Caching the resource lets saved state and later starts skip the fetch.
        this.resource = resource
        view?.hideProgress()
        view?.showVideoDetails(resource, page)
    }

    /**
     * Creates the presenter from three injector lookups in constructor order, then injects its
     * members.
     */
    open class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): Any {
            val presenter = PlayerActivityPresenter(
                injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher,
                injector.getInstance(KeyRegistry.key120) as ReadabilityInteractor,
                injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
            )

            injector.injectMembers(presenter)

            return presenter
        }
    }

    companion object
}
