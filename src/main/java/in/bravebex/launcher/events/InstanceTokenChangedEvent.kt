package `in`.bravebex.launcher.events

/**
 * The push instance token changed; ready tells whether the new token can be read.
 */
class InstanceTokenChangedEvent(private val ready: Boolean) {
    fun isReady() = ready
}
