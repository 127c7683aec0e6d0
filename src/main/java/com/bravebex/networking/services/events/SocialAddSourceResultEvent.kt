/*
 * Reports the result of adding a source. Request id, status and the optional bundle go to the base
 * event, and the source may be null.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.sources.SourceModel

class SocialAddSourceResultEvent @JvmOverloads constructor(
    requestId: Int,
    status: Int,
    bundle: Bundle? = null,
    val source: SourceModel? = null
) : SocialBaseEvent(requestId, status, bundle)
