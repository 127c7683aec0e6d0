/*
 * View contract for the video details screen: the presenter reports resource loading, shows and
 * hides the controls, collapses or fills the screen with the player, passes the video type and
 * mode as Ints, sets the gyroscope state, sets video and audio URLs, and opens the VR, info,
 * comments or share screens.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.services.data.VideoItem

interface DetailsVideoView : BaseMvpView {
    fun showResourceLoading()
    fun hideResourceLoading()
    fun onResourceLoaded(resourceId: String)
    fun onResourceLoadingFailed()
    fun showControlsViews()
    fun hideControlsViews()
    fun collapsePlayer()
    fun setWindowFullscreen()
    fun setVideoMode(videoType: Int, videoMode: Int)
    fun setGyroscopeEnabled(isEnable: Boolean)
    /**
     * Receives the current quality, type, mode and gyroscope values along with the options, so the
     * menu can show which ones are selected.
     */
    fun showMenu(item: ResourceModel,
                 graphicQuality: List<String>,
                 graphicQualitySelected: String,
                 videoType: Int,
                 videoMode: Int,
                 isGyroscopeEnabled: Boolean)
    fun setVideoConfiguration(videoType: Int,
                              url: String,
                              audioUrl: String,
                              videoItem: VideoItem)
    fun openPlayerVR(item: ResourceModel, mode: Int)
    fun showInfoFragment(item: ResourceModel)
    fun showCommentsFragment(item: ResourceModel)
    fun showShareFragment(item: ResourceModel)
    fun showVideoError()
}
