/*
 * Lets the user lay up to three bitmap stickers over an image passed in the intent, then flattens
 * them into that image and returns the saved file's path. initView loads the image and fills the
 * sticker grid. Each tap in StickerListAdapter adds a Sticker to the StickerLayout, while the
 * StickerManager singleton holds the list of placed stickers. On confirm, each sticker's matrix is
 * scaled from shown size to bitmap size, the sticker is redrawn through it and stamped onto the
 * bitmap at its mid point, then the list is cleared, a JPEG is saved and RESULT_OK returned.
 */
package com.lorvitix.us.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.custom_view.stick_view.Sticker
import com.lorvitix.us.custom_view.stick_view.StickerLayout
import com.lorvitix.us.custom_view.stick_view.StickerManager
import com.lorvitix.us.utils.getAppEditImageSavePath
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getImgDisplaySize
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast

class StickerActivity : BaseActivity<BaseViewModel>(R.layout.activity_sticker) {

    /**
     * The caller puts either a Uri or a path String under "targetImg"; initView branches on which,
     * and any other type fails the String cast.
     */
    val imagePath by lazy { intent.get<Any>("targetImg") }

    /**
     * Drawable ids in grid order; the click handler indexes this same list by adapter position, so
     * the two must stay in step.
     */
    val stickerImageList: MutableList<Int> by lazy {
        mutableListOf(
            R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_4,
            R.mipmap.sticker_5, R.mipmap.sticker_6, R.mipmap.sticker_7, R.mipmap.sticker_8,
            R.mipmap.sticker_9, R.mipmap.app_sticker_10, R.mipmap.app_sticker_11,
            R.mipmap.app_sticker_12, R.mipmap.app_sticker_13, R.mipmap.app_sticker_14,
            R.mipmap.app_sticker_15, R.mipmap.app_sticker_16, R.mipmap.app_sticker_17,
            R.mipmap.app_sticker_18, R.mipmap.app_sticker_19, R.mipmap.app_sticker_20,
            R.mipmap.app_sticker_21, R.mipmap.app_sticker_22, R.mipmap.app_sticker_23,
            R.mipmap.app_sticker_24, R.mipmap.app_sticker_25, R.mipmap.app_sticker_26,
            R.mipmap.app_sticker_27, R.mipmap.app_sticker_28, R.mipmap.app_sticker_29,
            R.mipmap.app_sticker_30, R.mipmap.app_sticker_31, R.mipmap.app_sticker_32,
            R.mipmap.app_sticker_33, R.mipmap.app_sticker_34, R.mipmap.app_sticker_35,
            R.mipmap.app_sticker_36, R.mipmap.app_sticker_37, R.mipmap.app_sticker_38,
            R.mipmap.app_sticker_39, R.mipmap.app_sticker_40, R.mipmap.app_sticker_41,
            R.mipmap.app_sticker_42, R.mipmap.app_sticker_43, R.mipmap.app_sticker_44,
            R.mipmap.app_sticker_45, R.mipmap.app_sticker_46, R.mipmap.app_sticker_47,
            R.mipmap.app_sticker_48, R.mipmap.app_sticker_49, R.mipmap.app_sticker_50,
            R.mipmap.app_sticker_51, R.mipmap.app_sticker_52, R.mipmap.app_sticker_53,
            R.mipmap.app_sticker_54, R.mipmap.app_sticker_55, R.mipmap.app_sticker_56,
            R.mipmap.app_sticker_57, R.mipmap.app_sticker_58, R.mipmap.app_sticker_59,
            R.mipmap.app_sticker_60, R.mipmap.app_sticker_61, R.mipmap.app_sticker_62,
            R.mipmap.app_sticker_63, R.mipmap.app_sticker_64, R.mipmap.app_sticker_65,
            R.mipmap.app_sticker_66, R.mipmap.app_sticker_67, R.mipmap.app_sticker_68,
            R.mipmap.app_sticker_69
        )
    }

    val adapter: StickerListAdapter by lazy {
        StickerListAdapter().apply {
            setNewData(stickerImageList)
            setOnItemClickListener { _, _, position ->
                if (StickerManager.instance.stickerList.size < 3) {
                    // Decodes the tapped resource into a new bitmap on every tap; nothing stops
                    // the same sticker being added more than once.
                    val bitmap = ImageUtils.getBitmap(stickerImageList[position])
                    findViewById<StickerLayout>(R.id.stickerLayout).run {
                        addSticker(Sticker(bitmap))
                    }
                } else {
                    getString(R.string.toast_most_add_three_sticker).showToast()
                }
            }
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(R.mipmap.confirm_edit) {
            // There is nothing to stamp onto until the image has loaded, so the tap is ignored.
            if (findViewById<ImageView>(R.id.targetImage).drawable == null) {
                return@setTopBarRightImageButtonShow
            }
            // Bitmap at the drawable's own size. addImageWatermark returns a new bitmap on each
            // pass, so the var is reassigned once per sticker.
            var bitmap = findViewById<ImageView>(R.id.targetImage).drawable.toBitmap()
            findViewById<ImageView>(R.id.targetImage).getImgDisplaySize().run {
                // Offset between the view's position and the area where the image is actually drawn
                val offsetX = (findViewById<ImageView>(R.id.targetImage).left + findViewById<ImageView>(R.id.targetImage).width - width) / 2
                val offsetY = (findViewById<ImageView>(R.id.targetImage).top + findViewById<ImageView>(R.id.targetImage).height - height) / 2
                StickerManager.instance.stickerList.forEach {
                    // Shown size to bitmap size, so the sticker lands where it was seen
                    val scale = bitmap.width.toFloat() / width
                    // Copying keeps the on-screen matrix untouched, and one transform now holds
                    // rotation, zoom and the size ratio. For example, a 1080 px bitmap shown 540
                    // px wide gives scale 2.
                    val matrix = Matrix(it.matrix).apply { postScale(scale, scale) }
                    // Filtered redraw through that matrix; the result is sized to the transformed
                    // bounds, which is why placement halves its width and height.
                    val transformedBitmap = Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.width, it.bitmap.height, matrix, true)
                    // Stickers are placed by their mid point: the image offset is subtracted from
                    // it, the result scaled to the bitmap, then half the box subtracted. For
                    // example, mid x 300, offset 0, scale 1 and a 100 px box give 250. Alpha 255
                    // draws them fully opaque.
                    bitmap = ImageUtils.addImageWatermark(
                        bitmap, transformedBitmap, ((it.mMidPointF.x - offsetX) * scale - transformedBitmap.width / 2).toInt(),
                        ((it.mMidPointF.y - offsetY) * scale - transformedBitmap.height / 2).toInt(), 255
                    )
                }
                // Clears the shared list before leaving, so the next session starts empty and the
                // three-sticker limit is free again.
                StickerManager.instance.removeAllSticker()
                val savePath = getAppEditImageSavePath()
                // Saved as JPEG to the path from getAppEditImageSavePath; the caller reads it back
                // from the "stickerImagePath" extra.
                ImageUtils.save(bitmap, savePath, Bitmap.CompressFormat.JPEG)
                setResult(Activity.RESULT_OK, Intent().putExtras("stickerImagePath" to savePath))
                finish()
            }
        }
    }

    override fun initView() {
        if (imagePath is Uri) {
            findViewById<ImageView>(R.id.targetImage).loadImage(uri = imagePath as Uri)
        } else {
            findViewById<ImageView>(R.id.targetImage).loadImage(path = imagePath as String)
        }
        findViewById<RecyclerView>(R.id.stickerRv).adapter = adapter
        // Posted so it runs after layout, when the StickerLayout has its size. The centre, with y
        // shifted by the view's own top, is stored in StickerManager.initPointFLocation.
        findViewById<StickerLayout>(R.id.stickerLayout).post {
            val x = findViewById<StickerLayout>(R.id.stickerLayout).width / 2f
            val y = findViewById<StickerLayout>(R.id.stickerLayout).height / 2 + findViewById<StickerLayout>(R.id.stickerLayout).y
            StickerManager.initPointFLocation = PointF(x, y)
        }
        // Shows the option bar when the layout reports true; INVISIBLE rather than GONE keeps the
        // bar's space in the layout.
        findViewById<StickerLayout>(R.id.stickerLayout).actionBlock = {
            findViewById<ConstraintLayout>(R.id.editOptionLayout).visibility =
                if (it) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs when the user leaves without confirming, so stickers don't stay on the layout.
        findViewById<StickerLayout>(R.id.stickerLayout).removeAllSticker()
    }

    private fun animatorConstrain(isShow: Boolean) {
        ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.sticker_layout))
            clear(R.id.editOptionLayout)
            constrainWidth(R.id.editOptionLayout, 0)
            constrainHeight(R.id.editOptionLayout, ConstraintSet.WRAP_CONTENT)
            connect(R.id.editOptionLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.editOptionLayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(R.id.editOptionLayout, if (isShow) ConstraintSet.BOTTOM else ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(findViewById<ConstraintLayout>(R.id.sticker_layout))
        }
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.sticker_layout))
    }
}
