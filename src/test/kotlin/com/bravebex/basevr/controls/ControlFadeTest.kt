package com.bravebex.basevr.controls

import android.app.Application
import android.os.Looper
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.framework.ResourcesManager
import com.bravebex.basevr.framework.SceneManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlFadeTest {

    @Test
    fun targetAlphaFadesThroughTheGroupAnimator() {
        val group = ControlsGroup(BravebexContext(SceneManager(), ResourcesManager(RuntimeEnvironment.getApplication())))
        val control = MeshControl()
        group.addControl(control)
        control.setAlpha(0f)

        control.setTargetAlpha(1f)
        group.onUpdate(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        group.onUpdate(200)
        val halfway = control.alpha
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        group.onUpdate(300)

        assertTrue(halfway > 0f && halfway < 1f)
        assertEquals(1f, control.alpha)
    }
}
