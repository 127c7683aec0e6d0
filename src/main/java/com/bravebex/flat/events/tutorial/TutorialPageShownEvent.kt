/*
 * Event that carries the tutorial page model which has just been shown.
 */
package com.bravebex.flat.events.tutorial

import com.bravebex.flat.models.TutorialPageModel

class TutorialPageShownEvent(
    val page: TutorialPageModel
)
