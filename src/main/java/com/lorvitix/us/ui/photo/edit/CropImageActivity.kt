/*
 * Lets the user rotate and crop one image passed in the "targetImg" extra, then saves the crop and
 * returns its path. A pre-draw listener fits the crop view's limits to where the image is actually
 * shown. The rotation buttons re-arm that listener through isImageRotateDraw. The title-bar
 * confirm button scales the crop view's bounds to bitmap pixels, clips the drawable's bitmap,
 * writes it as JPEG and finishes with RESULT_OK.
 */
package com.lorvitix.us.ui.photo.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.drawable.toBitmap
import com.blankj.utilcode.util.ImageUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.custom_view.imageview.CropImageView
import com.lorvitix.us.utils.getAppEditImageSavePath
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getImgDisplaySize
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.rotateImageView
import kotlin.math.abs

class CropImageActivity : BaseActivity<BaseViewModel>(R.layout.activity_crop_image_layout) {

    /**
     * Rotation applied so far, in degrees, kept to 0, 90, 180 or 270 by the modulo in the rotate
     * handler.
     */
    var currentRotateAngel = 0F

    /**
     * Set when the crop bounds must be recomputed, and starts true so that the first laid-out draw
     * sets them.
     */
    var isImageRotateDraw = true

    /**
     * Either a Uri or a String path, and initView picks the loader by its type.
     */
    private val targetImgPath: Any? by lazy { intent.get("targetImg") }

    override fun initView() {
        findViewById<ImageView>(R.id.targetImage).viewTreeObserver.addOnPreDrawListener {

            // Limit the crop area to the displayed image bounds once it has been laid out
            if (isImageRotateDraw) {
                findViewById<ImageView>(R.id.targetImage).getImgDisplaySize().let { size ->
                    if (size.width != 0 && size.height != 0) {
                        // Centres the displayed image inside the view, e.g. left 40, width 1000,
                        // image shown 900 wide gives bounds 90 to 990.
                        val image = findViewById<ImageView>(R.id.targetImage)
                        val left = image.left + (image.width - size.width) / 2f
                        val top = image.top + (image.height - size.height) / 2f
                        findViewById<CropImageView>(R.id.cropView).setMaxSize(
                            RectF(left, top, left + size.width, top + size.height)
                        )

                        // Cleared only after a non-zero size is seen, so while the image is still
                        // unloaded each draw tries again.
                        isImageRotateDraw = false
                    }
                }
            }
            // Returning true lets every draw go ahead.
            true
        }

        if (targetImgPath is Uri) {
            findViewById<ImageView>(R.id.targetImage).loadImage(
                uri = targetImgPath as Uri
            )
        } else {
            findViewById<ImageView>(R.id.targetImage).loadImage(
                path = targetImgPath as String
            )
        }

        findViewById<AppCompatButton>(R.id.rotateAction).onClick {
            findViewById<ImageView>(R.id.targetImage).rotateImageView()
            // For example, 270 plus 90 gives 360, which the modulo folds back to 0.
            currentRotateAngel += 90
            currentRotateAngel %= 360F

            isImageRotateDraw = true
        }

        findViewById<AppCompatButton>(R.id.recoveryAction).onClick {
            // Subtracting 360 leaves minus the turn still needed to come back upright, so 90
            // becomes -270 and the view turns 270 more.
            currentRotateAngel -= 360F
            findViewById<ImageView>(R.id.targetImage).rotateImageView(abs(currentRotateAngel))
            currentRotateAngel = 0F

            isImageRotateDraw = true
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The title bar is shown whatever isVisible says.
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(
            R.mipmap.confirm_edit
        ) {
            // cropSize holds fractions of the image, which are scaled below to bitmap pixels, so
            // top 0.2 on an 800-pixel-high bitmap gives 160.
            val cropSize = findViewById<CropImageView>(R.id.cropView).cropSize

            val bitmap = findViewById<ImageView>(R.id.targetImage).drawable.toBitmap()

            val targetBitmap = ImageUtils.clip(
                findViewById<ImageView>(R.id.targetImage).drawable.toBitmap(),
                (bitmap.width * cropSize.left).toInt(),
                (bitmap.height * cropSize.top).toInt(),
                (bitmap.width * cropSize.right).toInt(),
                (bitmap.height * cropSize.bottom).toInt()
            )

            val saveImgPath = getAppEditImageSavePath()
            ImageUtils.save(
                targetBitmap, saveImgPath, Bitmap.CompressFormat.JPEG
            )

            // Callers read the saved JPEG path from the "cropImagePath" extra.
            setResult(
                RESULT_OK, Intent().putExtras(
                    "cropImagePath" to saveImgPath
                )
            )

            finish()

        }

    }
}
