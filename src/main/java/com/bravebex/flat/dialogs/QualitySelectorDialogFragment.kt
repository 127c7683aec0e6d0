/*
 * Shows a bottom sheet that lists quality strings and reports the one the user taps. The list and
 * the current quality arrive as arguments and are loaded into a lazily built adapter in onCreate;
 * the RecyclerView is bound to that adapter in onViewCreated. A tap sends the chosen string to the
 * target fragment's onActivityResult under EXTRA_QUALITY, then closes the sheet. On recreation,
 * onCreate first reloads the arguments, then onViewStateRestored replaces them with the saved list
 * and current quality.
 */
package com.bravebex.flat.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.flat.adapters.QualitySelectorAdapter
import org.jetbrains.anko.bundleOf

class QualitySelectorDialogFragment : BottomSheetDialogFragment() {
    /**
     * Built lazily so that onCreate, onViewCreated and the state callbacks all share one adapter
     * instance and its listener.
     */
    private val qualityAdapter by lazy {
        QualitySelectorAdapter().apply {
            qualityListener = object : QualitySelectorAdapter.QualityClickListener {
                override fun onItemClicked(quality: String) {
                    // Without a target fragment nothing is delivered, but the sheet is still
                    // dismissed below.
                    targetFragment?.let {
                        val intent = Intent().apply {
                            putExtra(EXTRA_QUALITY, quality)
                        }
                        // The result goes straight to the target's onActivityResult with the
                        // request code it was registered under, so the receiver must check that
                        // code and RESULT_OK.
                        it.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    }
                    dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            qualityAdapter.apply {
                items = getStringArrayList(ARG_QUALITY_LIST)
                notifyDataSetChanged()
                currentQuality = getString(ARG_CURRENT_QUALITY)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_player_quality_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.qualityListRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = qualityAdapter
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        qualityAdapter.apply {
            // The items are copied into an ArrayList because the Bundle only stores string lists
            // of that type.
            outState.putStringArrayList(ARG_QUALITY_LIST, ArrayList(items))
            outState.putString(ARG_CURRENT_QUALITY, currentQuality)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.run {
            qualityAdapter.apply {
                // This runs after onCreate, so the saved list and current quality override the
                // values loaded from the arguments.
                items = getStringArrayList(ARG_QUALITY_LIST).toList()
                notifyDataSetChanged()
                currentQuality = getString(ARG_CURRENT_QUALITY)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_QUALITY_LIST = "qualities"
        private const val ARG_CURRENT_QUALITY = "currentQuality"
        val EXTRA_QUALITY = "QUALITY"

        /**
         * The keys used here must match the ones onCreate reads, or the sheet opens with no list.
         */
        fun newInstance(qualities: List<String>, currentQuality: String) =
                QualitySelectorDialogFragment().apply {
                    arguments = bundleOf(
                            ARG_QUALITY_LIST to qualities,
                            ARG_CURRENT_QUALITY to currentQuality
                    )
                }
    }
}
