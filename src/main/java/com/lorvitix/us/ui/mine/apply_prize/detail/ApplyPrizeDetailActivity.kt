/*
 * Shows one prize's detail page and lets the user apply for it after choosing a style in a bottom
 * sheet. initView asks the view model for the detail by id, and the LiveData observers set up in
 * initObservable then fill the image banner, the title, the subtitle and the HTML body. Scrolling
 * fades the top bar in and swaps its arrow and title, measured against the banner's height. The
 * apply button builds a new sheet, keeps its child views in fields until it is dismissed, and adds
 * one button per style from the last style list received. Selecting a style toggles the buttons,
 * posts an "isChoosePrize" flag and fetches that style's stock; the confirm button then sends the
 * selected style id with the grade id from the intent.
 */
package com.lorvitix.us.ui.mine.apply_prize.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.bus.LiveDataBus
import com.lorvitix.us.model.integral.PrizeListBean
import com.lorvitix.us.model.integral.PrizeStyleListBean
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStateColorList
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.addHeaderLabel
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.R
import kotlinx.android.synthetic.main.activity_apply_prize_detail.*

class ApplyPrizeDetailActivity : BaseActivity<ApplyPrizeDetailViewModel>(R.layout.activity_apply_prize_detail, ApplyPrizeDetailViewModel::class.java) {

    // Falls back to "" when the intent has no "id"; sent as-is to requestPrizeDetail.
    private val id: String by lazy { intent["id"] ?: "" }

    // Sent with every apply request next to the selected style id.
    private val selectIntegralGradeId: String by lazy { intent["integralGradeId"] ?: "" }
    // Set last in setPrizeDetailBean; read by the scroll title and by setStyleData when no style
    // is selected.
    private var prizeDetailBean: PrizeListBean? = null
    // These sheet fields are filled by initBottomSheetView and cleared again by the dismiss
    // listener, so every access to them is null-safe.
    var bottomDialog: BottomSheetDialog? = null
    var viewBottomSheet: View? = null
    var prizeTitleBottomSheet: TextView? = null
    var choosePrizeImageBottomSheet: ImageView? = null
    var inventoryNumberBottomSheet: TextView? = null
    var alreadyChooseBottomSheet: TextView? = null
    var optionLayoutBottomSheet: QMUIFloatLayout? = null
    var confirmBtnBottomSheet: QMUIFrameLayout? = null
    var confirmBtnTextBottomSheet: TextView? = null
    // Only the observer of requestPrizeStyleKey sets this; while it is null, addOption adds no
    // buttons.
    var prizeStyleListBean: PrizeStyleListBean? = null
    // Holds "" when no style button is selected; read only when the confirm button is clicked.
    var selectPrizeStyleId: String = ""
    // Used by the page callback so the "current / total" label stays right after the banner data
    // changes.
    var bannerTotalSize = 0
    val adapter: BaseQuickAdapter<String, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.banner_image_layout) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.getView<ImageView>(R.id.bannerImg).loadImage(context, item)
            }
        }
    }

    // With a null bean every field is cleared or left empty, and the banner label becomes page 1
    // of 0.
    private fun setPrizeDetailBean(bean: PrizeListBean?) {
        adapter.setNewData(bean?.prizeImgList)
        prizeTitle.text = bean?.prizeName
        prizeSubTitle.text = bean?.introduction
        bean?.particulars?.let {
            val content = it.addHeaderLabel()
            content?.let {
                // Loads the HTML from addHeaderLabel with no base URL; nothing is loaded if either
                // value is null.
                prizeContentWebView.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            }
        }
        bannerTotalSize = bean?.prizeImgList?.size ?: 0
        // Starts on page 1: with 3 images the template gets 1 and 3.
        bannerIndex.text = getStringTemplate(R.string.sa_choose_prize_banner_page_template, 1, bannerTotalSize)
        this.prizeDetailBean = bean
    }

    // Always passes true, whatever the caller asks for, and starts with a fully transparent bar
    // over the banner.
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<ImageView>(R.id.goBackImg).setBackgroundResource(R.mipmap.white_left_arrow)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FFFFFF))
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.sa_prize_detail)
        setTopBarTransparent(0F)
    }

    override fun initObservable() {
        // Lets other screens switch the back arrow between the white and the dark image.
        LiveEventBus.get("isCanChangeGoBackImg", Boolean::class.javaObjectType).observe(this, Observer { isChange ->
            activityTabBar.findViewById<ImageView>(R.id.goBackImg).setBackgroundResource(if (!isChange) R.mipmap.white_left_arrow else R.mipmap.left_arrow)
        })

        // Greys out and disables the confirm button until some style is selected; null-safe
        // because no sheet may be open.
        LiveEventBus.get("isChoosePrize", Boolean::class.javaObjectType).observe(this, Observer { isChoosePrize ->
            if (isChoosePrize) {
                confirmBtnBottomSheet?.setBackgroundColor(getColorForId(R.color.color_FF8EA2))
                confirmBtnBottomSheet?.setShadowColor(getColorForId(R.color.color_FF8EA2))
                confirmBtnBottomSheet?.isEnabled = true
                confirmBtnTextBottomSheet?.isEnabled = true
            } else {
                confirmBtnBottomSheet?.setBackgroundColor(getColorForId(R.color.color_E4E4E7))
                confirmBtnBottomSheet?.setShadowColor(getColorForId(R.color.color_F7F7F7))
                confirmBtnBottomSheet?.isEnabled = false
                confirmBtnTextBottomSheet?.isEnabled = false
            }
        })
        // Inside apply, this is the view model, so the activity is named as the lifecycle owner.
        viewModel?.apply {
            getMutableLiveData<PrizeListBean>(requestPrizeDetailKey).observe(this@ApplyPrizeDetailActivity) {
                setPrizeDetailBean(it)
            }

            getMutableLiveData<PrizeStyleListBean>(requestPrizeStyleKey).observe(this@ApplyPrizeDetailActivity) {
                prizeStyleListBean = it
            }

            getMutableLiveData<Int>(requestPrizeStyleInventoryKey).observe(this@ApplyPrizeDetailActivity) {
                // Shows the stock of the style just selected, as fetched by requestPrizeInventory.
                inventoryNumberBottomSheet?.text = getStringTemplate(R.string.sa_inventory_number_template, it.toString())
            }

            getMutableLiveData<String>(requestApplyPrizeSuccessKey).observe(this@ApplyPrizeDetailActivity) {
                bottomDialog?.dismiss()
                this@ApplyPrizeDetailActivity.showDefaultDialog(
                    getString(R.string.sa_apply_prize_success),
                    getString(R.string.sa_apply_prize_success_tip),
                    getString(R.string.dialog_close_action),
                    getString(R.string.dialog_go_to_my_warehouse_action)
                ) {
                    // Closes this screen and the prize list screen before opening the inventory
                    // screen.
                    ActivityManagerUtil.appManager.finishActivity(ApplyPrizeDetailActivity::class.java)
                    ActivityManagerUtil.appManager.finishActivity(ApplyPrizeActivity::class.java)
                    startActivity(Intent(this@ApplyPrizeDetailActivity, MyInventoryActivity::class.java).putExtras())
                }
            }
        }
    }

    override fun initView() {
        // Loading starts here; the banner, texts and web view are filled when
        // requestPrizeDetailKey emits.
        haveLoadingViewModel?.requestPrizeDetail(id)
        prizeBanner.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        prizeBanner.isUserInputEnabled = true
        prizeDetailScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val scrollDistance = scrollY.toFloat() / prizeBanner.height
            if (scrollDistance > 0.7F) {
                activityTabBar.findViewById<ImageView>(R.id.goBackImg).setBackgroundResource(R.mipmap.left_arrow)
                activityTabBar.findViewById<TextView>(R.id.centerTitle).text = prizeDetailBean?.prizeName
                activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FF8EA2))
            } else {
                activityTabBar.findViewById<ImageView>(R.id.goBackImg).setBackgroundResource(R.mipmap.white_left_arrow)
                activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.sa_prize_detail)
                activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FFFFFF))
            }

            // The bar's opacity follows the ratio but is capped at 1 once the banner has scrolled
            // fully past.
            if (scrollDistance > 1) {
                setTopBarTransparent(1F)
            } else {
                setTopBarTransparent(scrollDistance)
            }
        }
        prizeBanner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Positions are 0-based, so the first page is shown as 1.
                bannerIndex.text = getStringTemplate(R.string.sa_choose_prize_banner_page_template, position + 1, bannerTotalSize)
            }
        })
        prizeBanner.adapter = adapter
        applyBtn.onClick {
            // A new sheet view is built on each click, so a style choice from a previous sheet is
            // not shown as selected.
            val view = initBottomSheetView() ?: return@onClick
            // The callback passed to showBottomSheet resets the sheet to the prize's own name,
            // first image and total stock.
            bottomDialog = showBottomSheet(view) { _, _ ->
                setStyleData(null)
            }
            // Release the bottom sheet views once the dialog is gone
            bottomDialog?.setOnDismissListener {
                prizeTitleBottomSheet = null
                choosePrizeImageBottomSheet = null
                inventoryNumberBottomSheet = null
                alreadyChooseBottomSheet = null
                optionLayoutBottomSheet = null
                confirmBtnBottomSheet = null
                confirmBtnTextBottomSheet = null
                confirmBtnBottomSheet = null
                viewBottomSheet = null
                bottomDialog = null
            }
        }
    }


    // Stores each child view in a field so that the observers and refreshSelect can reach them
    // later.
    @SuppressLint("InflateParams")
    fun initBottomSheetView(): View? {
        viewBottomSheet = View.inflate(this, R.layout.choose_prize_bottom_sheet_layout, null)
        prizeTitleBottomSheet = viewBottomSheet?.findViewById(R.id.prizeTitle)
        choosePrizeImageBottomSheet = viewBottomSheet?.findViewById(R.id.choosePrizeImage)
        inventoryNumberBottomSheet = viewBottomSheet?.findViewById(R.id.inventoryNumber)
        alreadyChooseBottomSheet = viewBottomSheet?.findViewById(R.id.alreadyChoose)
        optionLayoutBottomSheet = viewBottomSheet?.findViewById(R.id.optionPrizeLayout)
        confirmBtnBottomSheet = viewBottomSheet?.findViewById(R.id.confirmBtn)
        confirmBtnTextBottomSheet = viewBottomSheet?.findViewById(R.id.confirmBtnText)
        // Resets the confirm state to off by posting to the same key the observer in
        // initObservable watches.
        LiveDataBus.postBus("isChoosePrize", false)
        confirmBtnBottomSheet?.onClick {
            // Reads selectPrizeStyleId when clicked, so the choice made last is the one sent.
            haveLoadingViewModel?.requestApplyPrize(selectPrizeStyleId, selectIntegralGradeId)
        }
        addOption()
        return viewBottomSheet
    }

    // Clears old buttons before the null check, then adds one button per style, tagged with its id
    // for refreshSelect.
    private fun addOption() {
        optionLayoutBottomSheet?.removeAllViews()
        optionLayoutBottomSheet ?: return
        prizeStyleListBean?.prizeStyleDetailList?.forEachIndexed { _, bean ->
            val btn = Button(this)
            btn.text = bean.styleName
            btn.tag = bean.id
            btn.setPadding(getDimen(R.dimen.dp_29).toInt(), getDimen(R.dimen.dp_13).toInt(), getDimen(R.dimen.dp_29).toInt(), getDimen(R.dimen.dp_13).toInt())
            btn.setTextColor(getStateColorList(R.color.prize_select_btn_text_color))
            // Stock decides the look: styles with no stock get the fixed grey background instead
            // of the selector.
            if (bean.inventory > 0)
                btn.setBackgroundResource(R.drawable.select_prize_btn_selector)
            else
                btn.setBackgroundResource(R.drawable.cant_select_prize_bg)
            btn.onClick {
                if (bean.inventory > 0) {
                    // refreshSelect toggles this button, so it.isSelected below already holds the
                    // new state.
                    refreshSelect(bean.id.toString())
                    selectPrizeStyleId = if (it.isSelected) bean.id.toString() else ""
                    // Only a chosen style's stock is asked for; deselecting keeps the prize's
                    // total that setStyleData(null) wrote.
                    if (it.isSelected) viewModel?.requestPrizeInventory(bean.id.toString())
                } else {
                    // Styles with no stock stay unselected and only show a toast.
                    showToast(getString(R.string.sa_inventory_shortage))
                }
            }
            optionLayoutBottomSheet?.addView(btn)
        }
    }

    // Acts like a radio group that can be cleared: the button whose tag matches toggles, all
    // others are cleared, and the flag posted is true if any child ends up selected. Example: with
    // A selected, tapping B clears A, selects B and posts true; tapping B again clears it, resets
    // the sheet and posts false.
    fun refreshSelect(btnTag: String) {
        optionLayoutBottomSheet?.apply {
            var isSelected = false
            children.forEach {
                if (it.tag.toString() == btnTag) {
                    it.isSelected = !it.isSelected
                    setStyleData(if (it.isSelected) btnTag else null)
                } else {
                    it.isSelected = false
                }
                if (!isSelected) {
                    isSelected = it.isSelected
                }
            }
            LiveDataBus.postBus("isChoosePrize", isSelected)
        }
    }

    // Fills the sheet for the style whose id matches, or for the prize itself when selectId is
    // null or matches nothing.
    @SuppressLint("SetTextI18n")
    fun setStyleData(selectId: String?) {
        prizeStyleListBean?.prizeStyleDetailList?.forEachIndexed { _, bean ->
            if (bean.id.toString() == selectId) {
                prizeTitleBottomSheet?.text = bean.styleName
                choosePrizeImageBottomSheet?.loadImage(path = bean.styleImg, placeholder = R.mipmap.apply_prize_list_placeholder)
                alreadyChooseBottomSheet?.text = getStringTemplate(R.string.my_already_choose_prize_style_template, bean.styleName)
                return
            }
        }

        // No style selected: fall back to the prize itself
        prizeTitleBottomSheet?.text = prizeDetailBean?.prizeName
        // Uses the first banner image, or "" when the prize has none.
        choosePrizeImageBottomSheet?.loadImage(path = prizeDetailBean?.prizeImgList?.getOrNull(0) ?: "", placeholder = R.mipmap.apply_prize_list_placeholder)
        inventoryNumberBottomSheet?.text = getStringTemplate(R.string.sa_inventory_number_template, prizeDetailBean?.totalInventory.toString())
        alreadyChooseBottomSheet?.text = getString(R.string.sa_choose_prize_style)

    }

}
