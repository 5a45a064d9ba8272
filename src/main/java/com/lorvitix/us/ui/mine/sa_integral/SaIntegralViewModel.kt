/*
 * Fetches the user's score summary and turns it into a per-grade slot list for display.
 * requestIntegralList loads the summary in the background and posts it to the LiveData kept under
 * requestIntegralListKey. generateData is a separate step that takes such a bean and builds one
 * slot per grade. It then marks the prize grades and tags the other slots with the source of the
 * points that filled them.
 */
package com.lorvitix.us.ui.mine.sa_integral

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.integral.IntegralInfoListBean
import com.lorvitix.us.model.integral.IntegralListBean
import com.lorvitix.us.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class SaIntegralViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     *  获取积分列表  Data
     * */
    val requestIntegralListKey = "requestIntegralListKey"

    /**
     *   请求积分列表  及积分数量
     * */
    fun requestIntegralList() {
        // The parsed bean is sent with postValue, so observers receive it on the main thread.
        requestLifeScope {
            val requestIntegralListBean =
                RxHttp.get("api/score/showScore").await(object : ResponseParser<IntegralListBean>() {})
            getMutableLiveData<IntegralListBean>(requestIntegralListKey).postValue(
                requestIntegralListBean
            )
        }
    }


    fun generateData(retData: IntegralListBean): MutableList<IntegralInfoListBean> {
        // One empty slot per grade, lit up while below the user's current integral
        val header: MutableList<IntegralInfoListBean> = MutableList(retData.maxGrade) { index ->
            IntegralInfoListBean(
                "0",
                IntegralInfoListBean.ScoreOrigin.NONE,
                retData.userIntegral > index,
                0
            )
        }
        // Prize grades are 1-based, so a score of 3 fills slot 2; every score must lie in
        // 1..maxGrade or the list lookup throws.
        retData.gradeList.forEach { gradeListBean ->
            header[gradeListBean.score - 1].let {
                it.id = gradeListBean.id
                it.scoreOrigin = IntegralInfoListBean.ScoreOrigin.PRIZE
                it.hasApply = gradeListBean.hasApply
                it.score = gradeListBean.score
            }
        }
        retData.scoreOrderList.forEach {
            // Each order covers integral consecutive slots starting at originalIntegral; for
            // example, originalIntegral 2 and integral 3 touch slots 2, 3 and 4, and any of those
            // at or past maxGrade are skipped.
            repeat(it.integral) { integerCount ->
                val index = it.originalIntegral + integerCount
                if (index < retData.maxGrade) {
                    val data = header[index]
                    // Prize slots keep their PRIZE origin; any other slot takes the origin of the
                    // last order covering it, and origin values other than 1, 2 or 3 leave the
                    // slot unchanged.
                    if (data.scoreOrigin != IntegralInfoListBean.ScoreOrigin.PRIZE) {
                        when (it.scoreOrigin) {
                            1, 3 -> {
                                data.scoreOrigin =
                                    IntegralInfoListBean.ScoreOrigin.TIAN_MAO_OR_OFFICIAL
                            }
                            2 -> {
                                data.scoreOrigin = IntegralInfoListBean.ScoreOrigin.OFFLINE_STORE
                            }
                        }
                    }
                }
            }
        }
        return header
    }

}
