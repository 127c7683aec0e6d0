/*
 * Passes an integer tag up to FragmentEvent and also carries a tutorial page model.
 */
package com.bravebex.flat.events.tutorial

import com.bravebex.flat.events.FragmentEvent
import com.bravebex.flat.models.TutorialPageModel

class TutorialPageOnBackEvent(fragmentTag: Int, val page: TutorialPageModel)
    : FragmentEvent(fragmentTag)
