/*
 * Shows a confirmation dialog about unfollowing a profile and, when confirmed, hands that profile
 * back to the target fragment. newInstance puts the ProfileItem in the arguments bundle, and
 * onCreate copies it into profile, which must happen before onCreateDialog reads it for the title
 * and message. The positive button sends the profile to the target's onActivityResult with
 * RESULT_OK, and cancel only closes the dialog.
 */
package com.bravebex.flat.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.auth.R as AuthR
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.networking.model.ProfileItem
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import org.jetbrains.anko.bundleOf

class UnfollowDialogueFragment : DialogFragmentWithContext() {
    companion object {

        /**
         * The same key is used for the arguments bundle and for the result Intent, so the receiver
         * reads the profile back with it.
         */
        const val KEY_PROFILE = "profile_bundle_param"

        fun newInstance(profileItem: ProfileItem): UnfollowDialogueFragment {
            val fragment = UnfollowDialogueFragment()
            fragment.arguments = bundleOf(KEY_PROFILE to profileItem)
            return fragment
        }
    }

    lateinit var profile: ProfileItem
    /**
     * This is inflated once, on first access, and needs the fragment's context to be attached by
     * then.
     */
    val customView: View by lazy { LayoutInflater.from(context).inflate(R.layout.dialog_unfollow, null) }

    /**
     * Falls back to username when firstName is empty; for example, firstName "" and username "sam"
     * gives "sam".
     */
    val name: String
        get() = if (profile.firstName.isNotEmpty()) profile.firstName else profile.username

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Without arguments, profile stays unset and onCreateDialog would throw, so create the
            // fragment through newInstance.
            profile = bundle.getParcelable(KEY_PROFILE)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        // Uses the buddy message when profile.isFollower is true, and the following message
        // otherwise.
        customView.findViewById<TextView>(R.id.content).text = getString(
                if (profile.isFollower) {
                    R.string.flat_buddy_unfollow_message
                } else {
                    R.string.flat_following_unfollow_message
                })

        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(getString(R.string.flat_unfollow_title) + " " + name + "?")
                .customView(customView, false)
                .positiveText(R.string.flat_unfollow_title)
                .negativeText(R.string.flat_cancel_title)
                .negativeColor(context.getColorCompat(AuthR.color.textColorSecondary))
                .onPositive { _, _ ->
                    // Report the confirmed profile back to the requesting fragment
                    targetFragment?.let {
                        it.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
                            putExtra(KEY_PROFILE, profile)
                        })
                    }
                    // Because autoDismiss is off, each button closes the dialog itself; this runs
                    // even when there is no target fragment.
                    dismiss()
                }
                .onNegative { _, _ ->
                    dismiss()
                }
                .build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
