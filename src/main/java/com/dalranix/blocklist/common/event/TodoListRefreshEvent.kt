package com.dalranix.blocklist.common.event

class TodoListRefreshEvent
