/*
 * View contract for the new feed form: title length against a maximum, whether the next action is
 * available, and handing off to feed creation.
 */
package com.bravebex.flat.views

interface NewFeedView : SelectableSourcesContentView {
    fun showTitleRestriction(charCount: Int, maxChars: Int)
    fun hideTitleRestrictions()
    fun showCreateFeed(name: String, url: String, withLogin: Boolean)
    fun setNextActionAvailability(available: Boolean)
    fun showInfoMessage()
    fun finishNewFeed()
}
