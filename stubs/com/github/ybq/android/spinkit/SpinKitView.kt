// Stands in for Android-SpinKit's SpinKitView: an indeterminate spinning loading indicator.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = android.R.attr.progressBarStyle) :
        ProgressBar(context, attrs, defStyleAttr) {
    init {
        isIndeterminate = true
    }
}
