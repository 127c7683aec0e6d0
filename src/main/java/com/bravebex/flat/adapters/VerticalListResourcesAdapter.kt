/*
 * Adapts a list of ResourceModel items into vertical cards, each holding a horizontally snapping
 * inner list of pages (ResourceItemLayoutsAdapter) and a second horizontal list (CircleAdapter)
 * whose count and current index follow those pages. When includeSwipePrompt is set, an extra
 * prompt row sits at adapter row PROMPT_POSITION, so counts and positions are shifted by one
 * around it. The chosen page and share message of each card are kept in maps keyed by item index,
 * not adapter row, and are restored on every bind. Menu and provider clicks go to listListener,
 * while the share action scrolls a card to its page of type 2.
 */
package com.bravebex.flat.adapters

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.components.SnapPagerHelper
import com.bravebex.flat.listeners.ResourceListListener
import com.bravebex.flat.preferences.PromptPreferences
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_resource_list_swipe_prompt.view.*
import kotlinx.android.synthetic.main.layout_resource_vertical_list.view.*

import java.util.regex.Pattern

class VerticalListResourcesAdapter: InfScrollRecyclerViewAdapter<ResourceModel>() {

    var viewCounter = 0
    var handlerTag = 0
    var connectionLimit = 0
    var includeCommonEmotion = false
    var includeSwipePrompt = false
    var listListener: ResourceListListener? = null
    /**
     * Type-1 models whose image failed to load; once a model is here, getFirstPageType gives it
     * page type 4 instead of 3.
     */
    private val resources = mutableListOf<ResourceModel>()
    @SuppressLint("UseSparseArrays")
    var viewPagerPositions = HashMap<Int, Int>()
    @SuppressLint("UseSparseArrays")
    var viewPagerMessages = HashMap<Int, String>()
    /**
     * Held only so clearViews can dismiss the menu that is currently open.
     */
    private var popupMenu: PopupMenu? = null
    override var items: List<ResourceModel> = listOf()

    private fun getSwipePromptOffset() = if (includeSwipePrompt) 1 else 0

    /**
     * The prompt row is counted only when more than one item exists: 3 items give 4 rows, while a
     * single item stays at 1 row, so the prompt is never shown alone.
     */
    override fun getRealItemCount() = super.getRealItemCount().let {
        if (it > PROMPT_POSITION) it + getSwipePromptOffset() else it
    }

    override fun getItemType(position: Int) = if (includeSwipePrompt && position == PROMPT_POSITION)
        TYPE_SWIPE_PROMPT else TYPE_RESOURCE

    /**
     * Prompt rows get no inner lists and no snap helper; resource rows build their inner adapters
     * once per holder, and bindResourceItem later resets the circle count to the real page total.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val itemView = if (
            viewType == TYPE_SWIPE_PROMPT
        ) LayoutInflater.from(parent.context).inflate(
            R.layout.layout_resource_list_swipe_prompt,
            parent,
            false
        ) else LayoutInflater.from(parent.context).inflate(
            R.layout.layout_resource_vertical_list,
            parent,
            false
        )
        var snapPagerHelper: SnapPagerHelper? = null
        if (viewType != TYPE_SWIPE_PROMPT) {
            itemView.layoutsRecyclerView.adapter =
                ResourceItemLayoutsAdapter(handlerTag, connectionLimit)
            itemView.layoutsRecyclerView.layoutManager = LinearLayoutManager(
                itemView.layoutsRecyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            itemView.circleRecyclerView.adapter =
                CircleAdapter(itemView.layoutsRecyclerView.adapter.itemCount)
            itemView.circleRecyclerView.layoutManager = LinearLayoutManager(
                    itemView.circleRecyclerView.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
            )

            (itemView.circleRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            // The snap helper's listener is set on every bind, because it must record pages
            // against the item that is bound now.
            snapPagerHelper = SnapPagerHelper()
            snapPagerHelper.attachToRecyclerView(itemView.layoutsRecyclerView)
        }

        return ItemViewHolder(itemView, snapPagerHelper)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        // Converts an adapter row into an item index: with the prompt on, row 2 maps to item 1,
        // while rows 0 and 1 are left unchanged.
        val itemPosition = if (position > PROMPT_POSITION) position - getSwipePromptOffset() else position
        when (getItemType(position)) {
            TYPE_RESOURCE -> bindResourceItem(holder, itemPosition)
            TYPE_SWIPE_PROMPT -> {
                val itemView = holder.itemView
                // The flag is cleared before notifyItemRemoved so the count the RecyclerView reads
                // afterwards no longer includes the prompt row; the saved preference records that
                // the prompt was cancelled.
                itemView.cancelButton.setOnClickListener {
                    PromptPreferences.setCancelledResourceListSwipePrompt(holder.itemView.context, true)
                    includeSwipePrompt = false
                    holder.adapterPosition.let { position ->
                        if (position != RecyclerView.NO_POSITION) {
                            notifyItemRemoved(position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse of the mapping in bindItem: item 1 maps to row 2 when the prompt is on, so the check
     * is >= here and > there.
     */
    override fun getItemPosition(position: Int) = super.getItemPosition(position).let {
        if (position >= PROMPT_POSITION) it + getSwipePromptOffset() else it
    }

    /**
     * An empty message is stored only for an index that already has one, which lets a stored
     * message be cleared without adding empty entries for new indexes.
     */
    fun updateShareMessage(message: String, index: Int) {
        if (viewPagerMessages.containsKey(index) || message.isNotEmpty())
            viewPagerMessages[index] = message
    }

    /**
     * Every item with a matching schemeId gets its page set to the share page, but only the last
     * match is rebound; with no match nothing changes.
     */
    fun relocationToShareFragment(item: ResourceModel) {
        var itemIndex: Int? = null
        items.forEachIndexed { index, resourceModel ->
            if (resourceModel.schemeId == item.schemeId) {
                viewPagerPositions[index] = getPageIndex(item)
                itemIndex = index
            }
        }
        itemIndex?.let { itemPosition ->
            notifyItemChanged(getItemPosition(itemPosition))
        }
    }

    fun clearViews() {
        popupMenu?.dismiss()
        popupMenu = null
    }

    /**
     * When the last line is ellipsized, the first ":...:" match is removed only if the text ends
     * with it; the text is then parsed again as HTML.
     */
    private fun cropEllipsizedTextView(view: TextView) {
        if (view.layout != null
            && view.layout.lineCount > 0
            && view.layout.getEllipsisCount(view.layout.lineCount - 1) > 0
        ) {
            var resultString = view.text.toString()
            val pattern = Pattern.compile(":.*?:")
            val matcher = pattern.matcher(resultString)
            if (matcher.find()) {
                val emLetter = matcher.group()
                resultString = resultString.removeSuffix(emLetter)
            }
            view.text = HtmlUtils.fromHtmlToSpanned(resultString)
        }
    }

    /**
     * Shows either save or remove, depending on isBookmarked. Share works like
     * relocationToShareFragment but for this row's item index.
     */
    private fun showItemMenu(view: View, position: Int, model: ResourceModel) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.menuInflater
            .inflate(R.menu.menu_resource_item_card, popupMenu.menu)
        if (!model.isBookmarked)
            popupMenu.menu.findItem(R.id.saveMenuItem).isVisible = true
        else
            popupMenu.menu.findItem(R.id.removeMenuItem).isVisible = true
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.saveMenuItem -> listListener?.onSaveClick(model)
                R.id.shareMenuItem -> {
                    viewPagerPositions[position] = getPageIndex(model)
                    notifyItemChanged(getItemPosition(position))
            }
                R.id.reportMenuItem -> listListener?.onReportClick(model)
                R.id.removeMenuItem -> listListener?.onRemoveClick(model)
            }
            true
        }
        popupMenu.show()
        this.popupMenu = popupMenu
    }

    /**
     * Here position is an item index, already stripped of the prompt offset by bindItem.
     */
    private fun bindResourceItem(holder: BaseViewHolder, position: Int) {
        val model = items[position]
        val itemView = holder.itemView

        (holder as? ItemViewHolder)?.snapHelper?.listener = { view ->
            val pagePosition = itemView.layoutsRecyclerView.getChildAdapterPosition(view)
            if (pagePosition != 0 || viewPagerPositions.containsKey(position)) {
                // Page 0 is stored only if an entry already exists, so cards that were never paged
                // stay out of the map and fall back to 0.
                viewPagerPositions[position] = pagePosition
                (itemView.circleRecyclerView.adapter as? CircleAdapter)?.current = pagePosition
            }
        }
        (itemView.layoutsRecyclerView.adapter as? ResourceItemLayoutsAdapter)?.run {
            item = model
            // An index with no stored message binds an empty string, so a recycled view does not
            // keep the message of the previous card.
            this.message = viewPagerMessages[position] ?: ""
            notifyDataSetChanged()
        }
        (itemView.layoutsRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            viewPagerPositions[position] ?: 0, 0)
        (itemView.circleRecyclerView.adapter as? CircleAdapter)?.run {
            current = viewPagerPositions[position] ?: 0
        }
        itemView.menuButton.setOnClickListener {
            showItemMenu(itemView.menuButton, position, model)
        }
        (itemView.layoutsRecyclerView.adapter as? ResourceItemLayoutsAdapter)?.run {
            // A failed image on a type-1 item adds it to resources and rebinds the row, so
            // getPageTypes now yields type 4 as the first page.
            pages = getPageTypes(model)
            errorImageListener = {
                if (model.type == 1) {
                    resources.add(model)
                    holder.adapterPosition.let { position ->
                        if (position != RecyclerView.NO_POSITION) {
                            this@VerticalListResourcesAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
            (itemView.circleRecyclerView.adapter as? CircleAdapter)?.apply {
                // Keeps the circle count equal to the page list, which can be 2 or 3 long.
                count = pages.size
                notifyDataSetChanged()
            }
        }

        // Type-1 items show details only; every other type also gets a title and a provider icon.
        if (model.type != 1)
            bindVideoItem(holder, model)
        else
            bindDetailsOnly(holder, model)
    }

    private fun bindVideoItem(holder: BaseViewHolder, model: ResourceModel) {
        val itemView = holder.itemView

        itemView.detailsView.text = ResourceTool.getLongResourceDetails(model, itemView.context)

        itemView.titleView.setVisible(true)
        // With includeCommonEmotion set, the title is built with its emotion and passed through
        // EmotionsTool.process; otherwise the plain title is parsed as HTML.
        val titleText = if (includeCommonEmotion) {
            val title = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(
                ResourceTool.getTitleWithEmotion(model)
            ))
            EmotionsTool.process(itemView.context, title)
            title
        } else {
            HtmlUtils.fromHtmlToSpanned(model.title)
        }
        itemView.titleView.text = titleText

        // Trims the ellipsized title each time the view is laid out again.
        itemView.titleView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            cropEllipsizedTextView(itemView.titleView)
        }

        itemView.providerIconImageView.setVisible(true)

        // An empty provider image string is turned into null, so Picasso shows the ic_browser
        // placeholder instead of making a request.
        Picasso.with(itemView.context)
            .load(model.provider?.image?.takeIf { it.isNotEmpty() })
            .placeholder(R.drawable.ic_browser)
            .error(R.drawable.ic_browser)
            .fit()
            .centerInside()
            .into(itemView.providerIconImageView)

        itemView.providerIconImageView.setOnClickListener {
            listListener?.onProviderClick(model)
        }
    }

    private fun bindDetailsOnly(holder: BaseViewHolder, model: ResourceModel) {
        val itemView = holder.itemView

        itemView.detailsView.text = ResourceTool.getLongResourceDetails(model, itemView.context)

        itemView.titleView.setVisible(false)

        itemView.providerIconImageView.setVisible(false)
    }

    /**
     * The first page is 0, 3 or 4 and is never 1. A type-0 item with connections gives [0, 1, 2]
     * and one without gives [0, 2]; remove(1) removes the value 1, not the entry at index 1.
     */
    private fun getPageTypes(model: ResourceModel): MutableList<Int> {
        val pages = arrayListOf(getFirstPageType(model), 1, 2)

        if (model.connections.isEmpty())
            pages.remove(1)

        return pages
    }

    /**
     * Type 1 with a non-empty icon not yet in resources gives 3; type 1 otherwise gives 4; every
     * other type gives 0.
     */
    private fun getFirstPageType(model: ResourceModel): Int {
        return when {
            model.type == 1 -> {
                val icon = model.icon.isNotEmpty()
                if (icon && !resources.contains(model))
                    3
                else
                    4
            }
            else -> 0
        }
    }

    /**
     * Index of page type 2 in the list, so 2 when the item has connections and 1 when it has none.
     */
    private fun getPageIndex(model: ResourceModel) = getPageTypes(model).indexOf(2)

    /**
     * snapHelper is null for prompt rows, so the safe call in bindResourceItem skips them.
     */
    class ItemViewHolder(itemView: View, val snapHelper: SnapPagerHelper?) : BaseViewHolder(itemView)

    companion object {
        private const val TYPE_RESOURCE: Short = 1

        private const val TYPE_SWIPE_PROMPT: Short = 2

        // The adapter row where the swipe prompt is inserted.
        private const val PROMPT_POSITION = 1
    }
}
