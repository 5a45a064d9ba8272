/*
 * Tracks open activities in one shared stack so that any of them can be finished, recreated or
 * used to start another screen. Activities are pushed with addActivity and taken out by
 * removeActivity or by the finish methods. The stack lives in the companion, so every caller
 * shares it. Most methods other than addActivity dereference the stack with !!, so addActivity
 * must have run at least once before they are called.
 */
package com.lorvitix.us.base

import android.app.Activity
import android.content.Intent

import java.util.Stack

class ActivityManagerUtil private constructor(){


     companion object{
        /**
         * Created lazily by the first addActivity; null until then.
         */
        private var activityStack: Stack<Activity>? = null

        private var instance: ActivityManagerUtil? = null

        /**
         * Built on first access and returned unchanged afterwards.
         */
        val appManager: ActivityManagerUtil
            get() {
                if (instance == null) {
                    instance = ActivityManagerUtil()
                }
                return instance!!
            }

        /**
         * Renamed for the JVM because the appManager property already compiles to a getter named
         * getAppManager.
         */
        @JvmName("appManagerInstance")
        fun getAppManager() = appManager

     }

    /**
     * 获取activityStack
     */
    fun getStack(): Stack<Activity>?{

        return activityStack
    }

    /**
     * 添加Activity到Stack堆栈(后进先出)
     * @param activity Activity
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }
    /**
     * 从栈顶Activity启动T
     */
    inline fun <reified T:Any>startActivity() {
        var activity :Activity?= null
        // lastElement throws on an empty stack, so at least one activity must be tracked.
        this.getStack()?.let { activity = it.lastElement()  }
         activity?.startActivity(Intent(this.getStack()!!.lastElement(), T::class.java))
    }
    /**
     * 结束当前(栈顶)Activity
     */
    fun finishActivity() {
        activityStack?.let {
            // Guards lastElement, which would throw on an empty stack.
            if (it.iterator().hasNext()) {
                val activity: Activity? = it.lastElement()
                if (activity != null) {
                    activity.finish()
                    it.remove(activity)
                }
            }
        }

    }

    /**
     * 结束指定类型Activity
     * @param cls cls
     */
    fun finishActivity(cls: Class<*>) {
        activityStack?.let {
            // Removing through the iterator avoids a ConcurrentModificationException while
            // looping.
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val activity: Activity? = iterator.next()
                // Matches the exact class only; subclasses of cls are left running.
                if (activity != null && activity.javaClass == cls) {
                    activity.finish()
                    iterator.remove()
                }
            }
        }


    }

    /**
     * 从堆栈移除当前销毁的Activity
     * @param activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    /**
     * 结束所有Activity(为退出应用程序准备)
     */
    fun finishAllActivity() {
        // Every tracked activity is finished first, then the stack is emptied in one step.
        val size: Int = activityStack!!.size
        for (i in 0 until size) {
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
        }
        activityStack!!.clear()
    }

    /**
     * 重建除当前Activity外的所有Activity
     * @param currentActivity
     */
    fun recreateAllOtherActivity(currentActivity: Activity) {
        val size: Int = activityStack!!.size
        for (i in 0 until size) {
            // Identity comparison, so the current activity itself is skipped even if another
            // instance of its class is recreated.
            if (null != activityStack!![i] && activityStack!![i] !== currentActivity) {
                activityStack!![i].recreate()
            }
        }
    }

    /**
     * 结束所有的ACtivity，但不结束cls[]中的
     * 按照Class批量过滤指定Activity类型
     * @param cls
     */
    fun finishAllExcept(vararg cls: Class<*>) {
        // Collects the victims first and removes them afterwards, since removing inside the
        // for-each would break its iterator. Example: with [Main, Detail, Login] and cls = Main,
        // Detail and Login are finished and Main stays.
        val activities = ArrayList<Activity>()
        for (activity in activityStack!!) {
            var exit = false
            for (clazz in cls) {
                if (activity.javaClass == clazz) {
                    exit = true
                    break
                }
            }
            if (!exit) {
                activities.add(activity)
            }
        }
        for (activity in activities) {
            activityStack!!.remove(activity)
            activity.finish()
        }
        activities.clear()
    }





 }
