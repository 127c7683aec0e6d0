/*
 * Shows a list of users matching a mention query, driven by a presenter through the
 * MentionListView callbacks. On construction it inflates its layout, wires the close button to
 * onCloseViewListener and attaches a lazily built adapter to the RecyclerView. The presenter then
 * calls showLoading and showMatchedItems, which switch between the empty text, progress bar and
 * list. A click on a user reaches whoever assigned onMensionUserListener, by way of the adapter.
 */
package com.bravebex.evry.presentation.mentions

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.flat.presenters.MentionListPresenter
import com.bravebex.flat.views.MentionListView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class MentionListLayout: BaseMvpLayout<MentionListView, MentionListPresenter>, MentionListView {
    private val layoutRes: Int = R.layout.layout_mentions
    /**
     * Created on its first access, which happens in init when the RecyclerView gets its adapter.
     */
    private val friendsAdapter: FriendsAdapter by lazy {
        FriendsAdapter(onMensionUserListener)
    }

    private val selfView = this
    var onCloseViewListener: (() -> Unit)? = null
    // The listener is handed to the adapter only; the property itself is never assigned.
    var onMensionUserListener: ((User) -> Unit)? = null
    set(value) {
        friendsAdapter.onItemClickListener = value
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    init {
        // Inflating must come first, because the lookups below only find views once the layout's
        // children are attached to this frame.
        FrameLayout.inflate(context, layoutRes, this)

        findViewById<ImageView>(R.id.closeListButton).setOnClickListener{
            onCloseViewListener?.invoke()
        }

        findViewById<RecyclerView>(R.id.recyclerView).let{
            it.adapter = friendsAdapter
            it.layoutManager = LinearLayoutManager(it.context)
        }
    }

    /**
     * Returns this same layout instance, through the stored selfView.
     */
    override val baseView: MentionListLayout get() {
        return selfView
    }

    override fun createPresenter(): MentionListPresenter {
        return MentionListPresenter()
    }

    override fun showMatchedItems(friends: List<User>) {
        friendsAdapter.items = friends

        // Scrolling is posted so it runs after the RecyclerView has taken the new items, bringing
        // the first match into view.
        findViewById<RecyclerView>(R.id.recyclerView).post {
            findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }

        // An empty list, for example when no friend matches the typed text, shows the empty text
        // in place of the list.
        if (friends.isEmpty()) {
            showNoMatched()
        } else {
            showResultsList()
        }
    }

    /**
     * Each of the three state methods leaves exactly one of the empty text, progress bar and list
     * visible.
     */
    override fun showLoading() {
        findViewById<TextView>(R.id.emptyView).setInvisible()
        findViewById<MaterialProgressBar>(R.id.progressBar).setVisible()
        findViewById<RecyclerView>(R.id.recyclerView).setInvisible()
    }

    override fun showNoMatched() {
        findViewById<TextView>(R.id.emptyView).setVisible()
        findViewById<MaterialProgressBar>(R.id.progressBar).setInvisible()
        findViewById<RecyclerView>(R.id.recyclerView).setInvisible()
    }

    private fun showResultsList() {
        findViewById<TextView>(R.id.emptyView).setInvisible()
        findViewById<MaterialProgressBar>(R.id.progressBar).setInvisible()
        findViewById<RecyclerView>(R.id.recyclerView).setVisible()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }
}
