/*
 * Loads pages of resources the user reacted to for a pagination holder, and resolves resources by
 * id through ResourcesV2Interactor. A page request first fetches the current profile, then posts a
 * social request tagged with a fresh id. Only the result carrying that id is turned into resource
 * models, stored through ResourcesV2Interactor and passed to the page listener. profile and filter
 * are set from outside and read at the moment a page is requested.
 */
package com.bravebex.flat.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.flat.listeners.IResources
import com.bravebex.flat.models.FilterModel
import com.bravebex.flat.utils.fromResourceItem
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialReactionsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.tools.PaginationItemsHolder
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class ReactionsInteractor @Inject constructor(
    eventBus: IEventBus,
    private val profileInteractor: ProfileInteractor,
    private val resourcesInteractor: ResourcesV2Interactor
) : EventBusInteractor(eventBus), PaginationItemsHolder.IPageLoader<ResourceModel> {

    /**
     * Id of the latest page request; results with any other id, including those of an earlier page
     * superseded by a newer request, are ignored.
     */
    private var pendingRequestId: Int = 0
    private var pageListener: PaginationItemsHolder.PageResponseListener<in ResourceModel>? = null
    var profile: ProfileItem? = null
    var filter: FilterModel? = null

    override fun requestRemoteItemsByPage(
        page: Int,
        listener: PaginationItemsHolder.PageResponseListener<in ResourceModel>
    ) {
        pageListener = listener
        profileInteractor.requestProfile { profileItem ->
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            // Sends "me" when the viewed profile has the current user's uid, otherwise the viewed
            // uid; if both profile and the fetched profile are null, the uids compare equal and
            // "me" is sent.
            val userId = if (profile?.uid == profileItem?.uid) "me" else profile?.uid
            val params = bundleOf(
                "userId" to userId,
                "sort" to "-reaction.created",
                "page" to page,
                "per_page" to 50
            )
            // A filter with no selected reactions adds no filter parameter; otherwise the value is
            // the literal text reaction.type:$in: followed by the filter's emotion string built
            // with ':' as separator.
            filter?.let {
                if (it.reactions.isNotEmpty()) {
                    params.putString("filter", "reaction.type:\$in:" + it.getEmotionFilterString(":"))
                }
            }
            eventBus.post(SocialRequestEvent(
                SocialRequestEvent.REQUEST_REACTED_RESOURCES, pendingRequestId, params))
        }
    }

    /**
     * Only drops the listener; the pending id is kept, so a late result is still added to the
     * resources store but reaches no listener.
     */
    override fun resetRequestsRemoteItemsByPage() {
        pageListener = null
    }

    override fun requestLocalItemsByIds(ids: List<String>, callback: (List<ResourceModel>) -> Unit) {
        resourcesInteractor.readResources(ids) { items -> callback(items) }
    }

    override fun requestRemoteItemsByIds(ids: List<String>, callback: (List<ResourceModel>) -> Unit) {
        // A failed fetch reaches the caller as an empty list, the same as a fetch that found
        // nothing.
        resourcesInteractor.requestResources(ids, object : IResources {
            override fun onFail() {
                callback(emptyList<ResourceModel>())
            }

            override fun onLoad(list: List<ResourceModel>) {
                callback(list)
            }
        })
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialReactionsEvent) {
        if (event.requestIdentity == pendingRequestId) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val list = event.list.map { ResourceModel.fromResourceItem(it) }
                    // The page number is read back from the event's bundle rather than kept
                    // locally.
                    val page = event.bundle.getInt("page")
                    resourcesInteractor.addUpdatedResources(list)
                    pageListener?.onLoaded(list, page, event.total)
                    pendingRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    pageListener?.onFailed()
                    pendingRequestId = 0
                }
            }
        }
    }

    class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): Any {
            val interactor = ReactionsInteractor(
                injector.getInstance(KeyRegistry.key8) as IEventBus,
                injector.getInstance(KeyRegistry.key115) as ProfileInteractor,
                injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
            )
            injector.injectMembers(interactor)
            return interactor
        }
    }
}
