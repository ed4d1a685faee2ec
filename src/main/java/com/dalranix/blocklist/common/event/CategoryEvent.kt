/*
 * Bus event carrying a category and its change code: 0 create, 1 update, 2 delete.
 */
package com.dalranix.blocklist.common.event

import com.dalranix.blocklist.common.data.Category

data class CategoryEvent(val category: Category, val type: Int) {
    companion object {
        val TYPE_CREATE = 0
        var TYPE_UPDATE = 1
        var TYPE_DELETE = 2
    }
}
