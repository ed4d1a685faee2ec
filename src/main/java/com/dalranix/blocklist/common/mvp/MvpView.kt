/*
 * Marker type for the views that presenters attach to.
 */
package com.dalranix.blocklist.common.mvp

interface MvpView
