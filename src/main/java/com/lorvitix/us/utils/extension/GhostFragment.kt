/*
 * A fragment with no view that launches an Intent for a result and hands the result to a callback.
 * init must run before the fragment is attached, because onAttach starts the Activity from the
 * stored Intent and request code. onDetach drops both references.
 */
package com.lorvitix.us.utils.extension

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

/**
 * 无界面Fragment，附加后启动Activity并通过回调返回结果（非RESULT_OK时返回null）
 */
class GhostFragment : Fragment() {
    private var requestCode: Int = -1
    private var intent: Intent? = null
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: ((Intent?) -> Unit)) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.intent?.let {
            startActivityForResult(it, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Results with any other request code are ignored. A cancel or any code other than
            // RESULT_OK passes null to the callback.
            callback?.invoke(if (resultCode == Activity.RESULT_OK) data else null)
        }
    }

    override fun onDetach() {
        super.onDetach()
        intent = null
        callback = null
    }
}
