/*
 * Shows the photos passed in by the caller, lets the user pick one, and sends it to crop, filter
 * or sticker screens. Each list entry is either a Uri or a String path, and any entry that is not
 * a Uri is cast to String. currentImageIndex marks the entry that is previewed and the entry that
 * an editor's result replaces, with the edited file's Uri. setOptionImage keeps the thumbnail
 * border, the large preview and the title counter in step. The "next step" button returns the
 * list, including any replaced entries, as "editedPhotoList".
 */
package com.lorvitix.us.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.GhostFragment
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.sRequestCode
import java.io.File

class PhotoEditActivity : BaseActivity<BaseViewModel>(R.layout.activity_photo_edit, BaseViewModel::class.java),
    View.OnClickListener {
    /**
     * Set from the "index" extra in initView and changed by thumbnail clicks. Every editor
     * callback writes choosePhotoListUri at this position, so it has to stay inside both the list
     * and optionImageList.
     */
    private var currentImageIndex = 0
    /**
     * Read lazily from the launching intent, with an empty mutable list when the extra is missing.
     * It must be mutable because the edit callbacks overwrite entries in place.
     */
    private val choosePhotoListUri: MutableList<Any> by lazy {
        intent.get<MutableList<Any>>("choosePhotoListUri") ?: mutableListOf()
    }
    /**
     * There are five fixed thumbnail slots. initView indexes this array by list position, so every
     * list entry needs a slot.
     */
    private val optionImageList by lazy {
         arrayOf(
            findViewById<QMUIRadiusImageView>(R.id.optionImage1),
            findViewById<QMUIRadiusImageView>(R.id.optionImage2),
            findViewById<QMUIRadiusImageView>(R.id.optionImage3),
            findViewById<QMUIRadiusImageView>(R.id.optionImage4),
            findViewById<QMUIRadiusImageView>(R.id.optionImage5)
        )
    }

    /**
     * The isVisible argument is ignored and the bar is always shown. The right button ends the
     * screen with RESULT_OK and whatever the list holds at that moment.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        setTopBarRightTextButtonShow(
            getString(R.string.splash_next_step),
            getColorForId(R.color.sa_photo_edit_top_bar_title_color)
        ) {
            setResult(Activity.RESULT_OK, Intent().putExtras("editedPhotoList" to choosePhotoListUri))
            finish()
        }
    }

    override fun initView() {
        // The index defaults to 0. Selecting that slot gives it the border, loads the preview and
        // sets the title. For example, index 2 of a four-photo list fills the template with "3"
        // and "4".
        currentImageIndex = intent.get<Int>("index") ?: 0
        /*初始化当前选中的图片*/
        val firstLayout = optionImageList[currentImageIndex]
        setOptionImage(firstLayout.id)
        // With only one photo, the thumbnail strip and the arrow that toggles it are hidden.
        if (choosePhotoListUri.size == 1) {
            findViewById<ConstraintLayout>(R.id.photoLayout).visibility = View.GONE
            findViewById<ImageView>(R.id.photoEditUpperArrow).visibility = View.GONE
        }
        if (choosePhotoListUri[currentImageIndex] is Uri) {
            findViewById<ImageView>(R.id.targetImage).loadImage(uri = choosePhotoListUri[currentImageIndex] as Uri)
        } else {
            findViewById<ImageView>(R.id.targetImage).loadImage(path = choosePhotoListUri[currentImageIndex] as String)
        }
        // Only slots that have a matching entry become visible. Each click handler captures its
        // own index, so currentImageIndex follows the thumbnail the user tapped.
        choosePhotoListUri.forEachIndexed { index, any ->
            optionImageList[index].visibility = View.VISIBLE
            if (any is Uri) {
                optionImageList[index].loadImage(uri = any)
            } else {
                optionImageList[index].loadImage(path = any as String)
            }
            optionImageList[index].onClick {
                setOptionImage(it.id)
                currentImageIndex = index
            }
        }

        /*展开或收起编辑框上面的图片*/
        findViewById<ImageView>(R.id.photoEditUpperArrow).onClick {
            // The arrow's selected flag is the expanded state. Selected passes isUp = true to
            // resetConstrains.
            it.isSelected = !it.isSelected
            resetConstrains(it.isSelected)
        }
        /*给下面编辑框的点击事件*/
        findViewById<ConstraintLayout>(R.id.stickerAction).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cropAction).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.filterAction).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.editOptionLayout).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cropAction -> {
                /*裁剪*/
                launcherActivity<CropImageActivity>("targetImg" to choosePhotoListUri[currentImageIndex]) {
                    // The callback gets the result Intent. The entry is replaced only when a crop
                    // path comes back, and the thumbnail and preview then reload from the new
                    // file. Later crops, filters or stickers therefore start from the edited
                    // image.
                    if (it.get<String>("cropImagePath") != null) {
                        val file = Uri.fromFile(File(it.get<String>("cropImagePath")!!))
                        choosePhotoListUri[currentImageIndex] = file
                        optionImageList[currentImageIndex].loadImage(uri = file)
                        findViewById<ImageView>(R.id.targetImage).loadImage(uri = file)
                    }
                }
            }
            R.id.filterAction -> {
                /*滤镜*/
                launcherActivity<FilterImageActivity>("targetImage" to choosePhotoListUri[currentImageIndex]) {
                    if (it.get<String>("filterImagePath") != null) {
                        val file = Uri.fromFile(File(it.get<String>("filterImagePath")!!))
                        choosePhotoListUri[currentImageIndex] = file
                        optionImageList[currentImageIndex].loadImage(uri = file)
                        findViewById<ImageView>(R.id.targetImage).loadImage(uri = file)
                    }
                }
            }
            R.id.stickerAction -> {
                /*贴纸*/
                launcherActivity<StickerActivity>("targetImg" to choosePhotoListUri[currentImageIndex]) {
                    if (it.get<String>("stickerImagePath") != null) {
                        val file = Uri.fromFile(File(it.get<String>("stickerImagePath")!!))
                        choosePhotoListUri[currentImageIndex] = file
                        optionImageList[currentImageIndex].loadImage(uri = file)
                        findViewById<ImageView>(R.id.targetImage).loadImage(uri = file)
                    }
                }
            }
        }
    }

    /*通过临时添加的GhostFragment启动页面并接收返回结果，回调后移除该Fragment*/
    private inline fun <reified T : Activity> launcherActivity(
        vararg params: Pair<String, Any?>,
        crossinline callback: (Intent?) -> Unit
    ) {
        if (this is AppCompatActivity) {
            val intent = Intent(this, T::class.java).putExtras(*params)
            val fm = supportFragmentManager
            val fragment = GhostFragment()
            // The shared request code is incremented so each launch gets a new code. The
            // GhostFragment's callback runs the caller's callback and then removes the fragment,
            // so each fragment serves one result.
            sRequestCode++
            fragment.init(sRequestCode, intent) {
                callback(it)
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            // The fragment is added without a view, only as a result receiver.
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
        }
    }

    /**
     * Slots are matched by view id. The match gets a 1dp border, loads that entry into the large
     * preview and updates the title. Every other slot's border is reset to 0, so exactly one slot
     * is highlighted when the id matches.
     */
    private fun setOptionImage(imageId: Int) {
        optionImageList.forEachIndexed { index, qmuiRadiusImageView ->
            if (qmuiRadiusImageView.id == imageId) {
                qmuiRadiusImageView.borderWidth = getDimen(R.dimen.dp_1).toInt()
                if (choosePhotoListUri[index] is Uri) {
                    findViewById<ImageView>(R.id.targetImage).loadImage(uri = choosePhotoListUri[index] as Uri)
                } else {
                    findViewById<ImageView>(R.id.targetImage).loadImage(path = choosePhotoListUri[index] as String)
                }
                // The template receives the 1-based position and the total. For example, the
                // second of five photos gives "2" and "5".
                activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
                    getStringTemplate(
                        R.string.input_max_template,
                        "${index + 1}",
                        "${choosePhotoListUri.size}"
                    )
            } else {
                qmuiRadiusImageView.borderWidth = 0
            }
        }
    }

    /*重置约束*/
    private fun resetConstrains(isUp: Boolean) {
        // photoImage is rebuilt inside photoEditLayout. It is stretched between the parent's start
        // and end with width 0 and wraps its height. When up, its bottom is pinned to the top of
        // editOptionLayout, which places the strip above the edit bar. When down, its top is
        // pinned to that same edge. The arrow sits above photoImage with a gap of 16dp when up and
        // 35dp when down.
        ConstraintSet().apply {
            /* 1 获取需要修改约束的布局*/
            clone(findViewById<ConstraintLayout>(R.id.photoEditLayout))
            /* 2 调用clear()擦除所有约束*/
            clear(R.id.photoImage)
            /* 3 通过connect()方法建立约束关系 */
            connect(
                R.id.photoImage,
                if (isUp) ConstraintSet.BOTTOM else ConstraintSet.TOP,
                R.id.editOptionLayout,
                ConstraintSet.TOP
            )
            connect(R.id.photoImage, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.photoImage, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // A width of 0 means match constraints, so the width comes from the start and end
            // connections above.
            constrainWidth(R.id.photoImage, 0)
            constrainHeight(R.id.photoImage, ConstraintSet.WRAP_CONTENT)
            connect(
                R.id.photoEditUpperArrow,
                ConstraintSet.BOTTOM,
                R.id.photoImage,
                ConstraintSet.TOP,
                getDimen(if (isUp) R.dimen.dp_16 else R.dimen.dp_35).toInt()
            )
        }.applyTo(findViewById<ConstraintLayout>(R.id.photoEditLayout))
        // The transition is started on the same layout whose constraints were just changed.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.photoEditLayout))
    }
}
