/*
 * Builds and controls a popup that shows a horizontal list of emotions, optionally with counts and
 * names, and reacts to clicks on them. The nested Builder collects the settings and fills the
 * lazily created layout wrapper's selection and providers. It then inflates the layout, wires the
 * adapter to its RecyclerView and attaches the PopupWindow that PopupBuilder produces. After that,
 * each click goes from the adapter's listener into the layout wrapper's react, and the popup can
 * close itself after hideDelay. cancelDelay instead closes it a set time after it is attached.
 */
package com.bravebex.flat.components

import android.content.Context
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.bravebex.auth.R
import com.bravebex.flat.adapters.EmotionsAdapter
import com.bravebex.flat.models.EmotionLayoutDescriptionWrapper
import com.bravebex.flat.utils.PopupBuilder
import com.bravebex.networking.data.DomainConstants

class EmotionsPopupWrapper {
  /**
   * Created on first access; build reads it before the adapter exists, so the adapter's items and
   * the click handler's react calls use this same instance.
   */
  private val emotionLayoutWrapperLazy = lazy { EmotionLayoutDescriptionWrapper() }
  private val adapterLazy = lazy { this.createAdapter() }
  /**
   * Null before build attaches a window and again once dismissPopup has run.
   */
  private var popupWindow: PopupWindow? = null
  /**
   * Handed to react on every click; only Builder.build assigns it.
   */
  private var listener: ((String?) -> Unit)? = null
  // delay before dismissing after an emotion was clicked
  private var hideDelay: Long = 0
  // delay before dismissing after the popup was attached
  private var cancelDelay: Long = 0

  private val emotionLayoutWrapper: EmotionLayoutDescriptionWrapper
    get() = emotionLayoutWrapperLazy.value

  private val adapter: EmotionsAdapter
    get() = adapterLazy.value

  /**
   * Schedules one dismiss only for a non-null window with a positive cancelDelay; Handler() binds
   * to the calling thread's Looper, so this needs a thread that has one. dismissPopup passes null
   * here, which just clears the field.
   */
  private fun attachPopup(popupWindow: PopupWindow?) {
    this.popupWindow = popupWindow
    if (popupWindow != null && cancelDelay > 0) {
      Handler().postDelayed({ dismissPopup() }, cancelDelay)
    }
  }

  /**
   * Returns null without registering anything when no window is attached, as after dismissPopup,
   * so it only has effect after build.
   */
  fun setOnDismissListener(callback: () -> Unit): Unit? =
    popupWindow?.setOnDismissListener(callback)

  /**
   * A delayed dismiss that fires after an earlier one finds the field null and does nothing.
   */
  fun dismissPopup() {
    this.popupWindow?.dismiss()
    this.attachPopup(null)
  }

  private fun createAdapter(): EmotionsAdapter {
    val adapter = EmotionsAdapter()
    adapter.clickListener = object : EmotionsAdapter.EmotionsAdapterClickListener {
      // react gets the clicked position and the listener and returns the adapter positions whose
      // content changed; each is refreshed alone instead of redrawing the whole list.
      override fun onEmotionClick(position: Int) {
        emotionLayoutWrapper.react(position, listener).forEach {
          adapter.notifyItemChanged(it)
        }

        // Posted anew on every click, so several clicks queue several dismisses; those after the
        // first find no window.
        if (hideDelay > 0) {
          Handler().postDelayed({ dismissPopup() }, hideDelay)
        }
      }
    }

    return adapter
  }

  class Builder(internal val context: Context) {
    private var popupBuilder = PopupBuilder(context)
    private var footerTextColor = R.color.textColorPrimary
    private var headerTextColor = R.color.textColorPrimary
    private var layoutId = com.bravebex.evry.R.layout.fragment_popup_emotions
    private var recyclerViewId = com.bravebex.evry.R.id.popupEmotionsRecyclerView
    private var withNames: Boolean = false
    private var listener: ((String?) -> Unit)? = null
    /**
     * Empty means nothing is preselected; reactionTag(null) maps to this.
     */
    private var reactionTag: String = ""
    /**
     * When null, no amountProvider is set and the layout gets no counts.
     */
    private var reactions: ArrayMap<String, Int>? = null
    private var hideDelay: Long = 0
    private var cancelDelay: Long = 0

    fun headerTextColor(headerTextColor: Int): Builder {
      this.headerTextColor = headerTextColor
      return this
    }

    fun gravity(gravity: Int): Builder {
      popupBuilder.gravity(gravity)
      return this
    }

    fun anchor(anchor: View): Builder {
      popupBuilder.anchor(anchor)
      return this
    }

    fun hideDelay(delay: Long): Builder {
      this.hideDelay = delay
      return this
    }

    fun cancelDelay(delay: Long): Builder {
      this.cancelDelay = delay
      return this
    }

    fun listener(listener: (String?) -> Unit) {
      this.listener = listener
    }

    fun reactionTag(reactionTag: String?): Builder {
      this.reactionTag = reactionTag ?: ""
      return this
    }

    fun withNames(withNames: Boolean): Builder {
      this.withNames = withNames
      return this
    }

    fun reactions(reactions: ArrayMap<String, Int>): Builder {
      this.reactions = reactions
      return this
    }

    fun build(): EmotionsPopupWrapper {
      val wrapper = EmotionsPopupWrapper()
      wrapper.hideDelay = hideDelay
      wrapper.cancelDelay = cancelDelay

      val layout = wrapper.emotionLayoutWrapper
      wrapper.listener = listener

      val reactions = this.reactions
      if (reactions != null) {
        // The preselected tag is added in both branches, with or without counts.
        if (reactionTag.isNotEmpty()) {
          layout.selectedReactions.add(reactionTag)
        }

        // Counts the preselected reaction on top of the given totals: if reactions maps a tag to 4
        // and reactionTag equals that tag, its index yields 5, while tags missing from the map
        // yield 0, or 1 when preselected.
        layout.amountProvider = {
          val tag = DomainConstants.EMOTIONS_TAGS[it]
          val reactionAmount = reactions[tag] ?: 0
          reactionAmount + (if (reactionTag == tag) 1 else 0)
        }
      } else if (reactionTag.isNotEmpty()) {
        layout.selectedReactions.add(reactionTag)
      }

      if (withNames) {
        // Loads the string array anew on every call and indexes it by the provider argument.
        layout.nameProvider = {
          context.resources.getStringArray(com.bravebex.evry.R.array.social_emotions)[it]
        }
      }

      // Runs after the selection and providers are set and before descriptions is handed to the
      // adapter.
      layout.updateDescriptions()

      // Inflated without a parent because the view becomes the popup's content view.
      val root = LayoutInflater.from(context).inflate(layoutId, null)
      val emotionsAdapter = wrapper.adapter

      emotionsAdapter.headerTextColor = headerTextColor
      emotionsAdapter.footerTextColor = footerTextColor
      emotionsAdapter.items = wrapper.emotionLayoutWrapper.descriptions
      emotionsAdapter.notifyDataSetChanged()

      val recyclerView = root.findViewById<RecyclerView>(recyclerViewId)
      recyclerView.setHasFixedSize(true)
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
      recyclerView.adapter = wrapper.adapter

      // Attaching last starts the cancelDelay timer only once the content view is fully wired.
      wrapper.attachPopup(popupBuilder.contentView(root).build())
      return wrapper
    }

  }
}
