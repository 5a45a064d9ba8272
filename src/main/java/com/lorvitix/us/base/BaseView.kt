/*
 * Defines the lifecycle hooks for the base screens; initTitleBarLayout defaults to doing nothing.
 */
package com.lorvitix.us.base

import android.os.Bundle

interface BaseView {
    /**
     * 初始化参数
     */
    fun initData(savedInstanceState: Bundle?)

    /**
     * 初始化observe观察
     */
    fun initObservable()


    fun initTitleBarLayout(isVisible: Boolean) {}


}
