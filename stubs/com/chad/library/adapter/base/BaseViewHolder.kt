// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: finds child views and registers the children whose clicks go to the adapter's OnItemChildClickListener.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.View

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /** Set by BaseQuickAdapter when it creates this holder. */
    internal var adapter: BaseQuickAdapter<*, *>? = null

    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)

    /** Clicks on the child [viewId] go to the adapter's OnItemChildClickListener; returns this holder so calls chain. */
    fun addOnClickListener(viewId: Int): BaseViewHolder {
        getView<View>(viewId).setOnClickListener { adapter?.onItemChildClick(this, it) }
        return this
    }
}
