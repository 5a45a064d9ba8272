package com.lorvitix.us.ui.mine.theme.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.dao.LocalTheme
import com.lorvitix.us.dao.ThemeDatabase
import com.lorvitix.us.model.theme.ThemeDetailBean
import com.lorvitix.us.net.parser.ResponseParser
import com.lorvitix.us.utils.getAppThemeExternalDownloadPath
import rxhttp.await
import rxhttp.awaitDownload
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp
import java.io.File

/**
 * 主题详情
 * */
class ThemeDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * getLocalHaveThemeByIdKey is posted both here and after a finished download. A progress of -1
     * on getDownloadThemeProgressKey means the download failed.
     */
    val requestThemeDetailKey = "requestThemeDetailKey"
    val getLocalHaveThemeByIdKey = "getLocalHaveThemeByIdKey"
    val getDownloadThemeProgressKey = "getDownloadThemeProgressKey"

    /**
     * 请求主题详情
     * */
    fun requestThemeDetail(id: String) {
        // The local lookup runs only after the detail request returns, so the "already have it"
        // flag is never posted without the detail.
        requestLifeScope(
            block = {
                val result = RxHttp.get("api/theme/get/%1\$s", id)
                    .await(object : ResponseParser<ThemeDetailBean>() {})
                getMutableLiveData<ThemeDetailBean>(requestThemeDetailKey).postValue(result)
                val isLocalThemeHave =
                    ThemeDatabase.getDatabase(this).themeDao().getLocalThemeForId(id) != null
                getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).postValue(isLocalThemeHave)

            }
        )
    }

    /**
     * The database row is written only after the download returns, so a theme counts as local only
     * once its file is fully saved. Its first field is 0, so Room generates a new key.
     */
    fun downThemeFile(theme: ThemeDetailBean) {
        requestLifeScope(
            block = {
                RxHttp.get(theme.androidFile)
                    .awaitDownload(
                        getAppThemeExternalDownloadPath(theme.id),
                        this
                    ) { getMutableLiveData<Progress>(getDownloadThemeProgressKey).postValue(it) }
                ThemeDatabase.getDatabase(this).themeDao()
                    .insertLocalTheme(
                        LocalTheme(
                            0,
                            theme.id, theme.coverImg, theme.introduction, theme.name
                        )
                    )
                getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).postValue(true)
            },
            error = {
                // A failed download leaves a partial file behind; remove it and report failure as progress -1
                File(getAppThemeExternalDownloadPath(theme.id)).delete()
                getMutableLiveData<Progress>(getDownloadThemeProgressKey).postValue(Progress(-1, 0, 0))
            }
        )
    }
}
