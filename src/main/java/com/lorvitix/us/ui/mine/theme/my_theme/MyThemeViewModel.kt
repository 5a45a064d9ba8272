/*
 * Reads the themes kept in the local theme database and publishes them to a keyed LiveData. It
 * also checks them against the server so that expired ones are removed. Pruning posts the stored
 * ids to api/theme/check and deletes each local theme whose id is returned. If the deleted theme
 * was the current one, the default skin comes back; the list is then reloaded.
 */
package com.lorvitix.us.ui.mine.theme.my_theme

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.dao.LocalTheme
import com.lorvitix.us.dao.ThemeDatabase
import com.lorvitix.us.net.parser.ResponseListParser
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.log.XLog
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import skin.support.SkinCompatManager

class MyThemeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val queryLocalThemeListKey = "queryLocalThemeListKey"

    /**
     * @Description Description:
     *
     * Strategy:  查询本地主题
     */
    fun queryLocalTheme() {
        requestLifeScope {
            val themeDao = ThemeDatabase.getDatabase(this).themeDao()
            val localThemeList = themeDao.getLocalThemeList()
            // Builds a debug string of each id and introduction, joined with no separator, and
            // logs it at error level.
            var logText = ""
            localThemeList.forEach {
                logText += "${it.themeId} ${it.introduction}"
            }
            XLog.e(LOG_TAG(), logText)
            // postValue hands the list to observers of queryLocalThemeListKey on the main thread.
            getMutableLiveData<List<LocalTheme>>(queryLocalThemeListKey)?.postValue(localThemeList)
        }
    }

    /**
     * @Description Description: 请求网络主题，将接口返回的 id 对应的本地主题删除掉
     *
     * Strategy:
     *      1. 先获取本地的主体内容
     *      2. 转化为 themeId
     *      3. 请求网络，如果返回为空，不做处理；否则删除返回的 id 对应的本地主题
     */
    fun requestAndDeleteLocalTheme() {
        requestLifeScope {
            val themeDao = ThemeDatabase.getDatabase(this).themeDao()
            val localThemeList = themeDao.getLocalThemeList()
            val usedThemeIdList =
                localThemeList.map { it.themeId }.toTypedArray()

            // The server returns Long ids while local ids are strings, so matching compares
            // against it.toString(); a local id "12" matches a returned 12L.
            val expiredThemeIdList = RxHttp.postJson("api/theme/check").add("ids", usedThemeIdList)
                .await(object : ResponseListParser<Long>() {})
            // An empty reply ends the block early, which also skips the reload at the end.
            if (expiredThemeIdList.isEmpty()) return@requestLifeScope
            for (localTheme in localThemeList) {
                expiredThemeIdList.forEach {
                    if (localTheme.themeId == it.toString()) {
                        ThemeDatabase.getDatabase(this).themeDao().deleteLocalTheme(localTheme)
                        // An expired theme stays in use no longer: the default look comes back.
                        if (localTheme.themeId == SharedPreferencesUtil.getValue<String>("CURRENT_USER_THEME_ID", "1")) {
                            SkinCompatManager.getInstance().restoreDefaultTheme()
                            SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", "1")
                            LiveDataBus.postBus("modifyThemeKey", "1")
                        }
                    }
                }

            }
            // The list may have been read before these deletions, so it is shown again.
            queryLocalTheme()
        }
    }
}
