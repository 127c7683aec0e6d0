/*
 * A bottom-sheet dialog for one video's playback settings: quality, 3D mode, viewing type and
 * interaction (gyroscope or drag), plus a report action. newInstance packs the settings into
 * arguments, onCreate copies them into fields, and onStart pushes those fields into the views.
 * Each setting change is sent to the target fragment through its onActivityResult, with RESULT_OK,
 * the target request code and one Intent extra named after the setting. Quality is picked in a
 * nested QualitySelectorDialogFragment whose answer comes back through this fragment's own
 * onActivityResult. Reporting needs the security contexts taken from the sticky
 * AuthenticatedEvent, and it posts a SocialRequestEvent on the event bus.
 */
package com.bravebex.flat.dialogs

import com.bravebex.main.requireView
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.bravebex.evry.R
import com.bravebex.flat.utils.VideoModeUtils
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.main.BaseActivity
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.security.AuthenticationHelpers

import io.michaelrocks.lightsaber.getInstance

import org.jetbrains.anko.bundleOf

class VideoConfigurationDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Qualities are stored as a String array and turned back into a list in onCreate. Results
         * only reach a target set on the returned fragment with setTargetFragment; without one,
         * every targetFragment?.onActivityResult call does nothing.
         */
        fun newInstance(
                item: ResourceModel,
                qualities: List<String>,
                currentQuality: String,
                videoType: Int,
                videoMode: Int,
                isGyroscopeEnabled: Boolean
        ): VideoConfigurationDialogFragment {
            val fragment = VideoConfigurationDialogFragment().apply {
                arguments = bundleOf(
                        RESOURCE_ITEM_KEY to item,
                        QUALITIES_KEY to qualities.toTypedArray(),
                        CURRENT_QUALITY_KEY to currentQuality,
                        VIDEO_TYPE_KEY to videoType,
                        VIDEO_MODE_KEY to videoMode,
                        IS_GYROSCOPE_ENABLED_KEY to isGyroscopeEnabled
                )
            }
            return fragment
        }

        /**
         * Tells the nested quality selector's result apart in onActivityResult; it is unrelated to
         * the target's request code.
         */
        private const val QUALITY_REQUEST_CODE = 325
        private const val QUALITY_TAG = "QUALITY_TAG"
        private const val RESOURCE_ITEM_KEY = "resourceItem"
        private const val QUALITIES_KEY = "qualities"
        private const val CURRENT_QUALITY_KEY = "currentQuality"
        private const val VIDEO_TYPE_KEY = "videoType"
        private const val VIDEO_MODE_KEY = "videoMode"
        private const val IS_GYROSCOPE_ENABLED_KEY = "gyroscopeEnabled"
    }

    /**
     * The fragment must be attached either to a BaseActivity or to a ContextWrapper whose base
     * context is one; otherwise the second cast throws.
     */
    private val baseActivity: BaseActivity
        get() {
            return context as? BaseActivity ?: (context as ContextWrapper).baseContext as BaseActivity
        }

    /**
     * Stays null until onStart finds a sticky AuthenticatedEvent; reportVideo treats null as not
     * allowed to report.
     */
    private var securityContexts: List<ISecurityContext>? = null
    private var resource: ResourceModel? = null
    private var qualities = emptyList<String>()
    private var currentQuality = ""
    private var videoType = 0
    private var videoMode = 0
    private var gyroscopeEnabled = false

    /**
     * Lazy, so the injector is reached through baseActivity only on first use, when the fragment
     * has a context.
     */
    private val eventBusLazy: Lazy<IEventBus> = lazy {
        baseActivity.appInjector.getInstance<IEventBus>()
    }

    private val eventBus: IEventBus
        get() = eventBusLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, the defaults above stay (empty qualities, mode 0, type 0, gyroscope
        // off).
        arguments?.let {
            resource = it.getParcelable(RESOURCE_ITEM_KEY)
            qualities = it.getStringArray(QUALITIES_KEY).toList()
            currentQuality = it.getString(CURRENT_QUALITY_KEY)
            videoType = it.getInt(VIDEO_TYPE_KEY)
            videoMode = it.getInt(VIDEO_MODE_KEY)
            gyroscopeEnabled = it.getBoolean(IS_GYROSCOPE_ENABLED_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_video_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The quality icon, label and value all open the same selector; the report icon and label
        // both call reportVideo.
        requireView().findViewById<ImageView>(R.id.qualityImageView).setOnClickListener {
            showQualitySelector()
        }
        requireView().findViewById<TextView>(R.id.qualityLabelTextView).setOnClickListener {
            showQualitySelector()
        }

        requireView().findViewById<TextView>(R.id.qualityValueTextView).setOnClickListener {
            showQualitySelector()
        }

        requireView().findViewById<ImageView>(R.id.reportImageView).setOnClickListener {
            reportVideo()
        }

        requireView().findViewById<TextView>(R.id.reportLabelTextView).setOnClickListener {
            reportVideo()
        }

        // The mapping is the inverse of restoreRadioSelection: 2D is 0, vertical 3D is 1 and
        // horizontal 3D is 2, and an unknown id falls back to 0. The raw mode goes to the target,
        // while the viewing-type listener sends a type derived from it.
        requireView().findViewById<RadioGroup>(R.id.videoModeRadioGroup).setOnCheckedChangeListener { radioGroup, checkedId ->
            videoMode = when (checkedId) {
                R.id.horizontal3DRadioButton -> 2
                R.id.mode2DRadioButton -> 0
                R.id.vertical3DRadioButton -> 1
                else -> 0
            }

            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("videoMode", videoMode)
                }
            )
        }

        // Flat is 0, 360 is 2, 180 is 3 and 270 is 4. The target gets computeVideoType(), not the
        // raw type; for example, flat with horizontal 3D (mode 2) sends 1. The interaction radios
        // are then enabled or disabled to match the new type.
        requireView().findViewById<RadioGroup>(R.id.viewvingTypeRadioGroup).setOnCheckedChangeListener { radioGroup, checkedId ->
            videoType = when (checkedId) {
                R.id.flatRadioButton -> 0
                R.id.d180RadioButton -> 3
                R.id.d270RadioButton -> 4
                R.id.d360RadioButton -> 2
                else -> 0
            }

            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("videoType", computeVideoType())
                }
            )
            updateInteractionState()
        }

        // The checked option gets the white icon and the other gets the gray one. Only the boolean
        // flag goes to the target.
        requireView().findViewById<RadioGroup>(R.id.interactionRadioGroup).setOnCheckedChangeListener { radioGroup, checkedId ->
            val isGyroscope = checkedId == com.evryapp.browser.R.id.gyroscopeRadioButton
            gyroscopeEnabled = isGyroscope
            updateInteractionLabels(isGyroscope, !isGyroscope)
            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("gyroscopeEnabled", gyroscopeEnabled)
                }
            )
        }
    }

    /**
     * RadioGroup.check fires the listeners above whenever it changes the selection, so on the
     * first start the target already receives mode, type and, when it applies, gyroscope.
     * updateQualityValue also sends the quality on every start. The labels are drawn before the
     * radios are checked, and the security contexts are read again on each start.
     */
    override fun onStart() {
        super.onStart()

        eventBus.getStickyEvent(AuthenticatedEvent::class.java)?.let {
            securityContexts = it.securityContexts
        }

        updateInteractionLabels(gyroscopeEnabled, !gyroscopeEnabled)
        restoreRadioSelection()
        updateQualityValue()
        updateInteractionState()
    }

    /**
     * Only the selector's code is handled. A cancel, a missing Intent or a missing quality extra
     * leaves currentQuality and the label unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            QUALITY_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val quality = data.getStringExtra(QualitySelectorDialogFragment.EXTRA_QUALITY)
                    if (quality != null) {
                        currentQuality = quality
                        updateQualityValue()
                    }
                }
            }
        }
    }

    /**
     * Sets the label and always reports the quality to the target, even if it did not change.
     */
    private fun updateQualityValue() {
        val qualityText = requireView().findViewById<TextView>(R.id.qualityValueTextView)
        qualityText.text = currentQuality

        targetFragment?.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("videoQuality", currentQuality)
            }
        )
    }

    /**
     * Values outside the known set fall back to 2D and flat. For example, videoType 1 checks the
     * flat button, and its listener then stores videoType 0.
     */
    private fun restoreRadioSelection() {
        val videoModeRadioGroup = requireView().findViewById<RadioGroup>(R.id.videoModeRadioGroup)
        val videoModeId = when (videoMode) {
            1 -> R.id.vertical3DRadioButton
            2 -> R.id.horizontal3DRadioButton
            else -> R.id.mode2DRadioButton
        }
        videoModeRadioGroup.check(videoModeId)

        val videoTypeRadioGroup = requireView().findViewById<RadioGroup>(R.id.viewvingTypeRadioGroup)
        val videoTypeId = when (videoType) {
            2 -> R.id.d360RadioButton
            3 -> R.id.d180RadioButton
            4 -> R.id.d270RadioButton
            else -> R.id.flatRadioButton
        }
        videoTypeRadioGroup.check(videoTypeId)
    }

    /**
     * When the helper reports no gyroscope support for the current type, both radios are disabled
     * but their checked state is left alone. When support exists, the stored flag is checked
     * again, which can fire the interaction listener.
     */
    private fun updateInteractionState() {
        val isGyroscopeEnabled = VideoModeUtils.isGyroscopeAvailable(videoType)

        requireView().findViewById<TextView>(R.id.interactionTextView).isEnabled = isGyroscopeEnabled

        if (isGyroscopeEnabled) {
            requireView().findViewById<RadioButton>(R.id.gyroscopeRadioButton).isEnabled = true
            requireView().findViewById<RadioButton>(R.id.dragRadioButton).isEnabled = true
            requireView().findViewById<RadioGroup>(R.id.interactionRadioGroup).check(
                if (gyroscopeEnabled) com.evryapp.browser.R.id.gyroscopeRadioButton else com.evryapp.browser.R.id.dragRadioButton
            )
        } else {
            requireView().findViewById<RadioButton>(R.id.gyroscopeRadioButton).isEnabled = false
            requireView().findViewById<RadioButton>(R.id.dragRadioButton).isEnabled = false
        }
    }

    /**
     * Does nothing while fragmentManager is null. The target link routes the selected quality back
     * here under QUALITY_REQUEST_CODE.
     */
    private fun showQualitySelector() {
        fragmentManager?.let {
            val fragment = QualitySelectorDialogFragment.newInstance(qualities, currentQuality)
            fragment.setTargetFragment(this, QUALITY_REQUEST_CODE)
            fragment.show(it, QUALITY_TAG)
        }
    }

    /**
     * Local copies let the mutable fields be smart-cast after the null checks.
     */
    private fun reportVideo() {
        val securityContexts = securityContexts
        val resource = resource

        // Missing contexts or contexts that don't allow reporting show a restriction toast. A
        // missing resource returns silently, with no toast.
        if (securityContexts == null || !AuthenticationHelpers.canReport(securityContexts)) {
            context?.let {
                val toast = Toast.makeText(it, R.string.flat_report_restriction, Toast.LENGTH_SHORT)
                toast.show()
            }
            return
        }

        if (resource == null) {
            return
        }

        // The request carries only the resource's schemeId under "resourceid". The confirmation
        // toast formats the title into a string template.
        this@VideoConfigurationDialogFragment.eventBus.post(SocialRequestEvent(
            SocialRequestEvent.REQUEST_REPORT_RESOURCE,
            bundleOf("resourceid" to resource.schemeId)
        ))

        context?.let {
            val messageTemplate = getString(R.string.flat_report_message)
            val message = String.format(messageTemplate, resource.title)
            val toast = Toast.makeText(it, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // Types 0 and 1 follow the video mode (2D gives 0, any 3D mode gives 1); other types pass through
    private fun computeVideoType(): Int {
        return when (videoType) {
            // For example, type 1 with mode 0 gives 0, and type 0 with mode 2 gives 1.
            0, 1 -> if (videoMode == 0) 0 else 1
            else -> videoType
        }
    }

    /**
     * Callers always pass complementary flags, so exactly one option shows the white icon. Without
     * a context the labels are left as they are.
     */
    private fun updateInteractionLabels(gyroMode: Boolean, dragMode: Boolean) {
        context?.let {
            requireView().findViewById<RadioButton>(R.id.gyroscopeRadioButton)
                .text = buildIconLabel(
                    it.getString(R.string.flat_gyroscrope),
                    ContextCompat.getDrawable(it, if (gyroMode)
                        R.drawable.ic_gyroscope_white else
                        R.drawable.ic_gyroscope_gray
                    )
                )
            requireView().findViewById<RadioButton>(R.id.dragRadioButton)
                .text = buildIconLabel(
                    it.getString(R.string.flat_drag),
                    ContextCompat.getDrawable(it, if (dragMode)
                        R.drawable.ic_drag_white else
                        R.drawable.ic_drag_gray)
                )
        }
    }

    // The icon is drawn over the first of the leading spaces
    private fun buildIconLabel(label: String, iconDrawable: Drawable?): SpannableString {
        // Bounds are set to the drawable's intrinsic size before the span is built, so the icon
        // gets a non-empty size; a null drawable skips this step. The span covers only index 0, so
        // the label text after the spaces stays plain.
        return SpannableString("   $label").apply {
            if (iconDrawable != null) {
                iconDrawable.setBounds(0, 0, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
            }
            setSpan(ImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
