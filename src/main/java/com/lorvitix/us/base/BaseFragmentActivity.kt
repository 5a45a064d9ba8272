/*
 * A generic activity base places the subclass layout inside a shared frame that holds a top bar,
 * and it can create a ViewModel of the given class. onCreate fixes the order of work: it adds the
 * content to the frame, makes the status bar translucent, sets the content view, then calls
 * initData, initView, initTitleBarLayout(false) and initObservable. initView registers the
 * activity with ActivityManagerUtil, and onDestroy removes it. The other public methods change the
 * top bar after creation.
 */
package com.lorvitix.us.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.getTopMargin
import com.lorvitix.us.utils.extension.setPortrait
import com.lorvitix.us.utils.extension.setHeight
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.setTopMargin

abstract class BaseFragmentActivity<TModel : ViewModel>(
    private val layoutId: Int,
    private val modelClass: Class<TModel>? = null,
) :
    QMUIFragmentActivity(),
    BaseView {

    /**
     * A null modelClass gives a null viewModel. Otherwise the model is scoped to this activity's
     * store.
     */
    protected val viewModel by lazy {
        modelClass?.let {
            ViewModelProvider(this,
                SavedStateViewModelFactory(
                    BaseApp.application,
                    this
                )
            ).get(it)
        }
    }


    /**
     * 引用activity的viewModel
     */
    protected inline fun<reified OModel : ViewModel> getOtherViewModel(): OModel {
        // Any component that uses this activity as owner gets the same instance. The reified type
        // picks the class at compile time.
        return ViewModelProvider(this,
            SavedStateViewModelFactory(
                BaseApp.application,
                this
            )
        ).get(OModel::class.java)
    }

    /**
     * 加载dialog的viewModel
     */
    protected val haveLoadingViewModel: TModel? get() = viewModel?.apply { showLoadingTipDialog() }

    /**
     * 绑定顶部
     */
    private val rootView by lazy {
        // The frame layout provides the ids root_view, topBar, parentLayout and clientLayout used
        // below.
        layoutInflater.inflate(R.layout.base_fragment_activity_layout, null, false)
    }

    /**
     * 绑定内容布局
     */
    private val frameView by lazy {
        // With a null root, attachToRoot has no effect and the inflated view is returned on its
        // own.
        layoutInflater.inflate(layoutId, null, true)
    }

    /**
     * This returns the layout resource id passed to the constructor.
     */
    override fun getContextViewId(): Int = layoutId
    /**
     * The bar is found again on every call and is not cached.
     */
    fun getActivityTabBar(): View = rootView.findViewById<View>(R.id.topBar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPortrait()
        rootView.findViewById<FrameLayout>(R.id.root_view).addView(frameView)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        setContentView(rootView)
        initData(savedInstanceState)
        initView()
        // This call runs after initView, so it replaces any bar visibility set there. To show the
        // bar, initTitleBarLayout(true) has to be called later or overridden.
        initTitleBarLayout(false)
        initObservable()
    }

    open fun initView() {
        // A subclass that overrides initView without calling super is never registered, though
        // onDestroy still calls removeActivity.
        ActivityManagerUtil.getAppManager().addActivity(this)

    }

    override fun initTitleBarLayout(isVisible: Boolean) {

        getActivityTabBar().visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            // The status bar is translucent, so the bar and the back button are pushed down by its
            // height. Each call with true adds it again: a 44 px bar with a 24 px status bar
            // becomes 68 px, then 92 px.
            getActivityTabBar().setHeight = getActivityTabBar().setHeight + getStatusBarHeight()
            val goBackImg = getActivityTabBar().findViewById<ImageView>(R.id.goBackImg)
            goBackImg.setTopMargin(margin = goBackImg.getTopMargin().plus(getStatusBarHeight()))
            getActivityTabBar().findViewById<ImageView>(R.id.goBackImg).onClick {
                // This calls the overridden onBackPressed below, which just finishes.
                onBackPressed()
            }
            getActivityTabBar().findViewById<TextView>(R.id.centerTitle).setTextSemibold()
            getActivityTabBar().findViewById<TextView>(R.id.centerTitle)
                .setTextColor(getColorForId(R.color.color_FF8EA2))
        }

    }

    override fun onBackPressed() {
        // This finishes the activity directly and skips the default back handling.
        finish()
    }

    override fun initObservable() {

    }

    /**
     * This activity's inflater gets no QMUI skin factory. Skinning goes through the delegate from
     * getDelegate instead.
     */
    override fun useQMUISkinLayoutInflaterFactory(): Boolean = false

    private fun changeConstrainSet() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootView.findViewById<ConstraintLayout>(R.id.parentLayout))
        // clientLayout loses all its constraints, and its four edges are then tied to topBar's, so
        // it covers exactly the bar's bounds.
        constraintSet.clear(R.id.clientLayout)
        constraintSet.connect(R.id.clientLayout, ConstraintSet.TOP, R.id.topBar, ConstraintSet.TOP)
        constraintSet.connect(R.id.clientLayout, ConstraintSet.BOTTOM, R.id.topBar, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.clientLayout, ConstraintSet.START, R.id.topBar, ConstraintSet.START)
        constraintSet.connect(R.id.clientLayout, ConstraintSet.END, R.id.topBar, ConstraintSet.END)
        constraintSet.applyTo(rootView.findViewById<ConstraintLayout>(R.id.parentLayout))
    }

    fun setTopBarTransparent(alpha: Float) {
        // An alpha of 0 makes the bar fully transparent and 1 makes it opaque. The divider is
        // hidden in every case.
        rootView.findViewById<View>(R.id.topBar).alpha = alpha
        rootView.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
            .visibility = View.GONE
        changeConstrainSet()
    }


    fun setTopBarRightTextButtonShow(
        text: String,
        textColor: Int? = null,
        block: (View) -> Unit,
    ) {
        // This does not make the bar itself visible, unlike the image-button helper.
        getActivityTabBar().findViewById<TextView>(R.id.rightTextButton).visibility = View.VISIBLE
        getActivityTabBar().findViewById<TextView>(R.id.rightTextButton)
            .setTextColor(textColor ?: getColorForId(R.color.color_FBEBEF))
        getActivityTabBar().findViewById<TextView>(R.id.rightTextButton).text = text
        getActivityTabBar().findViewById<TextView>(R.id.rightTextButton).onClick {
            block(it)
        }
    }

    fun setTopBarRightImageButtonShow(
        resId: Int,
        block: (View) -> Unit
    ) {
        // This makes the whole bar visible as well as the button.
        getActivityTabBar().visibility = View.VISIBLE
        getActivityTabBar().findViewById<ImageView>(R.id.rightImageBtn).visibility = View.VISIBLE
        getActivityTabBar().findViewById<ImageView>(R.id.rightImageBtn)
            .setBackgroundResource(resId)
        getActivityTabBar().findViewById<ImageView>(R.id.rightImageBtn).onClick {
            block(it)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtil.getAppManager().removeActivity(this)
    }

    override fun getDelegate(): AppCompatDelegate {
        // Every AppCompat call that goes through the delegate uses the skin-aware implementation.
        return SkinAppCompatDelegateImpl.get(this, this)
    }

}
