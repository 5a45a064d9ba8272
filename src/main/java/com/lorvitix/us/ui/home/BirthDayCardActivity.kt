/*
 * Shows a birthday card for the current user and lets them save a rendered copy of it to the photo
 * album. A theme index from 0 to 3 picks both the greeting text and the toy image. The index comes
 * from the intent, or is drawn at random when the intent holds -1 and then stored in shared
 * preferences together with the current year. Each visible element is copied into a separate
 * screenshot layout, and the save action draws that layout to a bitmap and writes it out as a PNG.
 */
package com.lorvitix.us.ui.home

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.utils.device_utils.addBitmapToAlbum
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getDrawableForId
import com.lorvitix.us.utils.extension.getRandomString
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.extension.topMargin
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.coroutines.delay

class BirthDayCardActivity : BaseActivity<BaseViewModel>(R.layout.activity_birth_day_card) {

    private val qrcodeContent by lazy { intent.get<String>("qrcodeContent") }
    /**
     * A value of -1 means no theme has been chosen yet. Any other value is reused as it is.
     */
    private val lastRandomIndex by lazy { intent.get<Int>("lastRandomIndex") }

    override fun initView() {
        findViewById<ImageView>(R.id.closeAction).apply {
            // Adds the status bar height to the existing top margin so the close button sits below
            // the status bar.
            topMargin += getStatusBarHeight()
        }
        findViewById<TextView>(R.id.nickName).apply {
            text = UserInfo.userInfo?.nickName
        }
        findViewById<QMUIRadiusImageView>(R.id.iconImg).loadImage(
            path = UserInfo.userInfo?.headImgUrl,
            placeholder = R.mipmap.default_avatar
        )
        // The QR code content from the intent is passed straight to loadImage as the image path.
        findViewById<ImageView>(R.id.ScreenshotQrcodeCornerBg).loadImage(path = qrcodeContent)

        findViewById<ImageView>(R.id.closeAction).onClick { finish() }
        findViewById<QMUIRoundButton>(R.id.savePicture).onClick {
            showDefaultDialog(
                getString(R.string.generate_card_saved),
                confirmBlock = {
                    rxLifeScope.launch {
                        // The screenshot layout is made visible before it is drawn, so that
                        // drawToBitmap captures it.
                        val screenshotView = findViewById<ConstraintLayout>(R.id.ScreenshotView)
                        screenshotView.isVisible = true
                        val bitmap =
                            findViewById<ConstraintLayout>(R.id.ScreenshotView).drawToBitmap()
                        // After capture, the overlay layer shows the frozen bitmap and the live
                        // screenshot layout is hidden again.
                        findViewById<FrameLayout>(R.id.ScreenshotLayerView).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.ScreenshotView).visibility = View.GONE
                        findViewById<ImageView>(R.id.ScreenshotImage).setImageBitmap(bitmap)
                        // Saves the bitmap as a PNG under a random 10-character name.
                        addBitmapToAlbum(this@BirthDayCardActivity,
                            bitmap,
                            getRandomString(10),
                            "image/png",
                            Bitmap.CompressFormat.PNG)
                        showToast(getString(R.string.card_save_success))
                        // The overlay stays on screen for 1500 ms after the toast and is then
                        // hidden.
                        delay(1500)
                        findViewById<FrameLayout>(R.id.ScreenshotLayerView).visibility = View.GONE
                    }
                }
            )
        }
        //随机 4个主题
        val randomIndex: Int?
        if (lastRandomIndex == -1) {
            // The range is inclusive, so one of four themes is chosen.
            randomIndex = (0..3).random()
            // The year is formatted as "yyyy" and parsed to an Int before it is stored next to the
            // chosen index.
            SharedPreferencesUtil.putValue("BIRTH_DAY_RANDOM_INDEX", randomIndex)
            SharedPreferencesUtil.putValue(
                "BIRTH_DAY_RANDOM_INDEX_YEAR",
                TimeUtils.millis2String(TimeUtils.getNowMills(), "yyyy").toInt()
            )
        } else {
            randomIndex = lastRandomIndex
        }

        findViewById<TextView>(R.id.greetingsLabel).apply {
            // Any index outside 0..3 falls back to the first greeting. For example, an index of 7
            // shows greeting_label_one.
            text = when (randomIndex) {
                0 -> getString(R.string.greeting_label_one)
                1 -> getString(R.string.greeting_label_two)
                2 -> getString(R.string.greeting_label_three)
                3 -> getString(R.string.greeting_label_four)
                else -> {
                    getString(R.string.greeting_label_one)
                }
            }
        }
        findViewById<TextView>(R.id.ScreenshotGreetingsLabel).apply {
            // Copies the greeting that was just set, so the screenshot shows the same text as the
            // card.
            text = this@BirthDayCardActivity.findViewById<TextView>(R.id.greetingsLabel).text
        }
        // The same index picks the toy image, with the same fallback to the brown toy for unknown
        // values.
        val randomImageSrc = when (randomIndex) {
            0 -> {
                R.mipmap.brown_toy
            }
            1 -> {
                R.mipmap.pink_toy
            }
            2 -> {
                R.mipmap.purple_toy
            }
            3 -> {
                R.mipmap.white_toy
            }
            else -> {
                R.mipmap.brown_toy
            }
        }
        findViewById<ImageView>(R.id.randomImage).setImageDrawable(getDrawableForId(randomImageSrc))
        findViewById<ImageView>(R.id.ScreenshotRandomImage).setImageDrawable(getDrawableForId(
            randomImageSrc))
        // The screenshot nickname and avatar repeat the visible ones so that the saved image
        // matches the screen.
        findViewById<TextView>(R.id.ScreenshotNickName).apply {
            text = UserInfo.userInfo?.nickName
        }
        findViewById<QMUIRadiusImageView>(R.id.ScreenshotIconImg).loadImage(
            path = UserInfo.userInfo?.headImgUrl,
            placeholder = R.mipmap.default_avatar
        )
    }

    /**
     * Returns false from the base activity's drag-back hook for this screen.
     */
    override fun canDragBack(): Boolean {
        return false
    }
}
