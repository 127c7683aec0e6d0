package `in`.bravebex.events

/**
 * Asks for the phone contacts to be sent to the server once the user has a name.
 */
class SendUserContactsToServerEvent
