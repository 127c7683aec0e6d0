/*
 * Callbacks from the social bar to its host. Every method has an empty default except openShare,
 * which each implementer must provide.
 */
package com.bravebex.evry.components.socialbar

interface SocialBarListener {
    fun openComments() {}

    fun onEmotionResponse(emotion: String) {}

    fun onSaveRequest(isBookmarked: Boolean) {}

    fun onSaveResponse(isSuccess: Boolean) {}

    fun openShare()

    fun onOpenMenu() {}

    fun onRefresh() {}

    fun onCommentsCountChanged(count: Int) {}
}
