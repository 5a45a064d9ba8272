// Stand-in for Twitter Kit (not served by any registry): a sign-in service; plain stand-in that lets the code run.
package com.twitter.sdk.android.core.identity

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterSession

/**
 * A click signs in the stand-in's Twitter user, as the real kit does once the user approves: the
 * [callback] gets a session for the user set by `-Dtwitter.userId` and `-Dtwitter.userName`.
 */
class TwitterLoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    var callback: Callback<TwitterSession>? = null

    init {
        setOnClickListener {
            // Without those properties the session is user 1001 with the name given here; the
            // kit's button instead starts a sign-in the user must approve.
            val session = TwitterSession(java.lang.Long.getLong("twitter.userId", 1001), System.getProperty("twitter.userName", "lorvitix_fan"))
            callback?.success(Result(session))
        }
    }

    /** No sign-in activity is started, so there is no result to handle. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
