/*
 * View model for the home tab that loads the user birthday, the function configuration and the
 * points data over RxHttp inside requestLifeScope. Each result is posted to the LiveData that
 * getMutableLiveData returns for one of the three public keys, and observers must use the same key
 * strings. getIntegral posts only a small point gap to the nearest unclaimed grade, and posts
 * nothing otherwise.
 */
package com.lorvitix.us.ui

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.home.FunctionConfigurationBean
import com.lorvitix.us.model.integral.IntegralListBean
import com.lorvitix.us.model.user.UserBirthdayBean
import com.lorvitix.us.net.parser.ResponseListParser
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 首页数据类
 */
class TabMainViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestBirthDayKey = "requestBirthDayKey"
    val functionConfigurationKey = "functionConfigurationKey"
    val popIntegralDialogKey = "popIntegralDialogKey"

    /**
     * 请求用户生日
     */
    fun getUserBirthDay() {
        requestLifeScope {
            //获取用户生日
            RxHttp.get("api/user/getBirthday").await<UserBirthdayBean>(
                object : ResponseParser<UserBirthdayBean>() {}
            ).also {
                // postValue can be called from any thread, and the observer receives the value on
                // the main thread.
                getMutableLiveData<UserBirthdayBean>(requestBirthDayKey).postValue(it)
            }
        }
    }

    /**
     * 请求后台功能配置
     */
    fun getFunctionConfiguration() {
        requestLifeScope {
            //获取用户功能配置
            RxHttp.get("api/function/list").await<List<FunctionConfigurationBean>>(
                object : ResponseListParser<FunctionConfigurationBean>() {}
            ).also {
                getMutableLiveData<List<FunctionConfigurationBean>>(functionConfigurationKey).postValue(
                    it
                )
            }
        }
    }

    fun getIntegral() {
        requestLifeScope {
            //获取用户积分
            RxHttp.get("api/score/showScore").await<IntegralListBean>(
                object : ResponseParser<IntegralListBean>() {}
            ).also {
                //用户当前积分超过等级
                if (it.userIntegral > it.maxGrade) return@requestLifeScope
                //按等级分数升序排列
                val gradeList = it.gradeList.toMutableList()
                // toMutableList copies the list, so sorting it leaves the bean's own gradeList
                // unchanged.
                if (gradeList.size > 1)
                    gradeList.sortBy { it.score }

                for (bean in gradeList) {
                    // Grades are sorted ascending, so the first match is the lowest reachable
                    // unclaimed grade. For example, with 98 points and grades 50, 100 and 150: 50
                    // fails because 98 is not ≤ 50, and 100 gives a gap of 2, which is posted.
                    if (it.userIntegral <= bean.score && bean.score - it.userIntegral <= 2 && !bean.hasApply) {
                        //刚好低一点点，激励一下，冲冲冲
                        getMutableLiveData<Int>(popIntegralDialogKey).postValue(bean.score - it.userIntegral)
                        // The break ensures at most one dialog value is posted per request.
                        break
                    }
                }
            }
        }
    }
}
