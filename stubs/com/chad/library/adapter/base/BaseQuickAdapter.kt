// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: binds one item layout per data item through convert(), with header and footer views around the items and child-view clicks reported with the item's position.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int, data: List<T>?) : RecyclerView.Adapter<K>() {

    fun interface OnItemChildClickListener {
        /** [position] is the item's index in data. */
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    /** The very list given to the constructor or to setNewData, not a copy. */
    @Suppress("UNCHECKED_CAST")
    protected var mData: MutableList<T> = (data ?: ArrayList<T>()) as MutableList<T>

    val data: MutableList<T>
        get() = mData

    private val headerViews = ArrayList<View>()
    private val footerViews = ArrayList<View>()
    private var onItemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun convert(helper: K, item: T)

    @Suppress("UNCHECKED_CAST")
    fun setNewData(data: List<T>?) {
        mData = (data ?: ArrayList<T>()) as MutableList<T>
        notifyDataSetChanged()
    }

    /** Each header takes one position before the items. */
    fun addHeaderView(header: View) {
        headerViews.add(header)
        notifyDataSetChanged()
    }

    /** Each footer takes one position after the items. */
    fun addFooterView(footer: View) {
        footerViews.add(footer)
        notifyDataSetChanged()
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    override fun getItemCount(): Int = headerViews.size + mData.size + footerViews.size

    override fun getItemViewType(position: Int): Int = when {
        position < headerViews.size -> HEADER_VIEW + position
        position < headerViews.size + mData.size -> 0
        else -> FOOTER_VIEW + position - headerViews.size - mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val holder = when {
            viewType >= FOOTER_VIEW -> createBaseViewHolder(footerViews[viewType - FOOTER_VIEW])
            viewType >= HEADER_VIEW -> createBaseViewHolder(headerViews[viewType - HEADER_VIEW])
            else -> onCreateDefViewHolder(parent, viewType)
        }
        holder.adapter = this
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType < HEADER_VIEW) {
            convert(holder, mData[position - headerViews.size])
        }
    }

    /** Inflates the item layout into a new holder. */
    open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): K =
            createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    // K is BaseViewHolder for every adapter of this app
    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): K = BaseViewHolder(view) as K

    /** Reports a click on a child registered by BaseViewHolder.addOnClickListener. */
    internal fun onItemChildClick(holder: BaseViewHolder, view: View) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            onItemChildClickListener?.onItemChildClick(this, view, position - headerViews.size)
        }
    }

    private companion object {
        const val HEADER_VIEW = 0x10000000
        const val FOOTER_VIEW = 0x20000000
    }
}
