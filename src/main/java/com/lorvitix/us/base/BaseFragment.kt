/*
 * A generic fragment base inflates the layout it is given and can create a ViewModel of the given
 * class through a saved-state factory. It calls the subclass hooks in a fixed lifecycle order:
 * initData in onCreate, then initObservable before initView in onViewCreated, isUserVisible on
 * every resume, and lazyInitData only on the first resume, guarded by isDataCached.
 */
package com.lorvitix.us.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.lorvitix.us.BaseApp
import com.lorvitix.us.ui.dialog.showLoadingTipDialog

abstract class BaseFragment<TModel : BaseViewModel> constructor(
    private val layout: Int,
    modelClass: Class<TModel>? = null
) : Fragment(), BaseView {

    /**
     * This is a plain field, so it resets when a new fragment instance is created and lazy loading
     * runs again. Setting it back to false makes the next resume reload.
     */
    var isDataCached = false

    /**
     * 绑定Fragment 生命周期的ViewModel
     */
    val viewModel by lazy {
        // A null modelClass leaves viewModel null. Otherwise the first access reads this
        // fragment's ViewModelStore, so the fragment must already be attached.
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
     * 绑定fragment可见时获取的数据
     */
    open fun isUserVisible() {}
    /**
     * 绑定fragment 懒加载数据方法
     */
    open fun lazyInitData() {}

    /**
     * 引用context的viewModel
     */
    protected inline fun<reified OModel : ViewModel, reified Con : ViewModelStoreOwner> getOtherViewModel(context: Con): OModel {
        // The store owner is the given context, so the model is shared with that owner, but this
        // fragment supplies the saved state.
        return ViewModelProvider(context,
            SavedStateViewModelFactory(
                BaseApp.application,
                this
            )
        ).get(OModel::class.java)
    }

    /**
     *加载dialog的viewModel
     */
    protected val haveLoadingViewModel: TModel?
        get() = viewModel?.apply {
            // Every read of this property shows the dialog on the host activity. It shows nothing
            // when the fragment is detached or viewModel is null.
            activity?.showLoadingTipDialog()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        return inflater.inflate(layout, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservable()
        initView()
    }

    override fun onResume() {
        super.onResume()
        isUserVisible()
        // For example, the first resume loads and sets the flag, and a resume after returning from
        // another screen skips loading.
        if (!isDataCached) {
            lazyInitData()
            isDataCached = true
        }
    }


    open fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initObservable() {

    }

    override fun initTitleBarLayout(isVisible: Boolean) {

    }
}
