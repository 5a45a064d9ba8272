/*
 * Lets the user view and edit their profile: avatar, nickname, sex, birthday, address, email and
 * phone, plus logout and account deletion. Each time the screen resumes, the base view model
 * refreshes the user details and every row is filled from them. Sex and birthday are edited in
 * place through lazily built pickers that send changes through modifyInfoViewModel. The avatar
 * flows from the camera or the Matisse gallery into a square UCrop, then to an upload whose
 * returned URL is saved through modifyInfoViewModel. The remaining rows open other activities and
 * rely on the next onResume to show their changes.
 */
package com.lorvitix.us.ui.mine.info

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.contrarywind.view.WheelView
import com.kongzue.dialog.interfaces.OnMenuItemClickListener
import com.kongzue.dialog.v3.BottomMenu
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.BaseApp
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.mine.delete_account.DeleteAccountActivity
import com.lorvitix.us.ui.mine.setting.AlreadyBindEmailActivity
import com.lorvitix.us.ui.mine.setting.AlreadyChooseBirthdayActivity
import com.lorvitix.us.ui.mine.setting.BindPhoneActivity
import com.lorvitix.us.ui.mine.setting.ModifyUserInfoViewModel
import com.lorvitix.us.ui.mine.setting.SetAddressActivity
import com.lorvitix.us.ui.mine.setting.SetNickNameActivity
import com.lorvitix.us.ui.store.choose_city.getAreaById
import com.lorvitix.us.ui.store.choose_city.getProvinceById
import com.lorvitix.us.ui.store.choose_city.getRegionById
import com.lorvitix.us.utils.getFileProviderAuthorities
import com.lorvitix.us.utils.uploadFileWithTransferUtility
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getRandomString
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.showToast
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_my_info.*
import skin.support.content.res.SkinCompatResources

class MyInfoActivity :
    BaseActivity<MyInfoViewModel>(
        R.layout.activity_my_info,
        MyInfoViewModel::class.java
    ) {

    /**
     * Request code for the Matisse gallery picker. UCrop results come back under
     * UCrop.REQUEST_CROP instead.
     */
    private val requestCodeChoose = 10000
    /**
     * Request code for the system camera intent started in goCamera.
     */
    private val requestCodeCapture = 10001
    private val cameraPermission = Manifest.permission.CAMERA

    // Before Android N the capture uri is a file uri, so its path is used directly
    private var capturePath: String = ""
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) captureUri?.encodedPath ?: "" else field
    /**
     * Set by goCamera before the camera starts, and read in onActivityResult to pass the photo to
     * UCrop. It is a content uri on Android N and later and a file uri before that.
     */
    var captureUri: Uri? = null

    /**
     * Built on first use, so the skin colors are resolved only when the birthday row is first
     * tapped.
     */
    private val datePicker: TimePickerView by lazy {
        val startDate = Calendar.getInstance()
        // Calendar months start at zero, so (1900, 0, 1) is 1 January 1900. The end of the range
        // is the current moment.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        val currentSelectedDate = Calendar.getInstance()
        // Opens the wheels at 1 January 2000. This picker only runs when no birthday is stored.
        currentSelectedDate.set(2000, 0, 1)
        TimePickerBuilder(this) { date, _ ->
            showLoadingTipDialog()
            // Sends the birthday as epoch milliseconds in a string, the same form onResume later
            // parses with toLong. The label updates only in the success callback.
            modifyInfoViewModel.modifyUserInfo(birthday = date.time.toString(), callBack = {
                myBirthDay.text = TimeUtils.millis2String(date.time, "MM-dd-yyyy")
            })
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(startDate, endDate).setDate(currentSelectedDate)
            .setCancelText(getString(R.string.dialog_cancel_action))
            .setCancelColor(
                SkinCompatResources.getColor(
                    this,
                    R.color.sa_my_information_choose_birth_day_cancel_text_color
                )
            )
            .setSubmitText(getString(R.string.dialog_confirm_action))
            .setSubmitColor(
                SkinCompatResources.getColor(
                    this,
                    R.color.sa_my_information_choose_birth_day_confirm_text_color
                )
            )
            .setSubCalSize(14)
            .isAlphaGradient(true).setDividerColor(
                SkinCompatResources.getColor(
                    this,
                    R.color.pick_view_divider_color
                )
            )
            .setDividerStrokeColor(
                SkinCompatResources.getColor(
                    this,
                    R.color.pick_view_divider_stroke_color
                )
            )
            .setTitleBgColor(
                SkinCompatResources.getColor(
                    this,
                    R.color.pick_view_divider_stroke_color
                )
            )
            .setDividerType(WheelView.DividerType.FILL)
            .setBgColor(SkinCompatResources.getColor(this, R.color.color_F5F5F5))
            .setTextColorCenter(
                SkinCompatResources.getColor(
                    this,
                    R.color.sa_my_information_choose_birth_day_center_text_color
                )
            )
            .setContentTextSize(16)
            .build()
    }

    /**
     * Sex picker with a custom layout. Its row order sets the index-to-code mapping in the
     * listener below.
     */
    private val customOptions: OptionsPickerView<String> by lazy {
        val sexList = listOf(
            getString(R.string.my_sexy_male),
            getString(R.string.my_sexy_female),
            getString(R.string.my_sexy_private)
        )
        // Maps the wheel index to the stored sex code: index 0 (male) gives 1, index 1 (female)
        // gives 2, and index 2 (private) gives 0. onResume maps these codes back the other way.
        OptionsPickerBuilder(this) { options1, _, _, _ ->
            val sex = when (options1) {
                0 -> 1
                1 -> 2
                else -> 0
            }
            showLoadingTipDialog()
            modifyInfoViewModel.modifyUserInfo(sex = sex, callBack = {
                mySexy.text = sexList[options1]
            })
        }.setLayoutRes(R.layout.dialog_select_sexy) { v ->
            v.findViewById<WheelView>(R.id.options1).apply {
                // WRAP draws the divider only as wide as the text, unlike the FILL type used by
                // the date picker.
                setDividerType(WheelView.DividerType.WRAP)
                //设置分割线宽度
                setDividerWidth(getDimen(R.dimen.dp_1).toInt())
                setDividerStrokeColor(
                    SkinCompatResources.getColor(
                        this@MyInfoActivity,
                        R.color.pick_view_divider_stroke_color
                    )
                )
            }
            // These lambdas refer to customOptions from inside its own lazy initializer. That is
            // fine because they run only on click, after the value is built.
            v.findViewById<TextView>(R.id.tvCancel).onClick {
                customOptions.dismiss()
            }
            v.findViewById<TextView>(R.id.tvConfirm).onClick {
                // returnData fires the select listener above with the current wheel index, so the
                // sex change is sent only on confirm.
                customOptions.returnData()
                customOptions.dismiss()
            }
        }.setTextColorCenter(
            SkinCompatResources.getColor(
                this,
                R.color.sa_my_information_choose_birth_day_center_text_color
            )
        )
            .setTextColorOut(
                SkinCompatResources.getColor(
                    this,
                    R.color.sa_my_information_choose_birth_day_out_text_color
                )
            )
            .setLineSpacingMultiplier(1.5f)
            .build<String>().apply { setPicker(sexList) }
    }

    /**
     * A second view model next to the base viewModel, scoped to this activity. It serves every
     * profile edit made on this screen.
     */
    val modifyInfoViewModel: ModifyUserInfoViewModel by lazy {
        ViewModelProvider(
            this,
            SavedStateViewModelFactory(BaseApp.application, this)
        )[ModifyUserInfoViewModel::class.java]
    }

    /**
     * Ignores the argument and always shows the title bar, then sets its center title.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_info)
    }

    override fun initObservable() {

    }

    /**
     * Wires click handlers only. The data shown comes from onResume.
     */
    override fun initView() {
        quitLoginBtn.setShadowColor(
            SkinCompatResources.getColor(
                this, R.color.color_FF8EA2
            )
        )
        quitLoginBtn.onClick {
            showDefaultDialog(
                getString(R.string.sa_comfirm_logout_tip)
            ) {
                // Logout runs only after the user confirms in the dialog.
                viewModel?.logout {}
            }
        }
        deleteAccountBtn.onClick {
            startActivity(Intent(this@MyInfoActivity, DeleteAccountActivity::class.java).putExtras())
        }
        myHeadImage.onClick {
            BottomMenu.show(
                this@MyInfoActivity,
                listOf(
                    "Take a picture", "Choose a photo"
                ),
                OnMenuItemClickListener { _, index ->
                    if (index == 0) {
                        // The camera opens only once the permission is granted. A refusal does
                        // nothing.
                        checkHavePermission(cameraPermission) {
                            if (it) goCamera()
                        }
                    } else {
                        // The gallery is opened without Matisse's own capture button, because the
                        // camera has its own menu entry.
                        startMassitePickPhoto(needCapture = false)
                    }
                }).setCancelButtonText(getString(R.string.dialog_cancel_action))
        }
        myNickNameLayout.onClick {
            startActivity(Intent(this@MyInfoActivity, SetNickNameActivity::class.java).putExtras())
        }
        mySexyLayout.onClick {
            customOptions.show()
        }
        myBirthDayLayout.onClick {
            // An empty value or "0" means no birthday is stored, so the picker opens. Otherwise
            // the stored millisecond string is formatted and shown read-only in another activity.
            val userBirthday = UserInfo.userInfo?.birthday
            if (userBirthday.isNullOrEmpty() || UserInfo.userInfo?.birthday == "0") {
                datePicker.show()
            } else {
                // The non-null assertion holds because the branch above has ruled out null and
                // empty. toLong still throws if the stored value is not numeric.
                val stringBirthday = TimeUtils.millis2String(
                    UserInfo.userInfo?.birthday!!.toLong(),
                    "MM-dd-yyyy"
                )
                AlreadyChooseBirthdayActivity.startAlreadyChooseBirthdayActivity(
                    this@MyInfoActivity,
                    stringBirthday
                )
            }
        }
        myAddressLayout.onClick {
            startActivity(Intent(this@MyInfoActivity, SetAddressActivity::class.java).putExtras())
        }
        // Asserts that userInfo is present. A null userInfo throws here.
        myEmailLayout.onClick {
            AlreadyBindEmailActivity.startAlreadyBindEmailActivity(
                this@MyInfoActivity,
                UserInfo.userInfo!!.email
            )
        }
        myPhoneLayout.onClick {
            // Without a phone number the bind screen opens empty. Otherwise it gets the part after
            // the first "-": "1-5551234" passes "5551234", and a number without "-" passes
            // unchanged.
            if (UserInfo.userInfo?.phone == null || UserInfo.userInfo!!.phone.isEmpty()) {
                startActivity(Intent(this@MyInfoActivity, BindPhoneActivity::class.java).putExtras())
            } else {
                startActivity(
                    Intent(this@MyInfoActivity, BindPhoneActivity::class.java)
                        .putExtras(Pair("phone", UserInfo.userInfo!!.phone.substringAfter("-")))
                )
            }
        }
    }

    /**
     * Runs on every return to this screen, so edits made in the child activities appear once they
     * close.
     */
    override fun onResume() {
        super.onResume()
        viewModel?.refreshUserDetail {
            // An empty URL falls back to the bundled default avatar.
            if (it.headImgUrl.isNotEmpty()) {
                myHeadImage.loadImage(path = it.headImgUrl)
            } else {
                myHeadImage.loadImage(resource = R.mipmap.default_avatar)
            }
            myNickName.text = it.nickName
            mySexy.text = when (it.sex) {
                1 -> getString(R.string.my_sexy_male)
                2 -> getString(R.string.my_sexy_female)
                else -> getString(R.string.my_sexy_private)
            }
            // Uses the same "empty or 0 means unset" rule as the birthday click handler.
            if (it.birthday.isEmpty() || it.birthday == "0") {
                myBirthDay.text = getString(R.string.sa_not_write)
            } else {
                myBirthDay.text = TimeUtils.millis2String(it.birthday.toLong(), "MM-dd-yyyy")
            }
            // Each lookup depends on the one before it. If the area id is unknown, the province
            // and city are null as well, so the first test in the check below decides it.
            val firstSelectedArea = getAreaById(it.stateAreaId.toString())
            val selectProvince =
                firstSelectedArea?.let { firstSelected ->
                    getProvinceById(
                        firstSelected,
                        it.provinceId.toString()
                    )
                }
            val selectCity = selectProvince?.let { selected ->
                getRegionById(selected, it.cityId.toString())
            }
            // The address counts as unset only when the area lookup fails. A found area with a
            // missing province still prints: area "X" with location "Y" yields "X   Y", since
            // empty names keep their separating spaces.
            if (firstSelectedArea == null && selectProvince == null && selectCity == null) {
                myAddress.text = getString(R.string.sa_not_write)
            } else {
                myAddress.text =
                    "${firstSelectedArea?.name_us ?: ""} ${selectProvince?.name_us ?: ""} ${selectCity?.name_us ?: ""} ${it.location}"
            }
            myEmail.text = it.email.ifEmpty { getString(R.string.sa_not_write) }
            myPhone.text = it.phone.ifEmpty { getString(R.string.sa_not_write) }
            myVipId.text = it.vipId
            // createdAt is parsed as epoch milliseconds and shown like the birthday.
            myRegisterTime.text = TimeUtils.millis2String(it.createdAt.toLong(), "MM-dd-yyyy")
        }
    }

    /**
     * Prepares a fresh file for the photo and starts the system camera with that file as its
     * output. The result is handled in onActivityResult under requestCodeCapture.
     */
    private fun goCamera() {
        val capturedImagePath =
            BaseApp.application.externalCacheDir.toString() + "/head_image"
        // mkdir creates only the last folder, which is enough because the external cache dir
        // already exists as its parent.
        if (!File(capturedImagePath).exists()) {
            File(capturedImagePath).mkdir()
        }
        // The timestamp in the name gives each capture a new file, so an earlier photo is not
        // overwritten.
        val capturedFile =
            File("${capturedImagePath}/head_icon_${System.currentTimeMillis()}.jpg")

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // From Android N, passing a file uri to another app throws, so a FileProvider content uri
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileProvider.getUriForFile(
                this, getFileProviderAuthorities(),
                capturedFile
            )
            // Lets the camera app use the content uri it was handed.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            captureUri = Uri.fromFile(capturedFile)
        }

        // The capturePath setter stores the file path. Its getter returns the uri path instead
        // before Android N.
        capturePath = capturedFile.toString()
        // The camera writes the full image to this uri and does not return it in the result
        // intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)

        startActivityForResult(captureIntent, requestCodeCapture)
    }

    /**
     * Opens Matisse for a single image with skinned colors. Its result returns under
     * requestCodeChoose.
     */
    private fun startMassitePickPhoto(needCapture: Boolean) {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .capture(needCapture)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    getFileProviderAuthorities()
                )
            )
            .countable(false)
            .maxSelectable(1)
            .spanCount(4)
            .sureBtnColor(
                SkinCompatResources.getColor(
                    this, R.color.color_ED8177
                )
            )
            .centerTitleColor(
                SkinCompatResources.getColor(
                    this, R.color.color_FF8EA2
                )
            )
            .bottomPhotoColor(
                SkinCompatResources.getColor(
                    this, R.color.color_FF8EA2
                ),
                getString(R.string.tab_photo)
            )
            .closeBtnImage(getDrawable(R.mipmap.photo_close_img))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Zhihu)
            .imageEngine(GlideEngine())
            .forResult(requestCodeChoose)
    }

    /**
     * The three checks are separate, and each request code matches at most one of them. Picked and
     * captured images both go to UCrop, and only the crop result is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeChoose && resultCode == Activity.RESULT_OK) {
            // Taking element 0 relies on maxSelectable(1) in startMassitePickPhoto.
            val uri = Matisse.obtainResult(data)[0]
            startUCrop(uri)
        }

        // UCrop.start(this) reports under UCrop.REQUEST_CROP. The uploading dialog is not
        // cancelable.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            showLoadingTipDialog(getString(R.string.dialog_upload_tip), false)
            val output = UCrop.getOutput(data)
            // The callback gets the uploaded file's URL, or an empty string when the upload fails.
            uploadFileWithTransferUtility(uri = output) {
                // On failure the dialog is hidden here. On success it stays open while the URL is
                // saved through modifyUserInfo.
                if (it.isEmpty()) {
                    hideLoadingTipDialog()
                    showToast(getString(R.string.toast_upload_failed))
                } else {
                    // The avatar view is set from the local cropped file, not the uploaded URL,
                    // once the save succeeds.
                    modifyInfoViewModel.modifyUserInfo(headImgUrl = it, callBack = {
                        myHeadImage.loadImage(uri = output)
                    })
                }
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeCapture) {
            // Does nothing if captureUri is null, for example when it was not restored after the
            // activity was recreated.
            captureUri?.apply {
                startUCrop(this)
            }
        }
    }

    /**
     * Crops the given image to a 1:1 square and writes a randomly named jpg into the app cache.
     * The result returns under UCrop.REQUEST_CROP.
     */
    private fun startUCrop(imgUri: Uri) {
        val options = UCrop.Options().apply {
            // The three arguments set the gestures for UCrop's scale, rotate and aspect-ratio
            // tabs. Only pinch-scaling is allowed, and only on the first tab.
            setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.NONE,
                UCropActivity.NONE
            )
            setToolbarColor(
                SkinCompatResources.getColor(
                    this@MyInfoActivity, R.color.color_FF8EA2
                )
            )

            setToolbarWidgetColor(
                SkinCompatResources.getColor(
                    this@MyInfoActivity, R.color.color_FFFFFF
                )
            )

            setStatusBarColor(
                SkinCompatResources.getColor(
                    this@MyInfoActivity, R.color.color_FF8EA2
                )
            )
        }

        // A random output name keeps each crop in its own file, so a new crop never overwrites an
        // earlier result.
        UCrop.of(
            imgUri, Uri.fromFile(
                File(cacheDir, getRandomString() + ".jpg")
            )
        ).withOptions(options).withAspectRatio(1f, 1f).start(this)
    }
}
