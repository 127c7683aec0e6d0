/*
 * Asks for up to quantityToRequest resources related to resourceId.
 */
package com.bravebex.networking.services.events

class RecommendationsRequestEvent(val resourceId: String, val quantityToRequest: Int, val fields: String, val filter: String)
