/*
 * A seek bar that draws through SeekBarProgressDrawable, mirroring max and progress into it and
 * giving it comment blocks and buffering progress. The drawable is installed in init, so the
 * overrides skip it while the super constructor runs.
 */
package com.bravebex.flat.components

import android.content.Context
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import com.bravebex.flat.models.CommentBlock

class CustomSeekBar : AppCompatSeekBar {

    // Nullable because the super constructor calls setMax/setProgress before it is assigned
    private val progressDrawable: SeekBarProgressDrawable?

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        progressDrawable = SeekBarProgressDrawable(getContext())
        // Installs the drawable; only values set after this point reach it.
        setProgressDrawable(progressDrawable)
    }

    override fun setMax(max: Int) {
        super.setMax(max)
        // Keeps the drawable's scale in step with the seek bar's so it draws progress against the
        // same maximum.
        progressDrawable?.setMax(max)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        progressDrawable?.setProgress(progress)
    }

    fun setCommentBlocks(blocks: HashMap<Long, CommentBlock>) {
        progressDrawable?.setCommentBlocks(blocks)
    }

    fun setBufferingProgress(progress: Int) {
        progressDrawable?.setBuffer(progress)
    }
}
