/*
 * Shows a single general-info section in a RecyclerView: the adapter always reports one item,
 * keeps the latest info in a field, and rebinds that lone row whenever new info is submitted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryGeneralSectionView

internal class AdRepositoryGeneralAdapter : RecyclerView.Adapter<AdRepositoryGeneralAdapter.GeneralViewHolder>() {

    class GeneralViewHolder(internal val view: AdRepositoryGeneralSectionView) : RecyclerView.ViewHolder(view)

    private var info: AdRepositoryGeneralInfo? = null

    /**
     * Null is accepted and passed on to the section view's bind; notifyItemChanged(0) rebinds the
     * only row so it reads the new field.
     */
    fun submitInfo(info: AdRepositoryGeneralInfo?) {
        this.info = info
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder =
        GeneralViewHolder(
            AdRepositoryGeneralSectionView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                )
            },
        )

    override fun onBindViewHolder(holder: GeneralViewHolder, position: Int) {
        holder.view.bind(info)
    }

    /**
     * Fixed at one, so position 0 exists even before submitInfo is called, in which case the row
     * binds null.
     */
    override fun getItemCount(): Int = 1
}
