// Stand-in for Twitter Kit (not served by any registry): a sign-in service; plain stand-in that lets the code run.
package com.twitter.sdk.android.core

import android.content.Context

/** No Twitter service is reached, so the configuration is not kept. */
object Twitter {
    @JvmStatic
    fun initialize(config: TwitterConfig) = Unit
}

class TwitterAuthConfig(consumerKey: String, consumerSecret: String)

interface Logger

class DefaultLogger(logLevel: Int) : Logger

class TwitterConfig private constructor() {
    class Builder(context: Context) {
        fun logger(logger: Logger) = this
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = this
        fun debug(debug: Boolean) = this
        /**
         * The config carries none of the builder's settings, whereas Twitter Kit's TwitterConfig
         * keeps the logger, auth config and debug flag.
         */
        fun build() = TwitterConfig()
    }
}

class TwitterException : RuntimeException()

class TwitterSession(val userId: Long, val userName: String)

class Result<T>(@JvmField val data: T)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
