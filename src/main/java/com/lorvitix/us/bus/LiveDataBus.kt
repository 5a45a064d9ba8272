/*
 * Wraps LiveEventBus: initLiveDataBus sets observers to stay active in the background, and postBus
 * sends a value under a key, either now or after a delay in milliseconds.
 */
package com.lorvitix.us.bus

import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 事件总线：发送经 LiveEventBus，接收方用 LiveEventBus.get(key, T::class.java) 订阅同一个key
 */
object LiveDataBus {
    fun initLiveDataBus() {
        // Observers in the background (TabMain under another screen) still get LOG_OUT at once.
        LiveEventBus.config().lifecycleObserverAlwaysActive(true)
    }

    fun postBus(key: String, value: Any? = null, delay: Long = 0) {
        // A delay of zero or less posts at once.
        if (delay > 0) LiveEventBus.get<Any?>(key).postDelay(value, delay)
        else LiveEventBus.get<Any?>(key).post(value)
    }
}
