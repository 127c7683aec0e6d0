/*
 * Fills an article card that has no article image. After the base class sets the shared fields, it
 * shows the title, provider name and icon, and an HTML description rendered as styled text. Each
 * constructor inflates the no-image center section into centerInfoContainer.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.squareup.picasso.Picasso

class ArticleWithoutImageInfoLayout : BaseResourceInfoLayout {

    override fun backToHome() {
        baseActivity.backToHomeFragment()
    }
    override fun setResourceInfo(item: ResourceModel) {
        super.setResourceInfo(item)
        findViewById<TextView>(R.id.titleView).text = item.title
        // Blank when the provider or its name is missing.
        findViewById<TextView>(R.id.providerNameView).text = item.provider?.name ?: ""
        // An empty or missing provider image shows the browser icon, the same drawable used on
        // load failure.
        Picasso.with(context).load(item.provider?.image?.takeIf { it.isNotEmpty() })
                .placeholder(R.drawable.ic_browser_white)
                .error(R.drawable.ic_browser_white)
                .fit()
                .centerInside()
                .into(findViewById<ImageView>(R.id.providerIconImageView))
        // The description is HTML, so it is converted to a Spanned to keep its formatting in the
        // TextView.
        findViewById<TextView>(R.id.descriptionView).text = HtmlUtils.fromHtmlToSpanned(item.description)
    }

    constructor(context: Context) : super(context) {
        // Relies on the super constructor, which runs first, having created centerInfoContainer.
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_no_image_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_no_image_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_article_info_no_image_center, findViewById<FrameLayout>(R.id.centerInfoContainer))
    }
}
