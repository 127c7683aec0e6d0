package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Explains why a permission is needed and offers the app's system settings page, where a
 * permission denied for good can still be granted.
 */
class GoToApplicationInfoDialog : DialogFragmentWithContext() {

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val arguments = arguments ?: Bundle()
        return MaterialDialog.Builder(context)
                .title(arguments.getString(KEY_TITLE, ""))
                .content(arguments.getString(KEY_DESCRIPTION, ""))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ -> openApplicationInfo(context) }
                .build()
    }

    private fun openApplicationInfo(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"

        fun newInstance(title: String, description: String): GoToApplicationInfoDialog =
                GoToApplicationInfoDialog().apply {
                    arguments = Bundle().apply {
                        putString(KEY_TITLE, title)
                        putString(KEY_DESCRIPTION, description)
                    }
                }
    }
}
