// Stand-in for QMUI's arch module (not in the served qmui 2.0.1): only the members this app calls.
package com.qmuiteam.qmui.arch

import androidx.appcompat.app.AppCompatActivity

/** Plain AppCompatActivity: no swipe-back and no QMUI skin inflater factory. */
open class QMUIActivity : AppCompatActivity() {
    protected open fun canDragBack(): Boolean = true

    protected open fun useQMUISkinLayoutInflaterFactory(): Boolean = true
}
