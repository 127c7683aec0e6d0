package com.bravebex.basevr.controls

import android.app.Application
import android.graphics.Bitmap
import com.bravebex.basevr.components.ImmutableSharedTexture
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.controls.menus.AbstractFlowMenu
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.framework.SceneManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlGeometryTest {

    /** A control scaled to zero, as at the start of a grow animation, is drawn as nothing, as its edges say. */
    @Test
    fun aControlScaledToZeroCollapses() {
        val control = MeshControl()
        control.setSize(2f, 2f)
        control.scale = 0f

        assertEquals(0f, control.matrix[0])
    }

    /** A read-only view of a texture reports the size of the bitmap the texture got. */
    @Test
    fun aReadOnlyTextureReportsTheWrappedSize() {
        val texture = SharedTexture()
        val view = ImmutableSharedTexture(texture)
        texture.setBitmap(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888))

        assertEquals(listOf(64, 32), listOf(view.width, view.height))
    }

    /** Rows of items of different widths: a row up after two rows down is the row before, and then the first. */
    @Test
    fun aFlowMenuStepsBackToThePreviousRow() {
        val widths = listOf(4f, 4f, 3f, 3f, 3f, 6f, 2f)
        val menu = AbstractFlowMenu<RectangleControl>(BravebexContext(SceneManager(), ResourcesManager(RuntimeEnvironment.getApplication())))
        menu.setSize(10f, 2f)
        menu.setAdapter(object : AbstractFlowMenu.IMenuAdapterWithVariableLengthItems<RectangleControl> {
            override fun getCount() = widths.size
            override fun getRows() = 1
            override fun createControl(cellHeight: Float) = RectangleControl()
            override fun bindControl(control: RectangleControl, position: Int) = control.setSize(widths[position], 1f)
            override fun unbindControl(control: RectangleControl) {}
            override fun removeControl(control: RectangleControl) {}
            override fun createDelimiter(): Control = RectangleControl()
        })
        val indices = mutableListOf<Int>()
        for (step in listOf(menu::nextRow, menu::nextRow, menu::prevRow, menu::prevRow)) {
            menu.onUpdate(0)
            step()
            indices += menu.index
        }

        assertEquals(listOf(2, 4, 2, 0), indices)
    }
}
