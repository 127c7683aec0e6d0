/*
 * Shows a tutorial page whose second image pulses to draw attention. The image is hidden when the
 * view is inflated and revealed in onStart, where the pulsing animation is started; onStop cancels
 * it.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.bravebex.evry.R
import com.bravebex.main.setVisible
import kotlinx.android.synthetic.main.layout_tutorial_press_create_feed.*

class PressCreateFeedTutorialFragment : Fragment() {

    // Built once and reused on each start: after a 3000 ms offset it fades from 0 to 1 over 300 ms
    // and back, repeating without end.
    private val animation by lazy {
        AlphaAnimation(0f, 1f).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            startOffset = delayDuration
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_tutorial_press_create_feed, container, false)
        val imageView = view.findViewById<ImageView>(R.id.secondStateImageView)
        // Kept hidden so it does not appear before onStart starts the animation.
        imageView.visibility = View.INVISIBLE

        return view
    }

    override fun onStart() {
        super.onStart()

        secondStateImageView.setVisible(true)
        secondStateImageView.startAnimation(animation)
    }

    override fun onStop() {
        // The animation repeats without end, so it is cancelled whenever the fragment stops.
        animation.cancel()

        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val animationDuration = 300L
        const val delayDuration = 3000L

        fun newInstance() = PressCreateFeedTutorialFragment()
    }
}
