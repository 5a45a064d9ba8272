/*
 * Shows one theme's details and a single button that downloads the theme, applies it, or marks it
 * as in use. The details are preview images in a horizontally snapping list, plus the title,
 * introduction and package size. initView requests the details by themeId and wires the button.
 * initObservable sends the view model's LiveData results into the themeDetailData and
 * localHaveTheme setters, which refresh the views, and into the download progress indicator. The
 * theme in use is stored in shared preferences under one key and compared with themeId to choose
 * the button's state. Applying a theme posts its id on LiveDataBus under "modifyThemeKey".
 */
package com.lorvitix.us.ui.mine.theme.detail

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.theme.ThemeDetailBean
import com.lorvitix.us.skin.CustomSkinSDCardLoader
import com.lorvitix.us.ui.mine.inventory.LinearDecoration
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.screenWidth
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.getTopMargin
import com.lorvitix.us.utils.extension.setTopMargin
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import rxhttp.wrapper.entity.Progress
import skin.support.SkinCompatManager
import skin.support.content.res.SkinCompatResources

class ThemeDetailActivity : BaseActivity<ThemeDetailViewModel>(R.layout.activity_theme_detail, ThemeDetailViewModel::class.java) {

    /**
     * Falls back to an empty string when the intent carries no "themeId" extra; being lazy, it is
     * read only after the activity has its intent.
     */
    val themeId: String by lazy {
        intent.get("themeId") ?: ""
    }

    private val adapter: ThemeDetailListAdapter by lazy {  ThemeDetailListAdapter() }
    private val snapHelper: PagerSnapHelper by lazy {  PagerSnapHelper() }

    /**
     * The setter pushes the preview list, name, introduction and size text into the views before
     * storing the value, so every assignment from the observer redraws the details.
     */
    var themeDetailData: ThemeDetailBean? = null
        private set(value) {
            adapter.setNewData(value?.demoImgJson)
            findViewById<TextView>(R.id.themeTitle).text = value?.name
            findViewById<TextView>(R.id.themeIntroduction).text = value?.introduction
            findViewById<TextView>(R.id.themePackageSize).text = getStringTemplate(R.string.theme_size_theme_template ,value?.androidFileSize.toString())
            field = value
        }

    /**
     * The setter checks the stored current theme first: if it equals themeId, the button shows the
     * in-use text, takes the color_80779B skin color and is disabled whatever the value is.
     * Otherwise true switches the label to the use text, and false leaves the label unchanged.
     */
    var localHaveTheme = false
        private set(value) {
            if(getCurrentUseThemeId() == themeId) {
                findViewById<TextView>(R.id.downloadBtnText).text = getString(R.string.theme_be_using_btn_text)
                findViewById<QMUIFrameLayout>(R.id.downloadBtn).setBackgroundColor(SkinCompatResources.getColor(this , R.color.color_80779B))
                (findViewById<QMUIFrameLayout>(R.id.downloadBtn)).isEnabled = false
            }else if(value) {
                findViewById<TextView>(R.id.downloadBtnText).text = getString(R.string.theme_use_btn_text)
            }
            field = value
        }

    /**
     * Yields "1" both when nothing is stored and when the stored value is null, so theme "1"
     * counts as in use until another is saved.
     */
    private fun getCurrentUseThemeId() = SharedPreferencesUtil.getValue<String?>("CURRENT_USER_THEME_ID", "1") ?: "1"

    private fun setCurrentUseThemeId(value: String) {
        SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID",value)
    }

    /**
     * Ignores the passed flag and always calls the base with true before restyling the title, back
     * arrow and top bar.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_theme_detail)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FFFFFF))
        activityTabBar.findViewById<ImageView>(R.id.goBackImg).setImageDrawable(SkinCompatResources.getDrawable(this ,R.mipmap.white_left_arrow))
        setTopBarTransparent(0f)
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<ThemeDetailBean>(requestThemeDetailKey).observe(this@ThemeDetailActivity, Observer<ThemeDetailBean> {
                themeDetailData = it
            })
            getMutableLiveData<Progress>(getDownloadThemeProgressKey).observe(this@ThemeDetailActivity, Observer<Progress> {
                // A progress of -1 resets the label to the literal download text and zeroes and
                // hides the indicator. Any other value is shown, and once the download finishes
                // the label becomes the use text.
                if(it.progress == -1){
                    findViewById<TextView>(R.id.downloadBtnText).text = "下载"
                    findViewById<QMUIProgressBar>(R.id.downLoadProgress).setProgress(0)
                    findViewById<QMUIProgressBar>(R.id.downLoadProgress).visibility = View.GONE
                }else{
                    findViewById<QMUIProgressBar>(R.id.downLoadProgress).setProgress(it.progress)
                    if(it.isFinish){
                        findViewById<TextView>(R.id.downloadBtnText).text = getString(R.string.theme_use_btn_text)
                        findViewById<QMUIProgressBar>(R.id.downLoadProgress).visibility = View.GONE
                    }
                }
            })
            getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).observe(this@ThemeDetailActivity, Observer<Boolean> {
                localHaveTheme = it
            })
        }

    }

    override fun initView() {
        // The result arrives later through the requestThemeDetailKey observer, which fills the
        // views.
        haveLoadingViewModel?.requestThemeDetail(themeId)
        findViewById<RecyclerView>(R.id.themeRecyclerView).run {
            // Adds activityTabBar.setHeight to the list's existing top margin so it starts below
            // the title bar area.
            setTopMargin(getTopMargin() + activityTabBar.setHeight)
            this.adapter = this@ThemeDetailActivity.adapter
        }

        findViewById<FrameLayout>(R.id.themeRecyclerViewLayout).setBackgroundColor(SkinCompatResources.getColor(this ,R.color.theme_detail_bg_color))
        // The third argument is (screenWidth - dp_180) / 2; for example, a 1080px screen with
        // dp_180 at 540px gives 270.
        findViewById<RecyclerView>(R.id.themeRecyclerView).addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_30).toInt() ,RecyclerView.HORIZONTAL , ( screenWidth - getDimen(R.dimen.dp_180).toInt()) / 2))
        // Makes each fling settle on a single preview item.
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.themeRecyclerView))
        findViewById<QMUIProgressBar>(R.id.downLoadProgress).setType(QMUIProgressBar.TYPE_CIRCLE)
        findViewById<QMUIFrameLayout>(R.id.downloadBtn).onClick {
            // Clicks do nothing while this theme is the one in use.
            if(getCurrentUseThemeId() != themeId) {
                if(localHaveTheme){
                    // Theme "1" is restored through restoreDefaultTheme without loading a file.
                    // Setting localHaveTheme afterwards reruns its setter, which now sees the
                    // theme in use and disables the button.
                    if(themeId == "1") {
                        SkinCompatManager.getInstance().restoreDefaultTheme()
                        setCurrentUseThemeId(themeId)
                        localHaveTheme = true
                        LiveDataBus.postBus("modifyThemeKey", themeId)
                    }else {
                        // Other themes load through the SD card strategy; on success the button is
                        // updated the same way as the in-use branch of the localHaveTheme setter,
                        // then the id is saved and broadcast.
                        SkinCompatManager.getInstance().loadSkin(themeId, object : SkinCompatManager.SkinLoaderListener {
                            override fun onSuccess() {
                                findViewById<TextView>(R.id.downloadBtnText).text = getString(R.string.theme_be_using_btn_text)
                                findViewById<QMUIFrameLayout>(R.id.downloadBtn).setBackgroundColor(SkinCompatResources.getColor(this@ThemeDetailActivity , R.color.color_80779B))
                                (findViewById<QMUIFrameLayout>(R.id.downloadBtn)).isEnabled = false
                                setCurrentUseThemeId(themeId)
                                LiveDataBus.postBus("modifyThemeKey" ,themeId)
                                showToast("Switch successfully")
                            }

                            override fun onStart() {

                            }

                            override fun onFailed(errMsg: String?) {
                                showToast("Switch failed，$errMsg")
                            }
                        }, CustomSkinSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD)
                    }
                }else {
                    // When themeDetailData is still null, no download starts, though the indicator
                    // and the literal downloading label are already shown.
                    findViewById<QMUIProgressBar>(R.id.downLoadProgress).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.downloadBtnText).text = "下载中"
                    themeDetailData?.let {
                        viewModel?.downThemeFile(it)
                    }
                }
            }
        }
    }

}
