/*
 * Hosts the main screen: five fragments in a ViewPager2 whose page changes only when a bottom-bar
 * label is tapped or the home event arrives, since swiping is disabled. initData starts the
 * transfer service, sets the default load-more view and asks for notification permission; initView
 * asks for storage permission, fires view-model requests, applies cached feature flags and builds
 * the pager; initObservable reacts to bus events and view-model results. Feature flags travel from
 * the server result into SharedPreferences under APP_CONFIGURATION_KEY and into
 * openOrCloseFunction, which shows or hides the news, store and photo tabs. The birthday result
 * opens a card at most once per calendar year per user, tracked by a stored map from user id to
 * the time it was shown.
 */
package com.lorvitix.us.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.hjq.permissions.Permission
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.base.BaseFragmentActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.custom_view.CustomLoadMoreView
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.home.FunctionConfigurationBean
import com.lorvitix.us.model.user.UserBirthdayBean
import com.lorvitix.us.ui.dialog.showDefaultDialog
import com.lorvitix.us.ui.home.BirthDayCardActivity
import com.lorvitix.us.ui.home.HomeFragment
import com.lorvitix.us.ui.mine.MineFragment
import com.lorvitix.us.ui.mine.delete_account.DeleteAccountSuccessActivity
import com.lorvitix.us.ui.mine.login.LoginActivity
import com.lorvitix.us.ui.mine.login.register.RegisterActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.news.NewsFragment
import com.lorvitix.us.ui.photo.PhotoFragment
import com.lorvitix.us.ui.store.tab.StoreFragment
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.get
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.shared_preferences.SharedPreferencesUtil
import skin.support.content.res.SkinCompatResources

class TabMainActivity : BaseFragmentActivity<TabMainViewModel>(R.layout.activity_tab_main,TabMainViewModel::class.java) , View.OnClickListener{
    /**
     * Index i here must match labelTab[i] and imgTab[i], because selectTab turns a tapped label's
     * index into the pager position.
     */
    val fragmentList: List<BaseFragment<out BaseViewModel>>  by lazy {
        listOf(
            HomeFragment(),
            NewsFragment(),
            StoreFragment(),
            PhotoFragment(),
            MineFragment.newInstance()
        )
    }
    /**
     * Same order as fragmentList and imgTab; openOrCloseFunction and selectTab address entries by
     * index.
     */
    private val labelTab: Array<TextView> by lazy<Array<TextView>>{
        arrayOf(
            findViewById(R.id.tabHome),
            findViewById(R.id.tabNews),
            findViewById(R.id.tabStore),
            findViewById(R.id.tabPhoto),
            findViewById(R.id.tabMine)
        )
    }
    private val imgTab: Array<ImageView> by lazy{
        arrayOf(
            findViewById(R.id.tabHomeImage),
            findViewById(R.id.tabNewsImage),
            findViewById(R.id.tabStoreImage),
            findViewById(R.id.tabPhotoImage),
            findViewById(R.id.tabMineImage)
        )
   }
    companion object{
        /**
         * Assigned in initData; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var locationManager:LocationManager
    }
    override fun initData(savedInstanceState: Bundle?) {
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        viewModel?.requestAmsParam()
        val intent = Intent(applicationContext, TransferService::class.java)
        startService(intent)
        // Global setting of the adapter library, so it applies to every load-more adapter built
        // afterwards, not only this screen's.
        LoadMoreModuleConfig.defLoadMoreView = CustomLoadMoreView()
            requestNotificationPermission(this)
    }

     /**
      * On API 33 and above, requests POST_NOTIFICATIONS only when it is not yet granted; below 33
      * it requests nothing.
      */
     private fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val requestCode = 100
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    requestCode
                )
        }
        }
            println("Executing some operations...")
    }



    override fun initView() {
        super.initView()
        // If any storage permission is refused, the dialog's action runs the check once more with
        // an empty callback, so a second refusal shows nothing further.
        checkHavePermission(permissionArray = Permission.Group.STORAGE){allGranted->
                if (!allGranted){
                    showDefaultDialog(getString(R.string.permission_request_storage_tip), null) {
                            checkHavePermission(permissionArray = Permission.Group.STORAGE){}
                        }
                }
            }

        viewModel?.run {
            getFunctionConfiguration()
            // Integral and birthday are fetched only for a logged-in user; their results come back
            // through the live data observed in initObservable.
            if (UserInfo.userInfo!=null){
                getIntegral()
                getUserBirthDay()
            }
        }

        // Applies the flags saved on an earlier run until fresh configuration arrives; with
        // nothing stored the map is empty, so news, store and photo start hidden.
        openOrCloseFunction(SharedPreferencesUtil.getHashMapData("APP_CONFIGURATION_KEY", Boolean::class.java)
            ?:hashMapOf())

        findViewById<ViewPager2>(R.id.fragmentViewPager).run {
            // Keeping as many offscreen pages as there are fragments means all five stay created
            // and are not rebuilt when tabs switch.
            offscreenPageLimit=fragmentList.size;
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            isUserInputEnabled=false
            adapter = object : FragmentStateAdapter(this@TabMainActivity) {
                override fun getItemCount() = fragmentList.size
                // Hands out the same instances held in fragmentList instead of new ones, so
                // fragmentList[position] is the fragment actually shown.
                override fun createFragment(position: Int) = fragmentList[position]
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    try { supportFragmentManager.beginTransaction().run {
                        // Lets the selected fragment reach RESUMED; the commit allows state loss
                        // and any exception is only printed, so a failed transaction does not stop
                        // page selection.
                        setMaxLifecycle(fragmentList[position], Lifecycle.State.RESUMED)
                        commitAllowingStateLoss()
                    }
                    }catch(e:Exception){e.printStackTrace()}
                }
            })
        }



        // Only an explicit true extra opens registration; a missing or false extra leaves the user
        // on the tabs.
        if(intent.get<Boolean>("gotoRegisterActivity")==true){
            startActivity(Intent(this@TabMainActivity, RegisterActivity::class.java).putExtras())
        }

        // Starts on the home tab and syncs label, icon and pager to it.
        selectTab(findViewById(R.id.tabHome))
        labelTab[0].setOnClickListener(this)
        labelTab[1].setOnClickListener(this)
        labelTab[2].setOnClickListener(this)
        labelTab[3].setOnClickListener(this)
        labelTab[4].setOnClickListener(this)
    }

    /**
     * Example: tapping tabStore matches index 2, so labelTab[2] and imgTab[2] become selected, the
     * other four are cleared, and the pager jumps to item 2 without animation.
     */
    private fun selectTab(selectTab: TextView){
        labelTab.forEachIndexed { i, labelTab ->
            labelTab.isSelected = labelTab.id == selectTab.id
            if(labelTab.isSelected)findViewById<ViewPager2>(R.id.fragmentViewPager).setCurrentItem(i,false)
            imgTab[i].isSelected=labelTab.id == selectTab.id
        }
    }

    override fun onClick(v: View?) {
        // Only the five labels are registered, so a non-TextView view is ignored.
        if(v is TextView)selectTab(v)
    }

    override fun initObservable() {

        // Clears the user, closes every other tracked activity while keeping this one, then opens
        // login on top.
        LiveEventBus.get("LOG_OUT", String::class.java).observe(this) {
            UserInfo.clear()
            ActivityManagerUtil.getAppManager().finishAllExcept(TabMainActivity::class.java)
            startActivity(Intent(this, LoginActivity::class.java).putExtras())
        }
        // Same teardown as logout, but ends on the account-deleted screen.
        LiveEventBus.get("DELETE_ACCOUNT", String::class.java).observe(this) {
            UserInfo.clear()
            ActivityManagerUtil.getAppManager().finishAllExcept(TabMainActivity::class.java)
            startActivity(Intent(this, DeleteAccountSuccessActivity::class.java).putExtras())
        }
        LiveEventBus.get("gotoPrimaryPage", String::class.java).observe(this) {
            selectTab(findViewById(R.id.tabHome))
        }


        viewModel?.run {

            getMutableLiveData<UserBirthdayBean>(requestBirthDayKey).observe(this@TabMainActivity){
                    if (it.ifTodayBirthday){
                        // Year in which the birthday card was last shown to the current user
                        val lastPopYear = SharedPreferencesUtil.getHashMapData("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG", Long::class.java)?.get(UserInfo.userInfo!!.id)?.let{it1-> TimeUtils.millis2String(it1,"yyyy").toInt() }
                        // Shown when never shown before, or when the current year minus the stored
                        // year is at least 1; for example a card shown in year Y is skipped again
                        // in Y and shown in Y+1.
                        if (lastPopYear == null || TimeUtils.millis2String(
                                TimeUtils.getNowMills(),"yyyy").toInt() - lastPopYear >= 1){

                            (SharedPreferencesUtil.getHashMapData("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG", Long::class.java)?:run {
                                // When no map is stored yet, an empty one is saved and a new empty
                                // map is used; the entry added below is persisted right after.
                                SharedPreferencesUtil.putHashMapData("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG", hashMapOf<String,Long>())
                                hashMapOf<String, Long>()
                            } ).let{hashMap->
                                UserInfo.userInfo?.let { user -> hashMap[user.id] = TimeUtils.getNowMills() }
                                SharedPreferencesUtil.putHashMapData("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG", hashMap)
                            }
                            // Opened after the time is recorded, so repeat results in the same
                            // year do not open another card.
                            startActivity(Intent(this@TabMainActivity,BirthDayCardActivity::class.java).putExtras(
                                "qrcodeContent" to it.qrCodeUrl,
                                "ifNewYear" to true,
                                "lastRandomIndex" to -1,
                            ))
                        }
                    }
            }

            // Turns the list into functionKey to ifEnable; with duplicate keys the later entry
            // wins. The map is saved for the next launch and applied immediately.
            getMutableLiveData<List<FunctionConfigurationBean>>(functionConfigurationKey).observe(this@TabMainActivity) {bean->
                 val hashmap=hashMapOf<String,Boolean>()
                bean.forEach {
                    hashmap[it.functionKey] = it.ifEnable
                }
                SharedPreferencesUtil.putHashMapData("APP_CONFIGURATION_KEY",hashmap)
                openOrCloseFunction(hashmap)
            }

            // The integral count from the view model decides which message showScoreDialog builds.
            getMutableLiveData<Int>(popIntegralDialogKey).observe(this@TabMainActivity) {
                showScoreDialog(it)}
        }

    }

    /**
     * A tab is visible only when its key maps to exactly true; a missing key or false sets GONE.
     * Indices 0 and 4, home and mine, are never changed here.
     */
    private fun openOrCloseFunction(map:HashMap<String,Boolean>){
        val ifOpenNewsFunction=if (map["information_key"]==true)View.VISIBLE else View.GONE
        val ifOpenStoreFunction=if (map["shop_key"]==true)View.VISIBLE else View.GONE
        val ifOpenPhotoFunction=if (map["photo_album_key"]==true)View.VISIBLE else View.GONE
        labelTab[1].visibility=ifOpenNewsFunction
        imgTab[1].visibility=ifOpenNewsFunction

        labelTab[2].visibility=ifOpenStoreFunction
        imgTab[2].visibility=ifOpenStoreFunction

        labelTab[3].visibility=ifOpenPhotoFunction
        imgTab[3].visibility=ifOpenPhotoFunction
    }

    /**
     * For a positive score, the templated text gets a ForegroundColorSpan from the skin's colour
     * over the fixed range 11 to 12; zero or negative shows the plain message. The trailing lambda
     * passed to showDefaultDialog starts IntegralActivity.
     */
    fun showScoreDialog(score: Int) {
        showDefaultDialog(
            if (score>0){SpannableString(getStringTemplate(R.string.sa_integral_will_obtain_prize_dialog_tip,score.toString())).apply{
                   setSpan( ForegroundColorSpan(SkinCompatResources.getColor(this@TabMainActivity,R.color.sa_integral_warn_text_multipart_color)),11,12, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
               }
            } else getString(R.string.sa_integral_obtain_prize_dialog_tip), null,
            getString(R.string.sa_integral_i_know), getString(R.string.sa_integral_view_my_integral),
            false) {
            startActivity(Intent(this,IntegralActivity::class.java).putExtras())
        }
    }

}
