/*
 * Shows video details on top of the base resource info layout. A centre info block is inflated
 * into centerInfoContainer. setResourceInfo adds the formatted duration and loads the icon with
 * Picasso after the base binding runs. A successful load keeps CENTER_CROP. A failed load switches
 * to FIT_CENTER for the error drawable and calls errorImageListener. backToHome hands navigation
 * to baseActivity.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class VideoInfoLayout : BaseResourceInfoLayout {
    constructor(context: Context) : super(context) {
        // centerInfoContainer is looked up after the super constructor has run, so it must already
        // be among the views the base class set up.
        LayoutInflater.from(context).inflate(R.layout.layout_resource_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_resource_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_resource_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    override fun setResourceInfo(item: ResourceModel) {
        // The base class binds the shared fields first, and this override only adds the
        // video-specific views.
        super.setResourceInfo(item)

        val durationView = findViewById<TextView>(R.id.duration)
        durationView.text = DateUtils.generateDurationTime(item.duration)

        val iconView = findViewById<ImageView>(R.id.iconImageView)
        // An empty icon string is passed as null, because Picasso rejects an empty path.
        Picasso.with(context)
                .load(if (!item.icon.isEmpty()) item.icon else null)
                .error(R.drawable.ic_missingimage_64dp)
                .centerCrop()
                .fit()
                .into(iconView, object : Callback {
                    override fun onSuccess() {
                        findViewById<ImageView>(R.id.iconImageView).scaleType = ImageView.ScaleType.CENTER_CROP
                    }

                    override fun onError() {
                        // FIT_CENTER lets the error drawable show whole instead of being cropped
                        // like a photo.
                        findViewById<ImageView>(R.id.iconImageView).scaleType = ImageView.ScaleType.FIT_CENTER
                        errorImageListener?.invoke()
                    }
                })
    }

    override fun backToHome() {
        baseActivity.backToHomeFragment()
    }

}
