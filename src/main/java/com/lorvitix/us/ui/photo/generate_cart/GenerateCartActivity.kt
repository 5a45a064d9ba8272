/*
 * Shows a mood card fetched through GenerateViewModel, either by doll id in EDIT mode or by card
 * id in VISIT mode, with the mode taken from the launching intent. initView sends the request, and
 * the observer set up in initObservable assigns the returned MoodCartInfoBean to moodCartInfoBean.
 * That property's setter fills the pictures, text, visit count and date/time, then reveals the
 * share and regenerate actions. The share sheet and the regenerate button read the stored bean,
 * and a long press saves a PNG snapshot of the card after a confirmation dialog.
 */
package com.lorvitix.us.ui.photo.generate_cart

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.photo.MoodCartInfoBean
import com.lorvitix.us.share.ShareAction
import com.lorvitix.us.ui.dialog.showBottomSheet
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.photo.mood.PostMoodActivity
import com.lorvitix.us.utils.device_utils.addBitmapToAlbum
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getRandomString
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_generate_cart.*

class GenerateCartActivity :
    BaseActivity<GenerateViewModel>(R.layout.activity_generate_cart, GenerateViewModel::class.java) {

    // EDIT loads the card by dollId and also reveals regenerateAction; VISIT loads by cartId and
    // is used when the intent carries no mode.
    enum class ViewType {
        EDIT, VISIT
    }

    private val viewType by lazy {
        this.intent.get<ViewType>("viewType") ?: ViewType.VISIT
    }

    // An empty string when the extra is absent; it is used for the EDIT request and forwarded to
    // PostMoodActivity.
    private val dollId by lazy {
        this.intent.get<String>("dollId") ?: ""
    }

    // Falls back to the "id" query parameter of the launching link
    private val cartId by lazy {
        // The extra wins over the link, so an empty extra with a link ending in "?id=42" gives
        // "42", and an empty extra with no link gives "".
        var cartId = this.intent.get<String>("cartId") ?: ""
        if(cartId.isEmpty()){
            this.intent.data?.let {
                cartId = it.getQueryParameter("id") ?: ""
            }
        }
        return@lazy cartId
    }

    private val fromPhoto by lazy {
        this.intent.get<Boolean>("fromPhoto") ?: false
    }

    // The setter updates the views first and stores the value last, so the field holds the
    // previous bean while binding runs.
    private var moodCartInfoBean: MoodCartInfoBean? = null
        set(value) {
            // Picture i goes to imageViewList[i], so the list may hold at most five entries; views
            // past the list's end keep their current visibility.
            value?.userPicList?.forEachIndexed { index, s ->
                imageViewList[index].visibility = View.VISIBLE
                imageViewList[index].loadImage(
                    path = s,
                    placeholder = R.mipmap.apply_prize_list_placeholder,
                )
                // The preview receives the whole list plus the tapped index, so it opens on the
                // picture that was tapped.
                imageViewList[index].onClick {
                    this.startActivity(
                        Intent(this, PreviewImageActivity::class.java)
                            .putExtras(
                                "imageUrlList" to value.userPicList,
                                "index" to index
                            )
                    )
                }
            }

            cartTextContent.text = value?.moodText
            visitsNumber.text = getStringTemplate(R.string.visit_number_template, "${value?.viewNum}")
            val createdAt = value?.createdAt
            // A value containing a space is split at the spaces, showing the first token as the
            // date and the second as the time; any later tokens are dropped.
            if (createdAt != null && createdAt.contains(" ")) {
                cartDateLabel.text = createdAt.split(" ")[0]
                cartTimeLabel.text = createdAt.split(" ")[1]
            } else {
                // Otherwise the value is read as epoch milliseconds and formatted as "MM-dd-yyyy"
                // and "HH:mm". A null value formats as 0, and a non-numeric value throws
                // NumberFormatException, which is caught and leaves both labels unchanged.
                try {
                    cartDateLabel.text = TimeUtils.millis2String(value?.createdAt?.toLong() ?: 0, "MM-dd-yyyy")
                    cartTimeLabel.text = TimeUtils.millis2String(value?.createdAt?.toLong() ?: 0, "HH:mm")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Sharing only becomes reachable after a response, and regenerating only in EDIT mode,
            // so both actions normally find a stored bean.
            shareAction.visibility = View.VISIBLE
            if (viewType == ViewType.EDIT) {
                regenerateAction.visibility = View.VISIBLE
            }
            field = value
        }

    // Lazy, so the synthetic view lookups run on first use, after the layout exists.
    private val imageViewList by lazy {
        arrayOf(
            cartImage1,
            cartImage2,
            cartImage3,
            cartImage4,
            cartImage5,
        )
    }

    // The isVisible argument is ignored and the title bar is always shown; fromPhoto only chooses
    // the title text.
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        if (fromPhoto) {
            activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
                getString(R.string.generate_cart_title)
        } else {
            activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
                getString(R.string.generate_cart_other_title)
        }
    }

    // The observer dereferences its bean directly to load the QR code, so it expects a non-null
    // value from the LiveData under requestCartInfoKey.
    override fun initObservable() {
        viewModel?.let { model ->
            model.getMutableLiveData<MoodCartInfoBean>(model.requestCartInfoKey).observe(this, Observer<MoodCartInfoBean> {
                moodCartInfoBean = it
                qrCode.loadImage(path = it.qrCodeUrl)
            })
        }
    }

    // Only one request is sent, chosen by viewType; its result arrives through the observer
    // registered in initObservable.
    override fun initView() {
        when (viewType) {
            ViewType.EDIT -> {
                viewModel?.requestCartInfoWithDollId(dollId)
            }
            ViewType.VISIT -> {
                viewModel?.requestCartInfoWithCartId(cartId)
            }
        }

        shareAction.onClick {
            showShareBottomSheetView()
        }

        // Opens PostMoodActivity in edit mode for this card; the id is turned into text, so a
        // missing bean would send "null".
        regenerateAction.onClick {
            this.startActivity(Intent(this, PostMoodActivity::class.java)
                .putExtras(
                    "dollId" to dollId,
                    "cartId" to "${moodCartInfoBean?.id}",
                    "isEdit" to true
                )
            )
            // Finishes so that returning from the editor does not show the old card.
            finish()
        }
        // drawToBitmap captures the card as currently laid out, and the file gets a random
        // ten-character name. Returning true consumes the long press.
        cart.setOnLongClickListener {
            this.showDefaultDialog(this.getString(R.string.generate_card_saved)){
                val bitmap = it.drawToBitmap()
                addBitmapToAlbum(this, bitmap, getRandomString(10), "image/png", Bitmap.CompressFormat.PNG)
                showToast(getString(R.string.card_save_success))
            }
            return@setOnLongClickListener true
        }

    }

    private fun showShareBottomSheetView() {
        val bottomView = View.inflate(this, R.layout.news_share_bottom_sheet_layout, null)
        // The URL is built once, when the sheet opens, from the bean stored at that moment,
        // appending the card id as an extra query parameter.
        val shareURL = "${moodCartInfoBean?.shareUrl}&id=${moodCartInfoBean?.id}"
        this.showBottomSheet(bottomView) { dialog, v ->
            v.findViewById<FrameLayout>(R.id.shareWhatsAppAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(
                        it.userPicList[0], shareURL,
                        ShareAction.WhatsApp, this@GenerateCartActivity
                    )
                } ?: showToast(this@GenerateCartActivity.getString(R.string.toast_share_failed))
                dialog.dismiss()
            }
            v.findViewById<FrameLayout>(R.id.shareLineAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(
                        it.userPicList[0], shareURL,
                        ShareAction.Line, this@GenerateCartActivity
                    )
                } ?: showToast(this@GenerateCartActivity.getString(R.string.toast_share_failed))
                dialog.dismiss()
            }
            v.findViewById<FrameLayout>(R.id.shareTwitterAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(
                        it.userPicList[0], shareURL,
                        ShareAction.Twitter, this@GenerateCartActivity
                    )
                } ?: showToast(this@GenerateCartActivity.getString(R.string.toast_share_failed))
                dialog.dismiss()
            }
            v.findViewById<FrameLayout>(R.id.shareFacebookAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(
                        it.userPicList[0], shareURL,
                        ShareAction.Facebook, this@GenerateCartActivity
                    )
                } ?: showToast(this@GenerateCartActivity.getString(R.string.toast_share_failed))
                dialog.dismiss()
            }
            // The System target hands the same picture and URL to ShareAction.System rather than
            // to a named app.
            v.findViewById<FrameLayout>(R.id.shareSystemAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(
                        it.userPicList[0], shareURL,
                        ShareAction.System, this@GenerateCartActivity
                    )
                } ?: showToast(this@GenerateCartActivity.getString(R.string.toast_share_failed))
                dialog.dismiss()
            }
        }
    }
}
