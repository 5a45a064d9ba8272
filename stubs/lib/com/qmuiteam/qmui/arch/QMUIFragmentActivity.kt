// Stand-in for QMUI's arch module (not in the served qmui 2.0.1): only the members this app calls.
package com.qmuiteam.qmui.arch

/** A [QMUIActivity] that names the id of its fragment container. */
abstract class QMUIFragmentActivity : QMUIActivity() {
    /**
     * Never read here; QMUI's fragment activity gives its fragment container this id.
     */
    protected abstract fun getContextViewId(): Int
}
