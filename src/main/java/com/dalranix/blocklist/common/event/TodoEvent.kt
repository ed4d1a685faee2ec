package com.dalranix.blocklist.common.event

import com.dalranix.blocklist.common.data.Todo

/**
 * The type field takes TYPE_CREATE, TYPE_UPDATE or TYPE_DELETE.
 */
data class TodoEvent(val todo: Todo, val type: Int) {
    companion object {
        val TYPE_CREATE = 0
        var TYPE_UPDATE = 1
        var TYPE_DELETE = 2
    }
}
