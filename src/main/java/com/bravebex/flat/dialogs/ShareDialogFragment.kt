/*
 * Shows a bottom sheet that fills a share layout for one ResourceModel. The model is passed as a
 * parcelable argument, read in onCreate, and handed to the inflated layout in onViewCreated.
 */
package com.bravebex.flat.dialogs

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.flat.layouts.ShareLayout
import com.bravebex.networking.pulse.services.data.ResourceModel
import org.jetbrains.anko.bundleOf

class ShareDialogFragment : BottomSheetDialogFragment() {
    private var resource : ResourceModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style has to be in place before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.BottomDialogStyle)
        arguments?.run {
            resource = this.getParcelable(ARG_RESOURCE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_resource_share_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is only updated when a resource was supplied and the inflated root is a
        // ShareLayout; otherwise the layout stays as inflated.
        resource?.let {
            (view as? ShareLayout)?.updateResource(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_RESOURCE = "resourceItem"

        /**
         * Stores the resource under ARG_RESOURCE, which onCreate reads back with getParcelable, so
         * the model must be Parcelable.
         */
        fun newInstance(resource: ResourceModel) =
                ShareDialogFragment().apply {
                    arguments = bundleOf(ARG_RESOURCE to resource)
                }
    }
}
