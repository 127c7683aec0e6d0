/*
 * Sends share requests over the event bus and hands the matching responses to listeners.
 * requestSharingLink and requestShareItem each take a fresh id from NetworkingConstants.nextId,
 * store it, and post a SocialRequestEvent. The two onEventMainThread handlers drop any response
 * whose requestIdentity differs from the stored id, notify urlListener or resourceListener, then
 * reset the id to 0. shareId is created once per instance, so link requests and buildSharingUrl
 * refer to the same id. A listener that is null when a response arrives is skipped and the result
 * is lost.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.utils.payload
import com.bravebex.flat.utils.shortid.ShortId
import com.bravebex.infrastructure.IBuildConfigWrapper
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialResponseShareLinkEvent
import com.bravebex.networking.events.SocialResponseShareResourceEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class ShareInteractor @Inject constructor(
        eventBus: IEventBus,
        private val buildConfigWrapper: IBuildConfigWrapper
) : EventBusInteractor(eventBus) {
    /**
     * Id of the pending link request, or 0 once a loaded or failed response was handled; a new
     * request overwrites it, so replies to older requests are ignored.
     */
    private var linkRequestId: Int = 0
    private var shareRequestId: Int = 0
    /**
     * Generated on the first read of shareId and kept for the life of this instance.
     */
    private val shareIdLazy: Lazy<String> = lazy { ShortId.generate() }
    private val shareId: String by shareIdLazy

    var urlListener: UrlListener? = null
    var resourceListener: IResource? = null

    fun requestSharingLink(item: ResourceModel,
                           message: String,
                           facebookInclude: Boolean,
                           twitterInclude: Boolean,
                           postponed: Boolean) {
        // Replaces any earlier pending link id, so only the newest request's response is
        // delivered.
        linkRequestId = NetworkingConstants.nextId.incrementAndGet()

        val params = bundleOf(
                "resourceid" to item.schemeId,
                "resource" to item.payload,
                "message" to message,
                "facebook" to facebookInclude,
                "twitter" to twitterInclude
        )
        // Postponed requests leave out "id"; the response handler reads its absence as postponed.
        if (!postponed) {
            params.putString("id", shareId)
        }
        eventBus.post(SocialRequestEvent(
                SocialRequestEvent.REQUEST_SHARE_LINK,
                linkRequestId,
                params
        ))
    }

    fun requestShareItem(shareId: String) {
        shareRequestId = NetworkingConstants.nextId.incrementAndGet()
        val params = bundleOf("shareId" to shareId)
        eventBus.post(SocialRequestEvent(
                SocialRequestEvent.REQUEST_SHARE_ITEM,
                shareRequestId,
                params
        ))
    }

    fun buildSharingUrl(callback: (String) -> Unit) {
        // Example: base "S" and shareId "abc" give "S/v/abc", then "S/v/abc?vr=0" outside the
        // shell app; the callback runs synchronously.
        String.format(ConstantsNetworkConfiguration.shareUrl + "/v/" + shareId)
                .also {
                    callback(it.appendShellFlag())
                }
    }

    fun onEventMainThread(event: SocialResponseShareLinkEvent) {
        if (linkRequestId != event.requestIdentity) {
            return
        }
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                // A link without an id in the bundle was created as postponed
                val id = event.bundle.getString("id")
                // postponed is true when the returned bundle has a null or empty "id".
                urlListener?.onSuccess(event.link.appendShellFlag(), id.isNullOrEmpty())
                // Reset so a duplicate response is ignored; other statuses keep the id and a later
                // response is still accepted.
                linkRequestId = 0
            }
            SocialBaseEvent.STATUS_FAILED -> {
                urlListener?.onFail()
                linkRequestId = 0
            }
        }
    }

    fun onEventMainThread(event: SocialResponseShareResourceEvent) {
        // Only the most recent requestShareItem call is answered; earlier ids no longer match.
        if (shareRequestId != event.requestIdentity) {
            return
        }
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                resourceListener?.onLoad(event.resource)
                shareRequestId = 0
            }
            SocialBaseEvent.STATUS_FAILED -> {
                resourceListener?.onFail()
                shareRequestId = 0
            }
        }
    }

    /**
     * Appends "?vr=1" when running as in.bravebex.shell and "?vr=0" otherwise; it appends with
     * '?', so the URL must not have a query yet.
     */
    private fun String.appendShellFlag(): String {
        return "${this}?vr=" + if (buildConfigWrapper.applicationId == "in.bravebex.shell") {
            "1"
        } else {
            "0"
        }
    }

    /**
     * postponed reports whether the link was created without an id.
     */
    interface UrlListener {
        fun onSuccess(url: String, postponed: Boolean)
        fun onFail()
    }
}
