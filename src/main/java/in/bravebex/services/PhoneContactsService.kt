package `in`.bravebex.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.services.models.UserContacts
import com.bravebex.networking.services.network.IHostedHandler
import de.greenrobot.event.EventBus
import `in`.bravebex.events.SendUserContactsToServerEvent
import java.util.concurrent.ExecutorService

/**
 * Reads the phone's contacts (phones and e-mails per contact) on the executor and hands them to
 * the share-contacts request. Without the contacts permission nothing is read or sent.
 */
class PhoneContactsService(
    private val context: Context,
    private val executor: ExecutorService,
    private val eventBus: EventBus
) : IHostedHandler {

    override fun requireRegisterSticky() = false

    fun onEvent(event: SendUserContactsToServerEvent) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            FdLog.d(TAG, "no contacts permission")
            return
        }
        executor.execute {
            val contacts = try {
                readContacts()
            } catch (e: Exception) {
                FdLog.e(TAG, e)
                return@execute
            }
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_SHARE_USER_PHONES,
                NetworkingConstants.nextId.incrementAndGet(),
                Bundle().apply { putParcelableArrayList("contacts", contacts) }))
        }
    }

    private fun readContacts(): ArrayList<UserContacts> {
        val phones = readData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER)
        val emails = readData(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS)
        val result = ArrayList<UserContacts>()
        for (contactId in (phones.keys + emails.keys)) {
            result.add(UserContacts(contactId).apply {
                this.phones = phones[contactId] ?: emptyList()
                this.emails = emails[contactId] ?: emptyList()
            })
        }
        return result
    }

    /**
     * Values of one data kind grouped by contact id, each value once.
     */
    private fun readData(uri: android.net.Uri, column: String): Map<String, List<String>> {
        val result = LinkedHashMap<String, MutableList<String>>()
        val idColumn = ContactsContract.Data.CONTACT_ID
        context.contentResolver.query(uri, arrayOf(idColumn, column), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0) ?: continue
                val value = cursor.getString(1)?.trim()
                if (!value.isNullOrEmpty()) {
                    val values = result.getOrPut(id) { ArrayList() }
                    if (value !in values) values.add(value)
                }
            }
        }
        return result
    }

    companion object {
        private val TAG = PhoneContactsService::class.java.simpleName
    }
}
