/*
 * Describes one external source, with its display details and execution scripts.
 */
package com.bravebex.remote.external

data class ExternalSource(
    val id: String,
    val title: String,
    val iconUrl: String?,
    val description: String?,
    val scripts: ExternalSourceExecutionScripts
)
