/*
 * View contract for player controls: the presenter sets the video info, switches between play and
 * pause, reports time and duration as Longs, buffering progress as an Int, the aspect ratio, the
 * type and mode, and the timeline comment blocks, and shows or hides the controls with a new-item
 * flag.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CommentBlock
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel
import java.util.HashMap

interface PlayerView : BaseMvpView {
    fun setVideoInfo(item: ResourceModel)

    fun showPlayButton()
    fun showPauseButton()
    fun setVideoTime(time: Long)
    fun setVideoDuration(duration: Long)
    fun setTimelineComments(timelineBlocks: HashMap<Long, CommentBlock>)
    fun setPlayerVideoMode(videoType: Int, videoMode: Int)
    fun showControlsViews(isControlsShownForNewItem: Boolean)
    fun hideControlsViews(isControlsShownForNewItem: Boolean)
    fun updateBufferingProgress(progress: Int)
    fun setVideoAspectRatio(aspectRatio: Double)
}
