/*
 * Shows a swipeable pager of image URLs passed in the intent, opening at a given position, with a
 * title-bar Save button that asks the view model to download the page currently shown.
 */
package com.lorvitix.us.ui.photo.generate_cart

import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.loadImage

class PreviewImageActivity :
    BaseActivity<PreviewImageViewModel>(R.layout.activity_preview_image, PreviewImageViewModel::class.java) {

    /**
     * A missing extra yields an empty list, so the pager stays empty and Save does nothing.
     */
    private val imageUrlList by lazy {
        intent.get<List<String>>("imageUrlList") ?: ArrayList()
    }
    private val index by lazy { intent.get<Int>("index") ?: 0 }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever isVisible is, so the title bar is always shown.
        super.initTitleBarLayout(true)
        setTopBarRightTextButtonShow(
            getString(R.string.sa_save),
            getColorForId(R.color.color_FF8EA2)
        ) {
            // getOrNull skips the save when the current position has no matching URL, such as with
            // an empty list.
            imageUrlList.getOrNull(findViewById<ViewPager2>(R.id.previewVp2).currentItem)?.let { viewModel?.downImageAndSaveSd(it) }
        }
    }

    override fun initView() {
        // Keeps every page alive; coerceAtLeast(1) matters because ViewPager2 rejects a limit of
        // 0, e.g. an empty list still sets 1.
        findViewById<ViewPager2>(R.id.previewVp2).offscreenPageLimit = imageUrlList.size.coerceAtLeast(1)
        findViewById<ViewPager2>(R.id.previewVp2).adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.preview_image_item_layout) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    holder.getView<ImageView>(R.id.gestureView)
                        .loadImage(path = item)
                }
            }.apply { setNewData(imageUrlList.toMutableList()) }
        // Called after the adapter is set; ViewPager2 clamps an out-of-range index to the last
        // page.
        findViewById<ViewPager2>(R.id.previewVp2).setCurrentItem(index)
    }
}
