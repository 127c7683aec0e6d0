/*
 * An abstract Android view that inflates the shared resource-info layout and forwards user taps to
 * a ResourceInfoPresenter taken from the app injector. The taps it forwards come from the share
 * button, the comment count, the last-comment text and the social bar. Callers push data through
 * updateResource, which hands the model to the presenter first and then renders it. Subclasses can
 * extend the rendering by overriding setResourceInfo. All three constructors repeat the same
 * wiring, so the view acts the same whether it is built in code or inflated from XML.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.BaseMentionParser
import com.bravebex.evry.components.socialbar.SocialBarLayout
import com.bravebex.evry.components.socialbar.SocialBarListener
import com.bravebex.flat.presenters.ResourceInfoPresenter
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.flat.views.ResourceInfoView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import io.michaelrocks.lightsaber.getInstance

abstract class BaseResourceInfoLayout : BaseMvpLayout<ResourceInfoView, ResourceInfoPresenter>, ResourceInfoView {

    override val baseView = this

    var errorImageListener: (() -> Unit)? = null

    /**
     * This is a val with no initializer, so each constructor must assign it. It turns the last
     * comment's text into a spannable before display.
     */
    private val mentionParser: BaseMentionParser

    /**
     * The click lambdas read presenter only when a tap happens, not while the constructor runs.
     */
    constructor(context: Context) : super(context) {
        FrameLayout.inflate(getContext(), R.layout.layout_resource_info, this)
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener {
            presenter.onShareClick()
        }

        findViewById<TextView>(R.id.commentCount).setOnClickListener {
            presenter.onCommentsClick()
        }

        findViewById<TextView>(R.id.commentMessage).setOnClickListener {
            presenter.onCommentsClick()
        }

        // Share and comment events from the social bar go to the same presenter handlers as the
        // buttons. The bookmark save result is passed on unchanged.
        findViewById<SocialBarLayout>(R.id.socialBarLayout).listener = object: SocialBarListener {
            override fun openShare() {
                presenter.onShareClick()
            }

            override fun openComments() {
                presenter.onCommentsClick()
            }

            override fun onSaveResponse(isSuccess: Boolean) {
                presenter.onBookmarkResult(isSuccess)
            }
        }

        mentionParser = BaseMentionParser()
    }

    /**
     * This is the XML inflation path. Its body duplicates the first constructor, so any change to
     * the listeners must be made in all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        FrameLayout.inflate(getContext(), R.layout.layout_resource_info, this)
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener {
            presenter.onShareClick()
        }

        findViewById<TextView>(R.id.commentCount).setOnClickListener {
            presenter.onCommentsClick()
        }

        findViewById<TextView>(R.id.commentMessage).setOnClickListener {
            presenter.onCommentsClick()
        }

        findViewById<SocialBarLayout>(R.id.socialBarLayout).listener = object: SocialBarListener {
            override fun openShare() {
                presenter.onShareClick()
            }

            override fun openComments() {
                presenter.onCommentsClick()
            }

            override fun onSaveResponse(isSuccess: Boolean) {
                presenter.onBookmarkResult(isSuccess)
            }
        }

        mentionParser = BaseMentionParser()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(getContext(), R.layout.layout_resource_info, this)
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener {
            presenter.onShareClick()
        }

        findViewById<TextView>(R.id.commentCount).setOnClickListener {
            presenter.onCommentsClick()
        }

        findViewById<TextView>(R.id.commentMessage).setOnClickListener {
            presenter.onCommentsClick()
        }

        findViewById<SocialBarLayout>(R.id.socialBarLayout).listener = object: SocialBarListener {
            override fun openShare() {
                presenter.onShareClick()
            }

            override fun openComments() {
                presenter.onCommentsClick()
            }

            override fun onSaveResponse(isSuccess: Boolean) {
                presenter.onBookmarkResult(isSuccess)
            }
        }

        mentionParser = BaseMentionParser()
    }

    /**
     * The presenter is resolved through the Lightsaber injector rather than built directly.
     */
    override fun createPresenter(): ResourceInfoPresenter =
        appInjector.getInstance(ResourceInfoPresenter::class)

    /**
     * The item is stored on the presenter before rendering, so taps after this call act on the new
     * model.
     */
    fun updateResource(item: ResourceModel) {
        presenter.item = item
        setResourceInfo(item)
    }

    /**
     * Each call replaces the previous click listener on the center container instead of adding a
     * second one.
     */
    protected open fun setResourceInfo(item: ResourceModel) {
        findViewById<FrameLayout>(R.id.centerInfoContainer).setOnClickListener {
            presenter.onCenterContainerClick()
        }

        findViewById<SocialBarLayout>(R.id.socialBarLayout).setResourceId(item.schemeId)

        findViewById<TextView>(R.id.connectionList).text = ResourceTool.getConnectionListText(item)
        // The connection list stays hidden when ResourceTool returns empty text.
        findViewById<TextView>(R.id.connectionList).setVisible(findViewById<TextView>(R.id.connectionList).text.isNotEmpty())

        findViewById<TextView>(R.id.commentCount).text = formatCommentCount(item)
        // A positive comment count aligns the last-comment text to the start. A count of zero or
        // less centers it.
        findViewById<TextView>(R.id.commentMessage).gravity = when {
            item.commentCount > 0 -> Gravity.START
            else -> Gravity.CENTER
        }
        findViewById<TextView>(R.id.commentMessage).text = mentionParser.convertToSpannable(ResourceTool.getLastCommentText(item, context))
    }

    /**
     * A count of 0 yields an empty string and 1 uses the singular resource. Any other value, such
     * as 5 or a negative number, goes to ResourceTool.
     */
    private fun formatCommentCount(model: ResourceModel): String = when {
        model.commentCount == 0 -> ""
        model.commentCount == 1 -> context.getString(R.string.flat_one_comment)
        else -> ResourceTool.getCommentCountString(model, context)
    }

    /**
     * Progress calls have no visible effect in this layout.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
