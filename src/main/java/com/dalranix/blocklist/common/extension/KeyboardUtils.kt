/*
 * Asks the input method to show the soft keyboard for a field, but only while the activity has a
 * focused view.
 */
package com.dalranix.blocklist.common.extension

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

// 显示软键盘
fun Activity.showKeyboard(editText: EditText) {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    if (this.currentFocus != null) {
        imm.showSoftInput(editText, 0)
    }
}
