/*
 * Delivers a filter model to the fragment named by the inherited tag.
 */
package com.bravebex.flat.events

import com.bravebex.flat.models.FilterModel

class ResourcesFilterResultEvent(fragmentTag: Int,
                                 val filterModel: FilterModel)
    : FragmentEvent(fragmentTag)
