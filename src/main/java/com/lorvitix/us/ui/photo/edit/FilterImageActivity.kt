/*
 * Applies one of several lookup-table colour filters to a photo on a GPU-backed view and saves the
 * filtered result as a JPEG. The photo arrives either as a Uri, shown at once, or as another value
 * that the view model decodes into a bitmap delivered through live data. Row positions in the
 * filter list match entries in the filter_name array, filterList and lookFilters, so a tap swaps
 * the view's filter and moves the highlight. Confirming captures the view on an IO coroutine,
 * saves it and posts the path under the stickerImagePath key.
 */
package com.lorvitix.us.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.utils.getAppEditImageSavePath
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getStringArray
import com.lorvitix.us.utils.extension.putExtras
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import kotlinx.android.synthetic.main.activity_filter_image.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FilterImageActivity :
        BaseActivity<FilterImageViewModel>(R.layout.activity_filter_image, FilterImageViewModel::class.java) {

    /**
     * Set only in the non-Uri case, once the view model emits; while it is null, confirm does
     * nothing for such images.
     */
    var imageBitmap: Bitmap? = null

    /**
     * Read from the intent once; its runtime type decides the branch taken both in initView and on
     * confirm.
     */
    val imagePath by lazy { intent.get<Any>("targetImage") }

    /**
     * Index 0 is the filter applied when an image first appears; the order must match the
     * filter_name array because one tap position indexes both.
     */
    val filterList: MutableList<Int> by lazy {
        ArrayList<Int>().apply {
            add(R.mipmap.lookup)
            add(R.mipmap.sa_filter_1)
            add(R.mipmap.sa_filter_2)
            add(R.mipmap.sa_filter_3)
            add(R.mipmap.sa_filter_4)
            add(R.mipmap.sa_filter_5)
        }
    }

    /**
     * Built on first read, which happens only in the Uri branch, so the cast to Uri holds there.
     */
    val adapterUri by lazy {
        val uri = imagePath as Uri
        val adapter = FilterImageAdapter(uri, null, filterList)
        adapter.setNewData(getStringArray(R.array.filter_name).toMutableList())
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                targetGpuImageView.setFilter(lookFilters[position])
                // Old row is refreshed before chooseIndex changes so both rows redraw with the
                // "choose" payload; e.g. tapping row 3 while row 0 is chosen redraws rows 0 and 3,
                // then chooseIndex becomes 3.
                adapter.notifyItemChanged(adapter.chooseIndex, "choose")
                adapter.notifyItemChanged(position, "choose")
                adapter.chooseIndex = position
            }
        })
        adapter
    }

    /**
     * One lookup filter per filterList entry, in the same order, each decoding its table bitmap
     * from resources once on first use.
     */
    val lookFilters by lazy {
        val lookupList = ArrayList<GPUImageLookupFilter>()
        filterList.forEach {
            lookupList.add(GPUImageLookupFilter().apply {
                bitmap = BitmapFactory.decodeResource(resources, it)
            })
        }
        lookupList
    }


    override fun initView() {
        // A Uri is shown directly; anything else is a path decoded by the view model first
        when (imagePath) {
            is Uri -> {
                filterRv.adapter = adapterUri
                targetGpuImageView.setImage(imagePath as Uri)
                targetGpuImageView.filter = lookFilters[0]
                targetGpuImageView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                targetGpuImageView.gpuImage.setBackgroundColor(1f, 1f, 1f)
            }

            else -> {
                haveLoadingViewModel?.filterImage(imagePath as String)
            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            // Each emission resets the view to the default filter and installs a fresh
            // bitmap-backed adapter with the same tap behaviour.
            getMutableLiveData<Bitmap>(filterImageBitmap).observe(this@FilterImageActivity, Observer {
                imageBitmap = it
                targetGpuImageView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
                targetGpuImageView.gpuImage.setBackgroundColor(1f, 1f, 1f)
                targetGpuImageView.setImage(it)
                targetGpuImageView.filter = lookFilters[0]
                filterRv.adapter = FilterImageAdapter(null, it, filterList).apply {
                    setNewData(getStringArray(R.array.filter_name).toMutableList())
                    setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            targetGpuImageView.setFilter(lookFilters[position])
                            notifyItemChanged(chooseIndex, "choose")
                            notifyItemChanged(position, "choose")
                            chooseIndex = position
                        }
                    })
                }
            })
        }
        // A string posted under this key becomes the OK result under filterImagePath, and the
        // activity closes.
        LiveEventBus.get("stickerImagePath", String::class.java).observe(this, Observer<String> {
            setResult(Activity.RESULT_OK, Intent().putExtras("filterImagePath" to it))
            finish()
        })
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always shows the title bar, whatever value is passed in.
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(R.mipmap.confirm_edit) {
            // A URL photo can be saved only once it has been decoded
            if ((imagePath is Uri || imageBitmap != null) && haveLoadingViewModel != null) {
                // Decoding, capture and JPEG compression run off the main thread.
                viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                    val targetBitmap = when (imagePath) {
                        is Uri -> ImageUtils.getBitmap(UriUtils.uri2File(imagePath as Uri))
                        else -> imageBitmap!!
                    }
                    // Captures at the source image's size rather than the view's, so a 4000x3000
                    // photo yields a 4000x3000 JPEG.
                    val bitmap = targetGpuImageView.capture(targetBitmap.width, targetBitmap.height)
                    val path = getAppEditImageSavePath()
                    ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)
                    // The file is written by now, so the loading tip is dismissed before the path
                    // is announced.
                    hideLoadingTipDialog()
                    LiveDataBus.postBus("stickerImagePath", path)
                }
            }
        }
    }
}
