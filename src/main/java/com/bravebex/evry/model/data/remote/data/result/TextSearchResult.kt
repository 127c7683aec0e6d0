/*
 * Carries one text search hit, tagged with a SearchItemTypes value, along with its title, link and
 * description.
 */
package com.bravebex.evry.model.data.remote.data.result

import com.bravebex.evry.model.search.SearchItemTypes

data class TextSearchResult(val type: SearchItemTypes,
                            val title: String,
                            val link: String,
                            val description: String)
