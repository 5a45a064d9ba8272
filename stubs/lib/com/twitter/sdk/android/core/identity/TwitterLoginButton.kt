// Stand-in for Twitter Kit (not served by any registry): a sign-in service; plain stand-in that lets the code run.
package com.twitter.sdk.android.core.identity

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

/** Sign-in is not available: a click reports a failure to [callback]. */
class TwitterLoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    var callback: Callback<TwitterSession>? = null

    init {
        setOnClickListener { callback?.failure(TwitterException("Twitter login unavailable")) }
    }

    /** No sign-in activity is ever started, so there is no result to handle. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
