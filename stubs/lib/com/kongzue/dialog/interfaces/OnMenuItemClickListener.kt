// Stand-in for kongzue DialogV3 (not served by any registry): only the members this app calls.
package com.kongzue.dialog.interfaces

fun interface OnMenuItemClickListener {
    fun onClick(text: String, index: Int)
}
