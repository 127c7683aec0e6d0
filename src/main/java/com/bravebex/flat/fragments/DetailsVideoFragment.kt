/*
 * Hosts a video details screen: a player child fragment stacked above a swappable content area
 * (comments or info), with overlay controls and a social bar, all driven by DetailsVideoPresenter.
 * Arguments give the presenter its item in onCreate, and on first creation onViewCreated places
 * the player and the chosen content fragment. Each layout pass re-measures the player's collapsed
 * and expanded heights, and the fullscreen button animates between them. Results from child
 * fragments and the configuration dialog come back through onActivityResult, keyed by the request
 * code each was registered with, and are forwarded to the presenter.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import com.bravebex.evry.R
import com.bravebex.evry.components.socialbar.SocialBarListener
import com.bravebex.flat.animations.AlphaViewsAnimator
import com.bravebex.flat.animations.ResizeAnimation
import com.bravebex.flat.dialogs.VideoConfigurationDialogFragment
import com.bravebex.flat.presenters.DetailsVideoPresenter
import com.bravebex.flat.utils.extensions.openPlayerVR
import com.bravebex.flat.utils.extensions.showShareDialog
import com.bravebex.flat.views.DetailsVideoView
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setFullscreen
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.services.data.VideoItem

import io.michaelrocks.lightsaber.getInstance

import kotlinx.android.synthetic.main.fragment_video_details.*

import org.jetbrains.anko.bundleOf

import kotlin.math.min

class DetailsVideoFragment : BaseMvpFragment<DetailsVideoView, DetailsVideoPresenter>(), DetailsVideoView {

    /**
     * Plain-text title decoded from the item's HTML title in onCreate; getTitle falls back to an
     * empty string when no item was passed.
     */
    private var title: String? = null
    private var fullscreen: Boolean = false
    private var fullscreenAvailable: Boolean = false
    /**
     * Player heights in pixels, both 0 until the first layout pass runs measurePlayer, and saved
     * across recreation.
     */
    private var expandedHeight: Int = 0
    private var collapsedHeight: Int = 0
    private var gyroscopeButtonVisible:Boolean = true

    override val baseView = this
    override val contentResId = R.layout.fragment_video_details
    override fun getTitle(): CharSequence = title ?: ""

    override fun createPresenter() = appInjector.getInstance(DetailsVideoPresenter::class)

    private var animator: AlphaViewsAnimator? = null

    /**
     * Sets presenter.item before any view exists, so presenter calls made from view listeners
     * already have the item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getParcelable<ResourceModel>(ARG_ITEM)?.let {
                presenter.item = it

                title = HtmlUtils.fromHtmlToString(it.title)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the fragment manager restores the child fragments itself, so they are only
        // placed on the first creation.
        if (savedInstanceState == null) {
            arguments?.let { bundle ->
                val item = bundle.getParcelable<ResourceModel>(ARG_ITEM)
                item.let {
                    showPlayerFragment(it)

                    val pager = bundle.getInt(ARG_PAGER)
                    // Any page value other than the two known indexes falls back to comments, as
                    // does the default from newInstance.
                    when (pager) {
                        INDEX_FRAGMENT_COMMENTS -> showCommentsFragment(it)
                        INDEX_FRAGMENT_INFO -> showInfoFragment(it)
                        else -> showCommentsFragment(it)
                    }
                }
            }
        }

        titleView.text = getTitle()

        backButtonView.setOnClickListener {
            onHomePressed()
        }

        fullscreenButtonView.setOnClickListener {
            if (fullscreen) {
                collapsePlayer()
            } else {
                expandPlayer()
            }

            // Child controls are hidden after a delay whichever way the player is toggled.
            findPlayerFragment()?.let {
                it.hideControlsWithDelay()
            }
        }

        vrButtonView.setOnClickListener {
            presenter.onVrButtonClicked()
        }

        socialBarLayout.isMenuVisible = true
        socialBarLayout.listener = object: SocialBarListener {
            override fun onRefresh() {
                presenter.requestOrCreateResource()
            }

            override fun openShare() {
                presenter.onShareClicked()
            }

            override fun openComments() {
                presenter.commentButtonClick()
            }

            override fun onOpenMenu() {
                presenter.onMenuClick()
            }
        }

        // Runs on every layout change; measurePlayer only acts when a measured height actually
        // differs from the stored one, so repeated passes are cheap.
        view.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            measurePlayer(view)
        }

        // The animator covers the five overlay views; it is nulled in onDestroyView, so the show
        // and hide calls become no-ops once the view is gone.
        animator = AlphaViewsAnimator(listOf(backButtonView, vrButtonView, titleView, fullscreenButtonView, socialBarLayout))
    }

    /**
     * onViewStateRestored has run before onStart, so a restored fullscreen flag and heights are
     * applied here even when no layout change follows.
     */
    override fun onStart() {
        super.onStart()
        setWindowFullscreen()

        if (isPlayerHeightOutdated()) {
            applyPlayerHeight()
        }
    }

    override fun onStop() {
        animator?.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        animator?.clean()
        animator = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 329 is the code the player fragment is registered with in showPlayerFragment.
        if (requestCode == 329 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                presenter.onVisibilityChanged(getBooleanExtra(CONTROLS_VISIBILITY, false))
            }
        } else if (requestCode == 415 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                getParcelableExtra<ResourceModel>(RESOURCE_ITEM)?.let {
                    presenter.onResourceChanged(it)
                }
            }
        } else if (requestCode == 440 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val quality = getStringExtra(VIDEO_QUALITY)
                // A missing or blank quality is ignored rather than forwarded.
                if (quality.isNullOrBlank().not()) {
                    presenter.onVideoQualityChanged(quality)
                }
            }

            data?.apply {
                // -1 marks an absent type or mode, since getIntExtra cannot otherwise tell absence
                // from a real value.
                val type = getIntExtra(VIDEO_TYPE, -1)
                if (type != -1) {
                    presenter.onVideoTypeChanged(type)
                }
            }

            data?.apply {
                val mode = getIntExtra(VIDEO_MODE, -1)
                if (mode != -1) {
                    presenter.onVideoModeChanged(mode)
                }
            }

            data?.apply {
                // hasExtra is needed because a false default could not tell "not returned" from
                // "turned off".
                if(hasExtra(VIDEO_GYROSCOPE_ENABLED)){
                    val checked = getBooleanExtra(VIDEO_GYROSCOPE_ENABLED, false)
                    presenter.onGyroscopeEnabledChanged(checked)
                }
            }

        }
    }

    override fun hideProgress() {

    }

    override fun showProgress() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putBoolean(KEY_FULLSCREEN_AVAILABLE, fullscreenAvailable)
            putBoolean(KEY_FULLSCREEN, fullscreen)
            putBoolean(KEY_GYROSCOPE_BUTTON_VISIBLE, gyroscopeButtonVisible)
            putInt(KEY_EXPANDED_HEIGHT, expandedHeight)
            putInt(KEY_COLLAPSED_HEIGHT, collapsedHeight)

        }

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.run {
            // Defaults here apply only to keys missing from the bundle; a bundle written by
            // onSaveInstanceState has all five.
            fullscreenAvailable = getBoolean(KEY_FULLSCREEN_AVAILABLE, false)
            fullscreen = getBoolean(KEY_FULLSCREEN, false)
            gyroscopeButtonVisible = getBoolean(KEY_GYROSCOPE_BUTTON_VISIBLE, false)
            expandedHeight = getInt(KEY_EXPANDED_HEIGHT, 0)
            collapsedHeight = getInt(KEY_COLLAPSED_HEIGHT, 0)
        }
    }

    override fun onResourceLoaded(resourceId: String) {
        socialBarLayout.setResourceId(resourceId)
    }

    /**
     * Does nothing when already collapsed, so the presenter can call it unconditionally.
     */
    override fun collapsePlayer() {
        if (fullscreen) {
            fullscreen = false
            animatePlayerHeight(playerFragment, collapsedHeight)

            fullscreenButtonView.setImageResource(R.drawable.ic_fullscreen)
        }
    }

    /**
     * The info and comments fragments share request code 415, so their results are handled by the
     * same branch.
     */
    override fun showInfoFragment(item: ResourceModel) {
        val aboutFragment = AboutFragment.newInstance(item, false)
        aboutFragment.setTargetFragment(this, 415)
        replaceContent(aboutFragment)
    }

    override fun showCommentsFragment(item: ResourceModel) {
        val fragment = CommentsTimelineFragment.newInstance(item)
        fragment.setTargetFragment(this, 415)
        replaceContent(fragment)
    }

    override fun showShareFragment(item: ResourceModel) {
        baseActivity.showShareDialog(item)
    }

    override fun showControlsViews() {
        animator?.setVisibility(false, true)
    }

    override fun hideControlsViews() {
        animator?.setVisibility(false, false)
    }

    /**
     * Skipped while a fragment tagged "inputMessageTag" is present on the activity.
     */
    override fun setWindowFullscreen() {
        if (baseActivity.isFragmentExist("inputMessageTag").not()) {
            val window = baseActivity.window
            window.setFullscreen()
        }
    }

    override fun onResourceLoadingFailed() {
        socialBarLayout.showRefresh()
    }

    override fun showVideoError() {
        Toast.makeText(context, R.string.flat_error_loading_video, Toast.LENGTH_SHORT).apply { show() }
    }

    override fun showMenu(item: ResourceModel,
                          qualities: List<String>,
                          currentQuality: String,
                          videoType: Int,
                          videoMode: Int,
                          isGyroscopeEnabled: Boolean) {
        // With no fragment manager the dialog is not shown at all.
        fragmentManager?.let {
            val fragment = VideoConfigurationDialogFragment.newInstance(item,
                    qualities,
                    currentQuality,
                    videoType,
                    videoMode,
                    isGyroscopeEnabled)
            fragment.setTargetFragment(this, 440)
            fragment.show(it, "VIDEO_CONFIGURATION")
        }
    }

    override fun setVideoConfiguration(type: Int, url: String, audioUrl: String, stream: VideoItem) {
        // Each player setter is dropped silently when the player fragment cannot be found.
        findPlayerFragment()?.let {
            it.setVideoConfiguration(type, url, audioUrl, stream)
        }
    }

    override fun setVideoMode(videoType: Int, videoMode: Int ) {
        findPlayerFragment()?.let {
            it.setVideoMode(videoType, videoMode)
        }
    }

    override fun setGyroscopeEnabled(isEnable: Boolean) {
        findPlayerFragment()?.let {
            it.setGyroEnable(isEnable)
        }
    }

    /**
     * Shares the "loading_tag" tag with hideResourceLoading, which removes the fragment by it.
     */
    override fun showResourceLoading() {
        baseActivity.addFragment(LoadingFragment.newInstance(), "loading_tag")
    }

    override fun hideResourceLoading() {
        baseActivity.removeFragment("loading_tag")
    }

    override fun openPlayerVR(item: ResourceModel, mode: Int) {
        baseActivity.openPlayerVR(item, mode)
    }

    /**
     * Private because it is only triggered by the fullscreen button, whereas collapsePlayer is
     * also reachable through the view interface.
     */
    private fun expandPlayer() {
        if (fullscreen.not()) {
            fullscreen = true
            animatePlayerHeight(playerFragment, expandedHeight)

            fullscreenButtonView.setImageResource(R.drawable.ic_fullscreen_exit)
        }
    }

    /**
     * Animates from the player's current rendered height, not from the stored value, so a toggle
     * in mid-animation starts from wherever the player is.
     */
    private fun animatePlayerHeight(view: View, h: Int) {
        val animation = ResizeAnimation(view, view.height.toFloat(), h.toFloat())
        animation.duration = 600
        view.startAnimation(animation)
    }

    private fun measurePlayer(view: View) {
        var expandedHeight = view.measuredHeight
        // Collapsed height is a 16:9 frame for the measured width plus the control panel height,
        // rounded and capped at the full height. Example: width 1080, height 1920 and a 48 px
        // panel give 1080*9/16 = 607 (integer division), then 607 + 48 + 0.5 = 655.5, which
        // truncates to 655, so min(1920, 655) = 655.
        var collapsedHeight = min(expandedHeight, (view.measuredWidth * 9 / 16 + resources.getDimension(R.dimen.player_controlpanel_height) + 0.5f).toInt())
        if (this.expandedHeight != expandedHeight || this.collapsedHeight != collapsedHeight) {
            this.expandedHeight = expandedHeight
            this.collapsedHeight = collapsedHeight
            // When the 16:9 frame fills the whole view, for example 1920 wide by 600 tall where
            // the frame would be 1128 and is capped to 600, both heights match and the fullscreen
            // button is hidden.
            this.fullscreenAvailable = this.collapsedHeight != this.expandedHeight
            fullscreenButtonView.setVisible(fullscreenAvailable)
            // The icon is refreshed because a restored fullscreen state may not match the icon the
            // layout starts with.
            fullscreenButtonView.setImageResource(if(fullscreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen)
            applyPlayerHeight()
        }
    }

    /**
     * Returns false when the target height is not yet measured (0 or less) or the layout params
     * already hold it. Example: collapsed, collapsedHeight 655 and params height 655 give false;
     * params height 600 gives true.
     */
    private fun isPlayerHeightOutdated(): Boolean {
        if (fullscreen) {
            if (expandedHeight <= 0 || playerFragment.layoutParams.height == expandedHeight) {
                return false
            }
        } else {
            if (collapsedHeight <= 0 || playerFragment.layoutParams.height == collapsedHeight) {
                return false
            }
        }

        return true
    }

    private fun applyPlayerHeight() {
        // Sets the height directly with no animation, used for measurement changes and on start
        // rather than for user toggles.
        playerFragment.layoutParams.height = if (fullscreen) expandedHeight else collapsedHeight
        playerFragment.requestLayout()
    }

    private fun showPlayerFragment(item: ResourceModel) {
        // Registering with code 329 routes the player's control-visibility results to
        // onActivityResult.
        fragmentManager?.beginTransaction()?.let {
            val playerFragment = PlayerFragment.newInstance(item)
            playerFragment.setTargetFragment(this, 329)
            it.replace(com.evryapp.browser.R.id.playerFragment, playerFragment)?.commit()

        }
    }

    private fun findPlayerFragment(): PlayerFragment? {
        return fragmentManager?.findFragmentById(com.evryapp.browser.R.id.playerFragment) as? PlayerFragment
    }

    /**
     * Both callers use the default addToBackStack of false, so content swaps replace each other
     * without back-stack entries and the tag goes unused.
     */
    private fun replaceContent(fragment: Fragment,
                               addToBackStack: Boolean = false,
                               tag: String = fragment::class.java.canonicalName) {
        fragmentManager?.beginTransaction()?.let {
            it.replace(R.id.contentFragment, fragment)?.also { trx ->
                if (addToBackStack) {
                    trx.addToBackStack(tag)
                }

                trx?.commit()
            }
        }
    }

    companion object {
        private const val ARG_ITEM = "item"
        private const val ARG_PAGER = "page"

        const val INDEX_FRAGMENT_COMMENTS = 0
        const val INDEX_FRAGMENT_INFO = 1

        const val CONTROLS_VISIBILITY = "controlsVisibility"
        private const val RESOURCE_ITEM = "resourceItem"
        const val VIDEO_QUALITY = "videoQuality"
        const val VIDEO_TYPE = "videoType"
        const val VIDEO_MODE = "videoMode"

        const val VIDEO_GYROSCOPE_ENABLED = "gyroscopeEnabled"

        private const val KEY_FULLSCREEN_AVAILABLE = "isFullscreenAvailable"
        private const val KEY_FULLSCREEN = "isFullscreen"
        private const val KEY_GYROSCOPE_BUTTON_VISIBLE = "isGyroscopeButtonVisible"
        private const val KEY_EXPANDED_HEIGHT = "expandedHeight"
        private const val KEY_COLLAPSED_HEIGHT = "collapsedHeight"

        /**
         * Packs the item and the starting page into the arguments that onCreate and onViewCreated
         * read back; page defaults to comments.
         */
        fun newInstance(item: ResourceModel, page:Int = INDEX_FRAGMENT_COMMENTS): DetailsVideoFragment {
            val fragment = DetailsVideoFragment()
            val bundle = bundleOf(
                    ARG_ITEM to item,
                    ARG_PAGER to page
            )
            fragment.arguments = bundle
            return fragment
        }
    }
}
