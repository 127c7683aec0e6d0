/*
 * Collects UI helpers for sharing a link through the system chooser, placing an image inside text,
 * and building animators. The animator builders only configure their animators; the caller must
 * start them, possibly in combination. The movement animator always decelerates, while the scale
 * animator falls back to linear timing when no interpolator is passed.
 */
package `in`.bravebex.launcher.utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.bravebex.tools.CustomImageSpan

object Utils {

    fun shareLink(context: Context, url: String) {
        val intent = Intent()
        intent.type = "text/plain"
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, url)
        // If no installed activity accepts a text/plain send, nothing is started and the call
        // silently does nothing.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    fun addImageToText(context: Context, text: CharSequence, placeholder: String, imageId: Int): SpannableString {
        val textSpannable = SpannableString.valueOf(text)
        // Only the first occurrence of the placeholder gets the image span.
        val index = textSpannable.indexOf(placeholder)
        textSpannable.setSpan(CustomImageSpan(context, imageId, CustomImageSpan.ALIGN_CENTER),
                index,
                index + placeholder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return textSpannable
    }

    fun createMovementAnimator(target: View,
                               from: PointF,
                               to: PointF,
                               duration: Long): ObjectAnimator {

        // Moves translationX and translationY together, so both axes start and finish at the same
        // moments; the values are offsets from the view's layout position.
        return ObjectAnimator
                .ofPropertyValuesHolder(
                        target,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from.x, to.x),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from.y, to.y)
                ).apply {
                    setDuration(duration)
                    interpolator = DecelerateInterpolator()
                }
    }

    fun createScaleAnimator(target: View,
                            scaleFactorStart: Float,
                            scaleFactorEnd: Float,
                            duration: Long,
                            interpolator: Interpolator? = null): ObjectAnimator {
        return ObjectAnimator
                .ofPropertyValuesHolder(
                        target,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, scaleFactorStart, scaleFactorEnd),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleFactorStart, scaleFactorEnd)
                ).apply {
                    setDuration(duration)
                    // A null argument gives a linear interpolator rather than the animator
                    // default.
                    this.interpolator = interpolator ?: LinearInterpolator()
                }
    }

    /**
     * Animates 0 to 1 with no target, so its only effect is elapsed time and its listener
     * callbacks.
     */
    fun createDelayAnimator(duration: Long): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            setDuration(duration)
        }
    }
}
