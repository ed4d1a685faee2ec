/*
 * Carries a background image Uri; EverydayFragment loads it behind the page.
 */
package com.dalranix.blocklist.module.history.event

import android.net.Uri

data class ImageLoadEvent(val image: Uri)
