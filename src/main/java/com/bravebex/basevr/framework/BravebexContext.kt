/*
 * Bundles the scene manager, resources manager and event bus; the two-argument constructor falls
 * back to the default EventBus.
 */
package com.bravebex.basevr.framework

import de.greenrobot.event.EventBus

class BravebexContext(
        val sceneManager: SceneManager,
        val resourcesManager: ResourcesManager,
        val eventBus: EventBus
) {
    constructor(sceneManager: SceneManager, resourcesManager: ResourcesManager) :
            this(sceneManager, resourcesManager, EventBus.getDefault())
}
