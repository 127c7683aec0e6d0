/*
 * Event holding the exception for a failed decoder initialization, with no player tag.
 */
package com.bravebex.viewer.events

class ViewerDecoderInitializationErrorEvent(val error: Exception)
