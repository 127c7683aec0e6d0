/*
 * Puts a runtime-permission check in front of the loading menu. While any entry in `permissions`
 * is not granted, `update` shows the permission message and a button whose click posts
 * `PermissionsRequestEvent`. Once all are granted, the button is hidden and the normal status
 * display runs. The button must exist before `super.init`, because that call invokes the
 * overridden `update`.
 */
package com.bravebex.basevr.fragments.menus

import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.bravebex.basevr.R
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.events.PermissionsRequestEvent
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext

open class WithPermissionsPageMenuFragment<ItemFragment : Control>(bravebexContext: BravebexContext) : LoadingPageMenuFragment<ItemFragment>(bravebexContext) {

    protected lateinit var permissionRequireButton: ViewControl
    var permissions = emptyList<String>()
    var permissionRequiredMessage = resourcesManager.getString(R.string.common_permission_required)

    override fun init() {
        permissionRequireButton = ViewControl(bravebexContext)
        ControlsBuilder.setBaseProperties(permissionRequireButton, width / 2f, height / 2f + 1.5f, -1f, 0.5f, 0.5f, 6f, 1.2f)

        permissionRequireButton.setFixedSize(6f, 1.2f)
        permissionRequireButton.setLayoutId(R.layout.permissions_require_button)
        permissionRequireButton.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            // The title can only be set once the layout has been inflated, because `findViewById`
            // has no view before then.
            override fun OnViewInflated(view: View) {
                val titleView = permissionRequireButton.findViewById(R.id.title) as TextView
                titleView.text = resourcesManager.getString(R.string.common_permission_require_button)
            }
        })
        permissionRequireButton.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                // The button enlarges while focused and returns to normal size when focus leaves.
                permissionRequireButton.setTargetScale(1.1f)
            }

            override fun onControlUnfocused(control: Control) {
                permissionRequireButton.setTargetScale(1f)
            }
        })
        permissionRequireButton.setOnClickListener(object : OnControlClick {
            override fun click(control: Control?) {
                // Only posts the event. Asking for permissions and calling `update` afterwards are
                // left to whoever handles it.
                eventBus.post(PermissionsRequestEvent())
            }
        })

        addControl(permissionRequireButton)

        // This is called last because `super.init` calls `update`, which reads
        // `permissionRequireButton`. Calling it earlier would hit an uninitialized `lateinit`.
        super.init()
    }

    public override fun update() {
        // Without permissions, `status` is ignored and `notifyDatasetChanged` is skipped, so the
        // menu data is not refreshed.
        if (!hasPermissions()) {
            permissionRequireButton.alpha = 1f
            emptyLabel.alpha = 1f
            emptyLabel.setText(permissionRequiredMessage)
        } else {
            permissionRequireButton.alpha = 0f
            super.update()
        }
    }

    fun hasPermissions(): Boolean {
        // Starts true, so an empty `permissions` list counts as granted. Once one check fails,
        // `&&` skips the rest.
        var result = true

        permissions.forEach { permission ->
            result = result && ContextCompat.checkSelfPermission(resourcesManager.context, permission) == PackageManager.PERMISSION_GRANTED
        }

        return result
    }

}
