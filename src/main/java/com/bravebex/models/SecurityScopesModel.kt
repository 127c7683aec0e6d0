/*
 * Immutable holder of four independent flags named for report, follow, comment and vote actions.
 */
package com.bravebex.models

data class SecurityScopesModel(
  val canReport: Boolean,
  val canFollow: Boolean,
  val canComment: Boolean,
  val canVote: Boolean)
