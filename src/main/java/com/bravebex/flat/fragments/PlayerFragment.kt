/*
 * Acts as the view half of a presenter-driven video player. It forwards user input (play/pause
 * taps, taps on the viewer surface, seek bar drags) and surface changes to PlayerPresenter. The
 * presenter calls back through the PlayerView methods to update the seek bar, the time labels, the
 * play/pause icon, the progress indicator and control visibility. The item to play arrives as a
 * parcelable argument set by newInstance and is handed to the presenter in onCreate, and the
 * viewer surface is started, resumed, paused and stopped alongside the fragment. Every show or
 * hide of the controls is also reported to the target fragment through onActivityResult.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.widget.SeekBar
import com.bravebex.evry.R
import com.bravebex.flat.animations.AlphaViewsAnimator
import com.bravebex.flat.models.CommentBlock
import com.bravebex.flat.presenters.PlayerPresenter
import com.bravebex.flat.views.PlayerView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.isVisible
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.bravebex.remote.services.data.VideoItem
import com.bravebex.viewer.OnSurfaceChangedListener
import com.bravebex.viewer.ViewerHeadTracker
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_player.*
import org.jetbrains.anko.bundleOf

class PlayerFragment : BaseMvpFragment<PlayerView, PlayerPresenter>(), PlayerView {
    /**
     * Built in onViewCreated and cleaned and nulled in onDestroyView, so it is null whenever there
     * is no view; each use goes through ?.
     */
    private var viewsAnimator: AlphaViewsAnimator? = null

    override val contentResId = R.layout.fragment_player
    override val baseView = this

    override fun createPresenter(): PlayerPresenter = appInjector.getInstance(PlayerPresenter::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, presenter.item is left as it was; newInstance is the shown way to
        // supply them.
        arguments?.let {
            presenter.item = it.getParcelable(ARG_ITEM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playpauseButtonView.setOnClickListener { presenter.onPlayOrPauseButtonClicked() }
        viewerSurfaceView.setOnClickListener { presenter.onVideoClicked() }

        seekBarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Raised for the length of a finger drag and lowered on release, so the presenter
                // can tell a drag is in progress.
                presenter.seekTouched = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.seekTouched = false
                // The position is sent as a fraction of max, e.g. progress 30000 with max 120000
                // gives 0.25.
                presenter.onSeekPositionChanged(seekBar.progress.toDouble() / seekBar.max.toDouble())
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // setVideoTime also changes progress and fires this callback with fromUser false,
                // so only real drags reach the presenter here.
                if (fromUser) {
                    presenter.onUserSeekProgress(progress.toLong())
                }
            }
        })

        // Shows a zero time until the first setVideoTime call.
        timeTextView.text = DateUtils.generateDurationTime(0)

        viewerSurfaceView?.apply {
            headTracker = ViewerHeadTracker(this@PlayerFragment.context)
            listener = object : OnSurfaceChangedListener {
                override fun onSurfaceChanged(surface: Surface?) {
                    presenter.onSurfaceChanged(surface)
                }
            }
        }

        // These views fade together when showControlsViews or hideControlsViews is called.
        viewsAnimator = AlphaViewsAnimator(listOf(
            playpauseButtonView,
            seekBarView,
            timeTextView,
            durationTextView,
            videoOverlayView)
        )
    }

    override fun onStart() {
        super.onStart()

        viewerSurfaceView?.onStart()
    }

    override fun onResume() {
        super.onResume()

        viewerSurfaceView?.let {
            it.setVisible(true)
            it.onResume()
            // The surface may already exist on resume, so the presenter gets it right away instead
            // of waiting for the listener.
            presenter.onSurfaceChanged(it.getSurface())
        }
    }

    override fun onPause() {
        // The surface is made visible in onResume, so it is paused only in that state.
        if (viewerSurfaceView.isVisible()) {
            viewerSurfaceView.onPause()
        }

        super.onPause()
    }

    override fun onStop() {
        viewerSurfaceView?.onStop()

        viewsAnimator?.stop()

        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        presenter.onOrientationChanged()
    }

    override fun onDestroyView() {
        viewsAnimator?.clean()
        viewsAnimator = null

        super.onDestroyView()
    }

    override fun showProgress() {
        progressBarView.setVisible(true)
    }

    override fun hideProgress() {
        progressBarView.setVisible(false)
    }

    override fun setVideoInfo(item: ResourceModel) {
        // The bar's max is the duration itself, so progress and time share the same units.
        seekBarView.max = item.duration.toInt()
        // The label is built from the converted max, so it matches the end the bar can actually
        // reach.
        durationTextView.text = DateUtils.generateDurationTime(seekBarView.max.toLong())
    }

    override fun setPlayerVideoMode(videoType: Int, videoMode: Int) {
        viewerSurfaceView.setPlayerVideoMode(videoType, videoMode)
    }

    override fun setVideoTime(time: Long) {
        // This fires onProgressChanged with fromUser false, which the listener ignores.
        seekBarView.progress = time.toInt()
        timeTextView.text = DateUtils.generateDurationTime(time)
    }

    override fun setTimelineComments(blocks: HashMap<Long, CommentBlock>) {
        seekBarView.setCommentBlocks(blocks)
    }

    override fun setVideoAspectRatio(aspectRatio: Double) {
        viewerSurfaceView.videoAspectRatio = aspectRatio
    }

    override fun showPauseButton() {
        playpauseButtonView.setImageResource(R.drawable.ic_pause_button)
        playpauseButtonView.setVisible(true)
    }

    override fun showPlayButton() {
        playpauseButtonView.setImageResource(R.drawable.ic_play_button)
        playpauseButtonView.setVisible(true)
    }

    override fun showControlsViews(forced: Boolean) {
        viewsAnimator?.setVisibility(forced, true)

        // The target gets RESULT_OK with its own targetRequestCode and controlsVisibility true;
        // nothing is sent when no target fragment is set.
        targetFragment?.let {
            val intent = Intent()
            intent.putExtra("controlsVisibility", true)
            it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
    }

    override fun hideControlsViews(forced: Boolean) {
        viewsAnimator?.setVisibility(forced, false)

        // Same report as showControlsViews but with controlsVisibility false.
        targetFragment?.let {
            val intent = Intent()
            intent.putExtra("controlsVisibility", false)
            it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
    }

    override fun updateBufferingProgress(bufferedPercentage: Int) {
        seekBarView.setBufferingProgress(bufferedPercentage)
    }

    /**
     * Sets the same max and label as setVideoInfo, but from a plain duration value.
     */
    override fun setVideoDuration(duration: Long) {
        seekBarView.max = duration.toInt()
        durationTextView.text = DateUtils.generateDurationTime(seekBarView.max.toLong())
    }

    /**
     * Host code passes stream settings through here, and the presenter decides what to do with
     * them.
     */
    fun setVideoConfiguration(type: Int, url: String, audioUrl: String, stream: VideoItem) {
        presenter.onVideoConfigurationChanged(type, url, audioUrl, stream)
    }

    fun setVideoMode(videoType: Int, videoMode: Int) {
        presenter.onVideoModeChanged(videoType, videoMode)
    }

    fun hideControlsWithDelay() {
        presenter.onHideControlsWithDelayStateChanged()
    }

    fun setGyroEnable(enable: Boolean) {
        // Does nothing while the view is gone.
        viewerSurfaceView?.isGyroEnabled = enable
    }

    companion object {
        private const val ARG_ITEM = "item"

        /**
         * Packs the item under ARG_ITEM for onCreate to read back.
         */
        fun newInstance(item: ResourceModel): PlayerFragment {
            val fragment = PlayerFragment()
            fragment.arguments = bundleOf(ARG_ITEM to item)
            return fragment
        }
    }
}
