/*
 * Animates page menu items into and out of a grid. showControl fades an item in while sliding it
 * from an offset to baseX. hideControl fades an item out while sliding it away, then unbinds it.
 * The row and column derived from index stagger each start delay, so items move in sequence, and a
 * negative direction reverses the column order. If parent.startAnimation returns null, the end
 * state is applied at once.
 */
package com.bravebex.basevr.controls.menus

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.Entity
import com.bravebex.basevr.framework.ParentProvider
import com.bravebex.basevr.framework.Utilities
import com.bravebex.basevr.framework.animation.Animation

abstract class AnimationPageMenuAdapter<ItemFragment : Control>(val parent: ParentProvider) : AbstractPageMenuControl.AbstractPageMenuAdapter<ItemFragment> {

    override fun showControl(holder: ItemFragment?, index: Int, baseX: Float, targetY: Float, direction: Int) {
        val columns = columns
        val row = index / columns
        // Items are laid out row by row: with 4 columns, index 6 is row 1, column 2.
        val column = index % columns

        // The slide starts 3 units to the side given by direction's sign: baseX 0 and direction -1
        // give startX -3.
        val startX = baseX + direction * SHOW_ANIMATION_START_X

        // The item is placed at the start, invisible, before the delay elapses, so it isn't seen
        // at its old spot while waiting.
        holder?.alpha = 0f
        holder?.setPosition(startX, targetY, 0f)

        val animation = parent.startAnimation(
                object : Animation {
                    override fun getDuration(): Long {
                        return SHOW_ANIMATION_TIME
                    }

                    override fun getStartDelay(): Long {
                        return if (direction < 0) {
                            // A negative direction counts columns from the right. With 4 columns,
                            // row 1, column 0 waits 250 + 50 + 3 × 25 = 375 ms.
                            SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT + (this@AnimationPageMenuAdapter.columns - column - 1) * ANIMATION_COLUMN_SHIFT
                        } else {
                            // With 4 columns, row 1, column 2 waits 250 + 50 + 2 × 25 = 350 ms.
                            SHOW_ANIMATION_DELAY + row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT
                        }
                    }

                    override fun onStart(target: Entity) {
                        target.setX(startX)
                    }

                    override fun onAnimate(target: Entity, value: Float) {
                        target.setAlpha(Utilities.interpolate(value, 0f, 1f, 0f, 1f))
                        target.setX(Utilities.interpolate(value, 0f, 1f, startX, baseX))
                    }

                    override fun onCancelled(target: Entity) {

                    }

                    override fun onStop(target: Entity) {

                    }

                    override fun getLoops(): Int {
                        return 1
                    }
                }, holder, "appitem_" + index + "_" + holder?.hashCode(), null
        )

        // No animation was started, so the item jumps straight to its shown state.
        if (animation == null) {
            holder?.alpha = 1f
            holder?.setX(baseX)
        }
    }

    override fun hideControl(holder: ItemFragment?, index: Int, baseX: Float, targetY: Float, direction: Int) {
        val columns = columns
        val row = index / columns
        val column = index % columns

        // HIDE_ANIMATION_END_X is negative, so an item leaves toward the side opposite to where,
        // for the same direction, items enter.
        val endX = baseX + direction * HIDE_ANIMATION_END_X

        val animation = parent.startAnimation(
                object : Animation {
                    override fun getDuration(): Long {
                        return HIDE_ANIMATION_TIME
                    }

                    // Hiding has no base delay. With 4 columns and a positive direction, row 1,
                    // column 2 waits 50 + 50 = 100 ms.
                    override fun getStartDelay(): Long {
                        return if (direction < 0) {
                            row * ANIMATION_ROW_SHIFT + (this@AnimationPageMenuAdapter.columns - column - 1) * ANIMATION_COLUMN_SHIFT
                        } else {
                            row * ANIMATION_ROW_SHIFT + column * ANIMATION_COLUMN_SHIFT
                        }
                    }

                    override fun onStart(target: Entity) {
                        target.setX(baseX)
                        target.setAlpha(1f)
                    }

                    override fun onAnimate(target: Entity, value: Float) {
                        target.setAlpha(Utilities.interpolate(value, 0f, 1f, 1f, 0f))
                        target.setX(Utilities.interpolate(value, 0f, 1f, baseX, endX))
                    }

                    override fun onCancelled(target: Entity) {

                    }

                    override fun onStop(target: Entity) {
                        // The item is unbound only when the slide finishes; onCancelled does
                        // nothing, so a cancelled hide leaves the control bound.
                        unbindControl(holder)
                    }

                    override fun getLoops(): Int {
                        return 1
                    }
                }, holder, "appitem_" + index + "_" + holder?.hashCode(), null
        )

        // With no animation, the hidden end state is applied and the item is unbound immediately.
        if (animation == null) {
            holder?.alpha = 0f
            holder?.setX(endX)
            unbindControl(holder)
        }
    }

    companion object {
        protected val SHOW_ANIMATION_START_X = 3f
        protected val HIDE_ANIMATION_END_X = -3f
        protected val HIDE_ANIMATION_TIME: Long = 200

        protected val SHOW_ANIMATION_TIME: Long = 200
        protected val SHOW_ANIMATION_DELAY: Long = 250
        protected val ANIMATION_ROW_SHIFT: Long = 50
        protected val ANIMATION_COLUMN_SHIFT: Long = 25
    }
}
