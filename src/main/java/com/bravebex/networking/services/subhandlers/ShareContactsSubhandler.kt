/*
 * Turns a request to share the user's contacts into one authenticated POST and reports its
 * progress on the event bus. handle passes only the share-phones request mean to shareContacts.
 * That method posts a not-authorized event and stops when the token is empty. Otherwise it posts a
 * loading event, sends the contacts and posts a final loaded or failed event. Every outcome after
 * the loading event, including a missing list or any thrown exception, folds into one Boolean that
 * picks the final status.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUserPhonesSharingEvent
import com.bravebex.networking.services.models.UserContacts
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.Locale

// Status codes posted with the events: 0 started, 1 success, 2 failure, 3 no token.
class ShareContactsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * Built fresh on each read; because only this one mean is listed, any other mean reaching
     * handle is silently ignored.
     */
    override val identitiesCanHandle: List<Int> get() {
        return listOf(SocialRequestEvent.REQUEST_SHARE_USER_PHONES)
    }

    override fun handle(event: SocialRequestEvent) {
        if (event.requestMean == SocialRequestEvent.REQUEST_SHARE_USER_PHONES) {
            shareContacts(event.bundle, event.requestIdentity)
        }
    }

    private fun shareContacts(bundle: Bundle, requestIdentity: Int) {
        // Read once into a local so the emptiness check and the request header use the same value,
        // since the base getter asks the provider again on each access.
        val token = token
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialUserPhonesSharingEvent(requestIdentity, SocialBaseEvent.STATUS_NOT_AUTHORIZED))
            return
        }

        eventBus.post(SocialUserPhonesSharingEvent(requestIdentity, SocialBaseEvent.STATUS_LOADING))

        val result = try {
            // A missing "contacts" entry gives null, which skips the request and falls through to
            // false, so listeners see a failed status right after the loading one.
            val contacts: MutableList<UserContacts>? = bundle.getParcelableArrayList("contacts")
            contacts?.let {
                val root = JsonObject()
                val contactsData = JsonArray()
                // Each contact becomes an object holding only its phones and emails as arrays; for
                // example, phones a and b with no emails become {"phones":[a,b],"emails":[]}. An
                // empty list still sends {"contacts":[]}.
                it.forEach {
                    val phonesData = JsonArray()

                    it.phones.forEach {
                        phonesData.add(it)
                    }

                    val emailsData = JsonArray()
                    it.emails.forEach {
                        emailsData.add(it)
                    }

                    val contactData = JsonObject().apply {
                        add("phones", phonesData)
                        add("emails", emailsData)
                    }

                    contactsData.add(contactData)
                }
                root.add("contacts", contactsData)
                val builder = ApiRequestBuilder
                        .create(networkConfig, fetcher)
                        .forResource("users")
                        .forResource("me")
                        .forResource("share-contacts")
                        .withUserToken(token)
                        .withJsonBody(root)
                        .verb("POST")

                val response = builder
                        .contentJson()
                        .execute()
                // Success needs both a successful response with content and a true "success" field
                // in the body; a body that is not valid JSON throws, and the catch below turns
                // that into false.
                if (response.successWithContent()) {
                    if (FdLog.isAvailable()) {
                        FdLog.d(TAG, String.format(Locale.ENGLISH, "requestShareUserPhones: %d %s %s", response.responseStatus, builder.getUrl(), response.responseText))
                    }
                    parseSuccessfulResponse(response.responseText)
                } else {
                    false
                }
            } ?: false
        } catch (e: Exception) {
            FdLog.e(TAG, "Error in requestShareUserPhones: " + e.message)
            false
        }
        eventBus.post(SocialUserPhonesSharingEvent(
                requestIdentity,
                if(result) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED))
    }
}
