/*
 * Sets up process-wide services when the application starts and counts how many activities are
 * currently started. onCreate configures refresh widgets, the default time zone, lifecycle
 * tracking, preferences, networking, dialogs, skinning and push, in that order. The static
 * application reference is assigned before anything that reads it. readMessageWithId sends a
 * fire-and-forget request through the HTTP setup made in onCreate.
 */
package com.lorvitix.us

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.kongzue.dialog.util.DialogSettings
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.net.RxHttpConfiguration
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.skin.CustomSkinSDCardLoader
import com.lorvitix.us.skin.SASkinViewInflater
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.squareup.leakcanary.LeakCanary

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.time.ZoneId
import java.util.TimeZone

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class BaseApp:Application() {
    companion object {
        /**
         * Set once in onCreate via initContext; reading it before then throws because it is
         * lateinit.
         */
        lateinit var application: Application
            private set
    }
    /**
     * Rises on each onActivityStarted and falls on each onActivityStopped, so 0 means no activity
     * is started. Example: A starts (1), B starts (2), A stops (1).
     */
    private var mActivityCount = 0
    val activityCount: Int
        get() = mActivityCount
    override fun onCreate() {
        super.onCreate()
        // Pull-to-refresh and load-more lists get the classic header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        //默认时区固定为纽约
        val timeZone =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TimeZone.getTimeZone(ZoneId.of("America/New_York")) else TimeZone.getTimeZone(
                "America/New_York"
            )
        // Replaces the process default, so later date parsing and formatting that use the default
        // zone use New York. ZoneId is only used from API 26, where java.time exists.
        TimeZone.setDefault(timeZone)
        this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                Log.d("BaseApp", "${activity.localClassName}onActivityCreated")
            }
            override fun onActivityStarted(activity: Activity) {
                Log.d("BaseApp", "${activity.localClassName}onActivityStarted")
                mActivityCount++
            }
            override fun onActivityResumed(activity: Activity) {
                Log.d("BaseApp","${activity.localClassName}onActivityResumed")
            }
            override fun onActivityPaused(activity: Activity) {
                Log.d("BaseApp","${activity.localClassName}onActivityPaused")
            }
            override fun onActivityStopped(activity: Activity) {
                Log.d("BaseApp", "${activity.localClassName}onActivityStopped")
                mActivityCount--
            }
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
                Log.d("BaseApp", "${activity.localClassName}onActivitySaveInstanceState")
            }
            override fun onActivityDestroyed(activity: Activity) {
                Log.d("BaseApp", "${activity.localClassName}onActivityDestroyed")       }
        })
        // Must run before the next call, which reads BaseApp.application and would throw if it
        // were still unassigned.
        initContext()
        // The returned instance is discarded; the call creates the shared preferences helper under
        // this file name.
        SharedPreferencesUtil.getInstance(
            BaseApp.application,
            "LorviTixUSA"
        )
        LiveDataBus.initLiveDataBus()
        QMUISwipeBackActivityManager.init(this)
        LeakCanary.install(this)
        RxHttpConfiguration.init()
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS
        //换肤
        SkinCompatManager.withoutActivity(this)
            .addInflater(SkinAppCompatViewInflater())// 基础控件换肤初始化
            .addInflater(SkinMaterialViewInflater())// material design控件换肤初始化
            .addInflater(SkinConstraintViewInflater())// ConstraintLayout 控件换肤初始化
            .addInflater(SASkinViewInflater())// 自定义控件换肤初始化
            .addStrategy(CustomSkinSDCardLoader())// 自定义加载手段
            .setSkinStatusBarColorEnable(false)// 关闭状态栏换肤
            .setSkinWindowBackgroundEnable(false)// 关闭windowBackground换肤
            .loadSkin()
        initJPush()
    }
    private fun initContext(){
        application = applicationContext as Application
    }

    /**
     * Collection authorization is set before init so that the push SDK starts with it granted;
     * debug mode turns on its verbose logging.
     */
    private fun initJPush(){
        JPushInterface.setDebugMode(true)
        JCollectionAuth.setAuth(this,true);
        JPushInterface.init(this);
    }
    /**
     * Reads the process command line from procfs and returns its first line, or null if the file
     * cannot be read.
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // Trims every character at or below space, which includes the NUL bytes that pad
                // cmdline.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // Closes the reader on both the success and failure paths; a close error is only
            // printed.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }
    /**
     * Marks only this message read, because ifAll is false. The request runs in GlobalScope, so it
     * is not cancelled when any screen closes, and the result is not returned to the caller. A
     * failed request is only printed, so it cannot take the process down.
     */
    fun readMessageWithId(id:String){
        // The JSON body carries the message id and an ifAll flag.
        GlobalScope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            RxHttp.postJson("api/message/setRead")
                .add("id",id)
                .add("ifAll",false)
                .await(object : ResponseParser<String>(){})
        }
    }
}
