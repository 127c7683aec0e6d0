/*
 * The publish scopes list always holds the single publish permission, whatever canPublish is.
 */
package com.bravebex.models

import com.bravebex.networking.services.FacebookSecurityContext

data class FacebookSecurityScopesModel(val canPublish: Boolean) {
  fun getFacebookPublishScopes() = arrayListOf(FacebookSecurityContext.PUBLISH_PERMISSION)
}
