/*
 * Hosts each subclass layout inside a shared shell layout that has a top bar, and optionally
 * supplies a ViewModel scoped to the activity. onCreate runs a fixed order: it attaches the
 * subclass layout into the shell's root_view, sets the shell as content, then calls
 * initObservable, initData, initTitleBarLayout(false) and initView. The top bar helpers all edit
 * views inside that shell, so they only work once root has been inflated. initData registers the
 * activity with ActivityManagerUtil and onDestroy removes it, which ties registration to
 * subclasses calling super.initData.
 */
package com.lorvitix.us.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.photo.album.AlbumListActivity
import com.lorvitix.us.utils.extension.alignToParent
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setPortrait
import com.lorvitix.us.utils.extension.statusBarHeight
import com.lorvitix.us.utils.extension.topMargin

/**
 * layoutId is the subclass screen layout; modelClass decides whether viewModel is created at all.
 */
abstract class BaseActivity<TModel : ViewModel>(
    private val layoutId: Int,
    modelClass: Class<TModel>? = null
) : BaseView, QMUIActivity() {

    /**
     * Inflated lazily on first access, usually in onCreate, and every top bar helper reads views
     * through it.
     */
    val root: View by lazy {
        View.inflate(this, R.layout.base_activity_layout, null)
    }

    /**
     * root_view is passed only so the inflated layout gets FrameLayout layout params; attachToRoot
     * is false because the view is added explicitly in onCreate.
     */
    private val rootView: View by lazy {
        layoutInflater.inflate(layoutId, root.findViewById<FrameLayout>(R.id.root_view), false)
    }

    /**
     * Stays null when no modelClass was given; otherwise the lazy value holds one ViewModel from
     * this activity's store, built by SavedStateViewModelFactory so it can take a
     * SavedStateHandle.
     */
    val viewModel: TModel? by lazy {
        if (modelClass != null) {
            ViewModelProvider(
                this,
                SavedStateViewModelFactory(BaseApp.application, this)
            ).get(modelClass)
        } else {
            null
        }
    }
    /**
     * Open so a subclass can point to another bar, but setTopBarTransparent and the setTopBarColor
     * methods still look up R.id.topBar directly.
     */
    open val activityTabBar: View
        get() = root.findViewById(R.id.topBar)

    // 获取 viewModel 的同时显示加载弹窗
    val haveLoadingViewModel: TModel?
        get() = viewModel?.also { showLoadingTipDialog() }

    /**
     * Uses the same factory and store as viewModel, so repeated calls for one class return the
     * same instance while the activity lives.
     */
    protected inline fun <reified OModel : ViewModel> getOtherViewModel(): OModel {
        return ViewModelProvider(
            this,
            SavedStateViewModelFactory(
                BaseApp.application,
                this
            )
        ).get(OModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen setup runs only for AlbumListActivity, and requestFeature must come
        // before setContentView below or Android throws.
        if (this is AlbumListActivity) {
            //全屏
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //去除状态栏和导航栏的半透明
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    val decorView = decorView
                    // 更改系统ui显示，去掉系统默认状态栏
                    val flag =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    // These layout flags let content draw under the status and navigation bars,
                    // which the transparent colours below then reveal.
                    decorView.systemUiVisibility = flag
                    //设置全透明
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                    navigationBarColor = Color.TRANSPARENT
                }
            }
        }

        // The subclass layout is attached before setContentView so the shell and content appear
        // together.
        root.findViewById<FrameLayout>(R.id.root_view).addView(rootView)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        setPortrait()
        setContentView(root)
        // Observers are set up before initData, so data loaded there reaches them, and the bar is
        // hidden before initView, where a subclass can show it.
        initObservable()
        initData(savedInstanceState)
        initTitleBarLayout(false)
        initView()
    }

    override open fun initObservable() {}
    /**
     * Subclasses that override this must call super, or the activity is never registered.
     */
    override open fun initData(savedInstanceState: Bundle?) {
        ActivityManagerUtil.getAppManager().addActivity(this)
    }

    open fun initView() {}

    override fun useQMUISkinLayoutInflaterFactory(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtil.getAppManager().removeActivity(this)
    }

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * When visible, the bar height and back arrow top margin each grow by statusBarHeight so the
     * content clears the status bar; each true call adds it again, and false only hides the bar
     * without undoing that.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        activityTabBar.apply {
            val visible = if (isVisible) {
                this.setHeight = (this.setHeight + statusBarHeight)
                findViewById<ImageView>(R.id.goBackImg).apply {
                    this.topMargin += statusBarHeight
                    this.onClick {
                        onBackPressed()
                    }
                }
                View.VISIBLE
            } else {
                View.GONE
            }
            this.visibility = visible
        }
    }

    /**
     * Cloning keeps all other constraints of parentLayout, and only clientLayout is changed by
     * alignToParent before the set is written back.
     */
    private fun changeConstrainSet() {
        val set = ConstraintSet()
        set.clone(root.findViewById<ConstraintLayout>(R.id.parentLayout))
        set.alignToParent(R.id.clientLayout)
        set.applyTo(root.findViewById<ConstraintLayout>(R.id.parentLayout))
    }

    /**
     * Hides the divider, tints the bar with the given alpha (white when color is null), then
     * re-applies the content constraints.
     */
    open fun setTopBarTransparent(alpha: Float = 1f, color: Int? = null) {
        root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine).apply {
            this.visibility = View.GONE
        }
        root.findViewById<View>(R.id.topBar)
            .setBackgroundColor(
                QMUIColorHelper.setColorAlpha(
                    color ?: 0xFFFFFF,
                    alpha
                )
            )
        changeConstrainSet()
    }

    /**
     * The divider is made transparent rather than GONE, so it keeps its space.
     */
    fun setTopBarColor(color: Int = getColorForId(R.color.color_FFFFFF), needDividerLine: Boolean) {
        root.findViewById<View>(R.id.topBar).setBackgroundColor(color)
        if (!needDividerLine) {
            root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
                .setBackgroundColor(getColorForId(R.color.color_transparent))
        }
    }

    /**
     * Same as setTopBarColor, but takes a colour resource id.
     */
    fun setTopBarColorRes(
        @ColorRes color: Int = R.color.color_FFFFFF,
        needDividerLine: Boolean
    ) {
        root.findViewById<View>(R.id.topBar).setBackgroundColor(getColorForId(color))
        if (!needDividerLine) {
            root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
                .setBackgroundResource(R.color.color_transparent)
        }
    }

    /**
     * Does not change bar visibility, unlike setTopBarRightImageButtonShow, so the bar must
     * already be shown.
     */
    fun setTopBarRightTextButtonShow(
        text: String,
        textColor: Int? = null,
        block: (View) -> Unit
    ) {
        activityTabBar.apply {
            findViewById<TextView>(R.id.rightTextButton).apply {
                this.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.rightTextButton).setTextColor(
                textColor ?: getColorForId(R.color.color_FBEBEF)
            )

            // ColorStateList picks the first matching state set, so enabled gets the given colour
            // and the empty set catches every other case; after
            // setTopBarRightTextButtonEnable(false) the text turns gray.
            val states = arrayOfNulls<IntArray>(2)
            for (i in states.indices) {
                states[i] = when (i) {
                    0 -> intArrayOf(android.R.attr.state_enabled)
                    else -> intArrayOf()
                }
            }
            val colors = IntArray(2)
            for (i in colors.indices) {
                colors[i] = when (i) {
                    0 -> textColor ?: getColorForId(R.color.color_FBEBEF)
                    else -> Color.GRAY
                }
            }
            val textColors = ColorStateList(states, colors)
            this.findViewById<TextView>(R.id.rightTextButton).setTextColor(textColors)
            this.findViewById<TextView>(R.id.rightTextButton).text = text
            this.findViewById<TextView>(R.id.rightTextButton).onClick {
                block(it)
            }
        }
    }

    /**
     * The state list built in setTopBarRightTextButtonShow switches the text colour with this
     * flag.
     */
    fun setTopBarRightTextButtonEnable(enable: Boolean) {
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).isEnabled = enable
    }

    /**
     * Also makes the whole bar visible, and sets the icon as the button background rather than its
     * image source.
     */
    fun setTopBarRightImageButtonShow(@DrawableRes resId: Int, block: (View) -> Unit) {
        activityTabBar.apply {
            this.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.rightImageBtn).apply {
                this.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.rightImageBtn).setBackgroundResource(resId)
            findViewById<ImageView>(R.id.rightImageBtn).onClick {
                block(it)
            }
        }
    }
}
