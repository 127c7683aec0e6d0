package com.bravebex.evry.presentation.search.tab.video

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult

class VideoComparator : BaseDiffComparator<VideoSearchResult>() {
    /**
     * Results with the same link are the same item; full equality decides whether it is rebound.
     */
    override fun compareItems(oldItem: VideoSearchResult, newItem: VideoSearchResult): Boolean = oldItem.link == newItem.link
}
