/*
 * Keeps the reaction selection for a row of emotion descriptions and keeps each description's
 * active flag and texts in step with it. react adds or removes the tag at a tapped position in
 * selectedReactions, then calls updateDescriptions. updateDescriptions returns the positions whose
 * active flag changed. Positions index both the tag list from getEmotionsTags and the descriptions
 * list. Both are built from the same two flags, so they line up.
 */
package com.bravebex.flat.models

class EmotionLayoutDescriptionWrapper(private val isIncludedLike: Boolean = false,
                                      private val isTrending: Boolean = false) {
    /**
     * Built on first access and then reused, so updateDescriptions changes the same description
     * objects each time.
     */
    private val descriptionsLazy = lazy { computeDescriptions() }

    var selectedReactions = arrayListOf<String>()
    var onlyOneReaction = true
    var nameProvider: ((Int) -> String)? = null
    var amountProvider: ((Int) -> Int)? = null

    val descriptions
        get() = descriptionsLazy.value

    private fun computeDescriptions() : List<EmotionLayoutDescription> {
        return EmotionLayoutDescription.getDefaultEmotionDescriptions(isIncludedLike, isTrending)
    }

    fun updateDescriptions() : List<Int> {
        val changedPositions = arrayListOf<Int>()
        val emotionsTags = EmotionLayoutDescription.getEmotionsTags(isIncludedLike, isTrending)
        descriptions.forEachIndexed { index, descriptor ->
            val isSelected = selectedReactions.contains(emotionsTags[index])
            if (descriptor.isActive != isSelected) changedPositions.add(index)

            descriptor.isActive = isSelected
            // With amountProvider set, the footer shows the amount and the header shows the name.
            // With only nameProvider set, the footer shows the name. With neither set, both texts
            // are empty.
            descriptor.footerText = amountProvider?.invoke(index)?.toString()
                ?: nameProvider?.invoke(index)
                ?: ""
            descriptor.headerText = if (amountProvider != null) {
                nameProvider?.invoke(index) ?: ""
            } else {
                ""
            }
        }

        return changedPositions
    }

    fun react(position: Int, listener: ((String?) -> Unit)? = null) : List<Int> {
        val emotionsTags = EmotionLayoutDescription.getEmotionsTags(isIncludedLike, isTrending)
        // position must be inside the tag list, or the lookup throws.
        val tappedEmotion = emotionsTags[position]
        if (selectedReactions.isEmpty()) {
            selectedReactions.add(tappedEmotion)
            listener?.invoke(tappedEmotion)
        } else if (selectedReactions.contains(tappedEmotion)) {
            selectedReactions.remove(tappedEmotion)
            listener?.invoke(null)
        } else {
            // In single-reaction mode the first selected tag is replaced, but only if it is in the
            // current tag list. The listener hears null before the new tag. For example, with
            // [sad] selected, tapping happy sends null and then happy, and the selection becomes
            // [happy].
            if (onlyOneReaction) {
                val currentEmotion = selectedReactions[0]
                if (emotionsTags.indexOf(currentEmotion) != -1) {
                    selectedReactions.remove(currentEmotion)
                    listener?.invoke(null)
                }
            }
            selectedReactions.add(tappedEmotion)
            listener?.invoke(tappedEmotion)
        }

        return updateDescriptions()
    }

    companion object {
        val TAG = "EmotionLayoutDescriptionWrapper"
    }
}
