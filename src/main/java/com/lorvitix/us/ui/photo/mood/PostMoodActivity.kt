/*
 * Lets the user compose a mood card from up to five photos and a text of at most 140 characters,
 * then uploads the photos and creates or edits the card. The adapter's list holds the chosen
 * photos followed by at most one null entry that acts as an "add photo" slot, and setPhotoList
 * keeps that shape. New photos come from the Matisse picker and pass through PhotoEditActivity via
 * a GhostFragment before being added. The title-bar button starts an upload round, the view model
 * reports each uploaded URL, and only when every local photo has a URL is the create or edit
 * request sent. The create and edit results open GenerateCartActivity and close this screen.
 */
package com.lorvitix.us.ui.photo.mood

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.photo.MoodCartInfoBean
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.photo.edit.PhotoEditActivity
import com.lorvitix.us.ui.photo.generate_cart.GenerateCartActivity
import com.lorvitix.us.utils.getFileProviderAuthorities
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.extension.GhostFragment
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getColorForId
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.sRequestCode
import com.lorvitix.us.utils.extension.showToast
import com.lorvitix.us.utils.log.XLog
import com.lorvitix.us.utils.matisse.MatisseSizeFilter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class PostMoodActivity : BaseActivity<PostMoodViewModel>(R.layout.activity_post_mood,
    PostMoodViewModel::class.java
) {


    /**
     * Request code passed to Matisse.forResult and matched again in onActivityResult.
     */
    private val requestCodeChoose = 10
    /**
     * Limit shown in the counter label and checked before an upload round starts.
     */
    private val maxInputLength = 140

    /**
     * Extra read once on first use, defaulting to an empty string. It is used both to load an
     * existing card in edit mode and as the doll id in create and edit requests.
     */
    private val dollId: String by lazy {
        intent.get("dollId") ?: ""
    }

    /**
     * Chooses the edit request over the create request, and whether initView loads the existing
     * card's text and photos.
     */
    private val isEdit: Boolean by lazy {
        intent.get("isEdit") ?: false
    }

    private val cartId: String by lazy {
        intent.get("cartId") ?: ""
    }

    /**
     * Item clicks either open the picker (placeholder) or the editor (photo), and child clicks on
     * the delete icon remove a photo after confirmation.
     */
    val adapter: ChoosePhotoAdapter by lazy {
        ChoosePhotoAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                XLog.d(LOG_TAG(), data[position]?.toString() ?: "URI.getPath() 路径获取不到")

                // The null entry is the add slot, and the picker is limited to the free slots,
                // e.g. with 2 photos chosen it allows 5 - 2 = 3 more.
                if (data[position] == null) {
                    startChoosePhoto(5 - data.filterNotNull().size)
                } else {
                    // Open the photo editor through a ghost fragment and take the edited list back
                    val editIntent = Intent(this@PostMoodActivity, PhotoEditActivity::class.java).putExtras(
                        "choosePhotoListUri" to data.filterNotNull(),
                        "index" to position
                    )
                    val fm = supportFragmentManager
                    val fragment = GhostFragment()
                    // Each ghost fragment gets a fresh code from the shared counter so its result
                    // is not confused with an earlier one.
                    sRequestCode += 1
                    fragment.init(sRequestCode, editIntent) { result ->
                        if (result != null) {
                            // Clearing first makes setPhotoList replace the whole list with the
                            // edited one instead of appending it after the current photos.
                            adapter.data.clear()
                            setPhotoList(result.get<List<Any?>>("editedPhotoList") ?: ArrayList())
                        }
                        // The ghost fragment is removed once its callback runs, whether or not a
                        // result came back.
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    }
                    fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName)
                        .commitAllowingStateLoss()
                }
            }

            addChildClickViewIds(R.id.deletePhotoAction)
            setOnItemChildClickListener { adapter, view, position ->
                showDefaultDialog(getString(R.string.delete_this_photo)) {
                    // The item is removed directly, so setPhotoList is called with isDelete = true
                    // to skip rebuilding the list and only refresh the button state and the
                    // placeholder.
                    this@PostMoodActivity.adapter.remove(position)
                    setPhotoList(this@PostMoodActivity.adapter.data, true)
                    // Drops the URL at the same index when one exists, so a URL list from an
                    // earlier round stays aligned with the remaining photos.
                    if (urlList.size > position) urlList.removeAt(position)
                }
            }
        }
    }
    /**
     * URLs reported by the view model for the current upload round. Its size is compared with the
     * number of local photos to detect that the round is complete.
     */
    private val urlList = mutableListOf<String>()

    override fun initObservable() {
        viewModel?.let { viewModel ->
            viewModel.getMutableLiveData<String>(viewModel.postImageUrlKey).observe(this, Observer<String> {
                it.let {
                    // An empty string stands for a failed upload: the round stops here with
                    // urlList only partly filled, and the next button press clears it.
                    if (it.isEmpty()) {
                        hideLoadingTipDialog()
                        showToast(getString(R.string.toast_upload_failed))
                        return@Observer
                    }
                    urlList.add(it)

                    //如果一轮的图片全部上传完毕，开始请求生成手账信息
                    if (urlList.size == getLocalChooseImageList().size) {
                        hideLoadingTipDialog()
                        showLoadingTipDialog(getString(R.string.dialog_generate_cart_tip), false)
                        // The text is read when the last upload finishes, so edits made during the
                        // upload are included.
                        val content = findViewById<EditText>(R.id.moodContentEdit).text.toString()
                        if (isEdit) {
                            viewModel.requestEditMoodCart(cartId, dollId, content, urlList)
                        } else {
                            viewModel.requestCreateMoodCart(dollId, content, urlList)
                        }
                    }
                }
            })

            // The string emitted for a created card is passed on as "dollId" to
            // GenerateCartActivity, and this screen then closes.
            viewModel.getMutableLiveData<String>(viewModel.createCartKey).observe(this, Observer<String> {
                startActivity(
                    Intent(this, GenerateCartActivity::class.java).putExtras(
                        "viewType" to GenerateCartActivity.ViewType.EDIT,
                        "dollId" to it,
                        "fromPhoto" to true
                    )
                )
                showToast(getString(R.string.toast_post_success))
                finish()
            })
            viewModel.getMutableLiveData<String>(viewModel.editCartKey).observe(this, Observer<String> {
                startActivity(
                    Intent(this, GenerateCartActivity::class.java).putExtras(
                        "viewType" to GenerateCartActivity.ViewType.EDIT,
                        "dollId" to it,
                        "fromPhoto" to true
                    )
                )
                showToast(getString(R.string.toast_post_success))
                finish()
            })
            // Fills the form with the loaded card's text and photos in edit mode. Its photos are
            // appended after any that are already chosen.
            viewModel.getMutableLiveData<MoodCartInfoBean>(viewModel.cartInfoKey).observe(this, Observer<MoodCartInfoBean> {
                findViewById<EditText>(R.id.moodContentEdit).setText(it.moodText)
                setPhotoList(it.userPicList.toMutableList())
            })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The passed flag is ignored and the title bar is always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.photo_post_mood)
        setTopBarRightTextButtonShow(getString(R.string.photo_generate_card), getColorForId(R.color.sa_post_mood_generate_card_button_color)) {

            val content = findViewById<EditText>(R.id.moodContentEdit).text

            // This checks the raw length including whitespace. The blank check below trims, so a
            // text of only spaces is rejected there instead.
            if (content.length > maxInputLength) {
                showToast(getString(R.string.input_exceed_max))
                return@setTopBarRightTextButtonShow
            }

            viewModel?.let { viewModel ->

                val moodText = findViewById<EditText>(R.id.moodContentEdit).text.toString()

                // Checks run in order: at least one photo, then non-blank text, and only then the
                // upload.
                when {
                    getLocalChooseImageList().isEmpty() -> {
                        showToast(getString(R.string.please_choose_img))
                    }
                    moodText.trim().isEmpty() -> {
                        showToast(getString(R.string.please_input_content))
                    }
                    else -> {
                        showLoadingTipDialog(getString(R.string.dialog_upload_tip), false)
                        // A new round starts from no uploaded URLs, so a retry after a failure
                        // counts only its own results.
                        urlList.clear()
                        viewModel.postImage(getLocalChooseImageList())
                    }
                }
            }
        }
    }

    override fun initView() {
        // Sets the counter label to the current length over the limit before the text watcher is
        // attached.
        findViewById<TextView>(R.id.maxTextLabel).text = getStringTemplate(R.string.input_max_template,
            findViewById<EditText>(R.id.moodContentEdit).text.length.toString(), maxInputLength.toString())
        // Starting from an empty list disables the post button and leaves the single add slot.
        setPhotoList(mutableListOf())

        if (isEdit) {
            viewModel?.requestMoodCartInfo(dollId)
        }

        //图片列表
        findViewById<RecyclerView>(R.id.choosePhotoRv).adapter = adapter

        //手账描述
        findViewById<EditText>(R.id.moodContentEdit).addTextChangedListener(object : TextWatcher {
            // Refreshes the counter after every change; a null Editable counts as length 0.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.maxTextLabel).text = getStringTemplate(R.string.input_max_template,
                    (s?.length ?: 0).toString(), maxInputLength.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestCodeChoose -> {
                //选择完照片后界面的反应
                if (resultCode == RESULT_OK) {
                    // Picked URIs go to the editor without an index, unlike the path that edits an
                    // existing photo.
                    val editIntent = Intent(this, PhotoEditActivity::class.java).putExtras(
                        "choosePhotoListUri" to Matisse.obtainResult(data)
                    )
                    val fm = supportFragmentManager
                    val fragment = GhostFragment()
                    sRequestCode += 1
                    fragment.init(sRequestCode, editIntent) { result ->
                        result?.let {
                            // The adapter is not cleared here, so edited new photos are appended
                            // after the ones already chosen.
                            setPhotoList(it.get<List<Any?>>("editedPhotoList") ?: ArrayList())
                        }
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                    }
                    fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Returns the chosen photos without the null placeholder. This list is what gets uploaded and
     * counted.
     */
    private fun getLocalChooseImageList(): MutableList<Any> {
        return adapter.data.filterNotNull().toMutableList()
    }

    /**
     * Rebuilds the list as the current photos plus the new list (unless deleting), updates the
     * post button, and restores the trailing add slot.
     */
    private fun setPhotoList(list: List<Any?>, isDelete: Boolean = false) {

        if (!isDelete) {
            //第一个数据集合是本地已有的数据，然后插入新的数据
            adapter.setNewData(getLocalChooseImageList().plus(list).toMutableList())
        }

        //设置是否可以点击发布
        if (adapter.data.isEmpty()) {
            // This check runs before the placeholder is appended below, so the list that is being
            // set decides whether posting is allowed.
            setTopBarRightTextButtonEnable(false)
        } else {
            setTopBarRightTextButtonEnable(true)
        }

        //保持只有最后一项为占位的
        if (adapter.data.isEmpty() || (adapter.data.size < 5 && adapter.data.last() != null))
            // A slot is added only when there is room and none is present, e.g. [a, b, c] becomes
            // [a, b, c, null], [a, b, null] stays as is, and five photos get no slot.
            adapter.addData(null)
    }

    /**
     * The picker opens only after the camera permission is granted, since capture is enabled.
     * maxNumber caps how many images one pick can return.
     */
    private fun startChoosePhoto(maxNumber: Int) {
        checkHavePermission(Manifest.permission.CAMERA) { granted ->
            if (granted) {
                // Images only, with in-picker capture stored through the app's file provider
                // authority and countable selection up to maxNumber.
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, getFileProviderAuthorities()))
                    .spanCount(4)
                    .sureBtnColor(getColorForId(R.color.color_ED8177))
                    .centerTitleColor(getColorForId(R.color.color_FF8EA2))
                    .closeBtnImage(getDrawable(R.mipmap.photo_close_img))
                    .countable(true)
                    .maxSelectable(maxNumber)
                    .addFilter(MatisseSizeFilter(6 * 1024 * 1024))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.5f)
                    .theme(R.style.Matisse_Zhihu)
                    .imageEngine(GlideEngine())
                    .forResult(requestCodeChoose)
            }
        }
    }
}
