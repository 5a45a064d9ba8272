// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse.internal.entity

import android.net.Uri

/** A picked file: its uri, MIME type and size in bytes (-1 when unknown). */
class Item(val uri: Uri, val mimeType: String?, val size: Long)

/** Why an item is refused; [message] is shown to the user. */
class IncapableCause(val message: String)
