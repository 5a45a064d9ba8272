/*
 * Gives view models a shared map of LiveData looked up by string key, and a coroutine launcher
 * that turns request failures into a toast. requestAmsParam and refreshUserDetail run through
 * requestLifeScope and store their results in UserInfo. startPositioning reports through the two
 * location keys below. Because getMutableLiveData creates a LiveData on first use, the observer
 * and the poster may ask for a key in either order.
 */
package com.lorvitix.us.base

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvitix.us.BaseApp
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.login.LoginRsp
import com.lorvitix.us.model.user.AmsParamBean
import com.lorvitix.us.net.exception.msg
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.utils.extension.showToast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * ViewModel 基类：按key取LiveData，在主线程协程里发请求
 */
open class BaseViewModel(val state: SavedStateHandle) : ViewModel() {
    /**
     * Keys for getMutableLiveData: the first carries a Location, the second an empty String when
     * no provider is enabled.
     */
    val requestSystemLocationDataKey = "requestSystemLocationDataKey"
    val requestSystemLocationDataFailKey = "requestSystemLocationDataFailKey"

    /**
     * One LiveData per key, kept for the view model's life. The type parameter isn't checked, so
     * using one key with two types fails only when a value is read as the wrong type.
     */
    private val liveDataMap = HashMap<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getMutableLiveData(key: String): MutableLiveData<T> =
        liveDataMap.getOrPut(key) { MutableLiveData<T>() } as MutableLiveData<T>

    /**
     * JvmName keeps this extension's Java signature apart from the member overload above.
     */
    @JvmName("getMutableLiveDataOfKey")
    fun <T> String.getMutableLiveData(): MutableLiveData<T> = getMutableLiveData(this)

    /**
     * block runs on Main. A failure shows its msg (reading msg on errCode 506 posts LOG_OUT), then
     * goes to error; the loading dialog is hidden when the request ends either way.
     */
    fun requestLifeScope(
        error: (Throwable) -> Unit = {},
        finally: () -> Unit = {},
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so a cleared view model's job ends without a toast or the
            // error callback.
            throw e
        } catch (e: Throwable) {
            // The toast is shown before error runs, and the finally block still runs after both.
            showToast(e.msg)
            error(e)
        } finally {
            hideLoadingTipDialog()
            finally()
        }
    }

    /**
     * S3 上传参数
     */
    fun requestAmsParam() {
        requestLifeScope {
            // If await throws, the assignment is skipped and the previously stored parameters
            // stay.
            UserInfo.amsParam = RxHttp.get("api/upload/getParam")
                .await(object : ResponseParser<AmsParamBean>() {})
        }
    }

    /**
     * 刷新当前用户信息
     */
    fun refreshUserDetail(block: (LoginRsp) -> Unit = {}) {
        requestLifeScope {
            val user = RxHttp.get("api/user/detail").await(object : ResponseParser<LoginRsp>() {})
            // Stored before block runs, so block already sees UserInfo updated.
            UserInfo.userInfo = user
            block(user)
        }
    }

    /**
     * 定位：有缓存位置直接发出，否则请求一次更新；没有可用定位源时发失败
     */
    @SuppressLint("MissingPermission")
    fun startPositioning() {
        val manager = BaseApp.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the first enabled provider is tried; with none, the failure key gets an empty
        // string and nothing else happens.
        val provider = manager.getProviders(true).firstOrNull()
            ?: return getMutableLiveData<String>(requestSystemLocationDataFailKey).postValue("")
        // A cached fix is posted at once and no update is requested.
        manager.getLastKnownLocation(provider)?.let {
            return getMutableLiveData<Location>(requestSystemLocationDataKey).postValue(it)
        }
        // A single update is delivered on the main looper and posted to the same key as a cached
        // fix.
        manager.requestSingleUpdate(provider, LocationListener {
            getMutableLiveData<Location>(requestSystemLocationDataKey).postValue(it)
        }, Looper.getMainLooper())
    }
}
