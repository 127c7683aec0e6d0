/*
 * Fills an article card. After the base class sets the shared fields, it loads the article image,
 * title, provider name and provider icon into the center section that each constructor inflates
 * into centerInfoContainer. Picasso loads the images asynchronously, and only a failed
 * article-image load notifies errorImageListener.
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
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ArticleInfoLayout : BaseResourceInfoLayout {

    override fun backToHome() {
        baseActivity.backToHomeFragment()
    }

    override fun setResourceInfo(item: ResourceModel) {
        super.setResourceInfo(item)

        val iconView = findViewById<ImageView>(R.id.iconImageView)
        // An empty icon URL becomes null so Picasso shows the placeholder without making a
        // request; for example, icon "" leaves ic_article_placeholder in place and never reaches
        // onError.
        Picasso.with(context).load(if (item.icon.isNotEmpty()) item.icon else null)
                .placeholder(R.drawable.ic_article_placeholder)
                .error(R.drawable.ic_missingimage_64dp)
                .centerCrop()
                .fit()
                .into(iconView, object : Callback {
                    override fun onSuccess() {

                    }

                    // Only a real load failure lands here; the listener is optional and is skipped
                    // when null.
                    override fun onError() {
                        errorImageListener?.invoke()
                    }
                })
        findViewById<TextView>(R.id.titleView).text = item.title
        // A missing provider or name leaves the field blank.
        findViewById<TextView>(R.id.providerNameView).text = item.provider?.name ?: ""
        // A missing or empty provider image shows the same browser icon used on error, so both
        // cases look alike.
        Picasso.with(context).load(item.provider?.image?.takeIf { it.isNotEmpty() })
                .placeholder(R.drawable.ic_browser_white)
                .error(R.drawable.ic_browser_white)
                .fit()
                .centerInside()
                .into(findViewById<ImageView>(R.id.providerIconImageView))
    }

    constructor(context: Context) : super(context) {
        // Relies on the super constructor, which runs first, having created centerInfoContainer.
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }
}
