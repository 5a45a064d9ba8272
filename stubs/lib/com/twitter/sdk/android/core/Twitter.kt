// Stand-in for Twitter Kit (not served by any registry): a sign-in service; plain stand-in that lets the code run.
package com.twitter.sdk.android.core

import android.content.Context

/** Keeps the configuration; no Twitter service is reached. */
object Twitter {
    @Volatile
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

interface Logger

class DefaultLogger(val logLevel: Int) : Logger

class TwitterConfig private constructor(
    val context: Context,
    val logger: Logger?,
    val twitterAuthConfig: TwitterAuthConfig?,
    val debug: Boolean,
) {
    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private var logger: Logger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false

        fun logger(logger: Logger) = apply { this.logger = logger }
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { this.authConfig = authConfig }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = TwitterConfig(context, logger, authConfig, debug)
    }
}

class TwitterException(message: String) : RuntimeException(message)

class TwitterSession(val userId: Long, val userName: String)

class Result<T>(@JvmField val data: T)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
