/*
 * Builds one row per ConsentItem from the Serializable list in its arguments, keeps each row's
 * state view, and fills them all through refresh. refresh can be called again from outside to
 * redraw the rows after the shared option changes.
 */
package com.torrora.android.sdk.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R
import com.torrora.login.ConsentItem

/** A tab of the DMA settings: its consent items, each with the current state (on/off). */
class ConsentDetailFragment : Fragment() {
    private val stateViews = ArrayList<TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.hw_dma_consent_list, container, false) as LinearLayout
        // Views from an earlier view creation are dropped, so refresh only touches the rows on
        // screen.
        stateViews.clear()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        for (item in requireArguments().getSerializable("items") as ArrayList<ConsentItem>) {
            val row = inflater.inflate(R.layout.hw_dma_consent_item, list, false)
            row.findViewById<TextView>(R.id.tv_title).text = item.title
            // Empty parts are left out; description "A" with detail "" shows just "A", while both
            // present show them on two lines.
            row.findViewById<TextView>(R.id.tv_content).text = listOf(item.description, item.detail).filter { it.isNotEmpty() }.joinToString("\n")
            stateViews.add(row.findViewById(R.id.tv_state))
            list.addView(row)
        }
        refresh()
        return list
    }

    /** Shows DMAOptionUI2ConfigActivity.dmaOptionState; before the view exists there is nothing to show. */
    fun refresh() {
        val context = context ?: return
        // Only the value 1 reads as on; every other value shows off, and all rows show the same
        // word.
        val state = context.getString(if (DMAOptionUI2ConfigActivity.dmaOptionState == 1) R.string.sdk_dma_on else R.string.sdk_dma_off)
        stateViews.forEach { it.text = state }
    }

    companion object {
        fun newInstance(items: ArrayList<ConsentItem>) = ConsentDetailFragment().apply {
            arguments = Bundle().apply { putSerializable("items", items) }
        }
    }
}
