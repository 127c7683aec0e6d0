/*
 * Report body pairing a source id with a message, keyed by property names.
 */
package com.bravebex.evry.model.data.remote.data.v2

data class ReportCrawlerSourceData(
    val sourceId: String,
    val message: String
)
