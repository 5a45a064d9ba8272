/*
 * Shows a paginated store list and opens a store's detail screen or website when a row is tapped.
 * The list runs in one of two modes: offline stores filtered by an area chain, or online stores.
 * The area chain comes from one of four places: a reverse-geocoded location when permission is
 * granted, the user's saved profile ids when it is denied, an area pick from the picker screen, or
 * a fixed three-id default titled "Washington D.C.". areaIdList holds the current chain, and
 * isShowOnlineStore decides which ViewModel request the item clicks, pull-to-refresh and load-more
 * use. Each ViewModel result key has its own observer, which updates the adapter and the refresh
 * and load-more state.
 */
package com.lorvitix.us.ui.store.tab

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.Permission
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.news.PageBean
import com.lorvitix.us.model.store.StoreBean
import com.lorvitix.us.model.message.NotReadMessageNumberBean
import com.lorvitix.us.ui.mine.message.MyMessageActivity
import com.lorvitix.us.ui.list_empty_view.emptyView
import com.lorvitix.us.ui.store.choose_city.ChooseAreaActivity
import com.lorvitix.us.ui.store.choose_city.getAreaById
import com.lorvitix.us.ui.store.choose_city.getProvinceById
import com.lorvitix.us.ui.store.choose_city.getRegionById
import com.lorvitix.us.ui.store.detail.StoreDetailActivity
import com.lorvitix.us.ui.store.map.GPSConverterUtils
import com.lorvitix.us.utils.getAreas
import com.lorvitix.us.utils.extension.checkHavePermission
import com.lorvitix.us.utils.extension.enterActivity
import com.lorvitix.us.utils.extension.getDimen
import com.lorvitix.us.utils.extension.getStatusBarHeight
import com.lorvitix.us.utils.extension.getTopMargin
import com.lorvitix.us.utils.extension.putExtras
import com.lorvitix.us.utils.extension.setTextSemibold
import com.lorvitix.us.utils.extension.setTopMargin
import com.lorvitix.us.utils.extension.showToast

class StoreFragment : BaseFragment<StoreViewModel>(R.layout.fragment_store, StoreViewModel::class.java) {
    /**
     * Set to true by an online-store pick and to false by an area pick. Item clicks and
     * pull-to-refresh branch on it.
     */
    var isShowOnlineStore: Boolean = false
    /**
     * Area ids ordered from broadest to narrowest. Store requests send only the last element,
     * while the picker receives the whole list as "areaIds". Switching to online mode empties it.
     */
    var areaIdList = arrayListOf<String>()

    /**
     * Created lazily because it calls requireView(), so it must not be touched before the
     * fragment's view exists.
     */
    val adapter: OfflineProxyStoreAdapter by lazy {
        OfflineProxyStoreAdapter().apply {
            setEmptyView(requireView().findViewById<RecyclerView>(R.id.storeRecycleView).emptyView(getString(R.string.empty_store_tip), false))
            setOnItemClickListener { _, _, position ->
                if (isShowOnlineStore) {
                    // In online mode a tap hands shopWebsite to any app that handles ACTION_VIEW.
                    // A null or empty website makes the tap do nothing.
                    data[position].shopWebsite?.run {
                        if (isNotEmpty()) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(this)
                            this@StoreFragment.enterActivity(intent)
                        }
                    }
                } else {
                    // In offline mode the store id is passed as a string extra named "shopId".
                    activity?.startActivity(Intent(activity, StoreDetailActivity::class.java).putExtras("shopId" to data[position].id.toString()))
                }
            }
            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // This first listener pages offline stores. Both page observers rebind it later, so
            // load-more follows whichever list type last delivered a page.
            loadMoreModule?.setOnLoadMoreListener {
                viewModel?.requestStorePageList()
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            //获取门店分页数据
            getMutableLiveData<PageBean<StoreBean>>(requestStorePageListKey).observe(this@StoreFragment, {
                // A null page means the request failed. The refresh spinner stops in its failed
                // state and load-more shows its failure footer.
                if (null != it) {
                    // Page 1 replaces the list and ends pull-to-refresh; any later page is
                    // appended.
                    if (it.page == 1) {
                        adapter.setNewData(it.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter.addData(it.array)
                    }

                    // For example, page 3 of 3 ends load-more with its "no more" footer. Page 2 of
                    // 3 re-enables load-more and rebinds the listener to offline paging.
                    if (it.page >= it.totalPageNo) {
                        adapter.loadMoreModule?.loadMoreEnd(true)

                    } else {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = true
                        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
                        adapter.loadMoreModule?.setOnLoadMoreListener {
                            viewModel?.requestStorePageList()
                        }
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    adapter.loadMoreModule?.loadMoreFail()
                }

            })

            //获取线上门店列表
            getMutableLiveData<PageBean<StoreBean>>(requestOnlineStoreListKey).observe(this@StoreFragment, {
                // Same flow as the offline observer. The difference is that the listener is
                // rebound to online paging.
                if (null != it) {
                    if (it.page == 1) {
                        adapter.setNewData(it.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter.addData(it.array)
                    }

                    if (it.page >= it.totalPageNo) {
                        adapter.loadMoreModule?.loadMoreEnd(true)

                    } else {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = true
                        adapter.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
                        adapter.loadMoreModule?.setOnLoadMoreListener {
                            viewModel?.requestOnlineStorePageList()
                        }
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    adapter.loadMoreModule?.loadMoreFail()
                }
            })

            //获取系统定位信息失败
            getMutableLiveData<String>(requestSystemLocationDataFailKey).observe(this@StoreFragment, {
                //请求失败
                getString(R.string.toast_store_location_fail).showToast()

                //默认显示华盛顿门店
                areaIdList.clear()
                // This is the fixed default chain, and its last id, "953", is the one sent with
                // the request.
                areaIdList.add("134")
                areaIdList.add("289")
                areaIdList.add("953")
                requireView().findViewById<TextView>(R.id.cityTitle).text = "Washington D.C."
                viewModel?.requestStorePageList("953", isShowToast = true)
                // Load-more stays off while a fresh page-1 request is pending. The page observer
                // turns it back on if more pages remain.
                adapter.loadMoreModule?.isEnableLoadMore = false
            })

            //获取系统定位信息成功
            getMutableLiveData<Location>(requestSystemLocationDataKey).observe(this@StoreFragment, {
                // The coordinates are turned into an address, and getAreas maps that address to an
                // area chain in the same broad-to-narrow order as areaIdList. That is why the last
                // entry's name becomes the title.
                val list = getAreas(GPSConverterUtils.getCurrentAddress(activity, it.latitude, it.longitude))
                if (list.size > 0) {
                    //请求成功
                    areaIdList.clear()
                    areaIdList.addAll(list.map { area -> area.id })
                    val name = list.last().name_us
                    requireView().findViewById<TextView>(R.id.cityTitle).text = name
                    // Unlike area-picker requests, this one also sends the longitude and latitude
                    // as strings.
                    viewModel?.requestStorePageList(areaIdList.last(), it.longitude.toString(), it.latitude.toString(), isShowToast = true)
                    adapter.loadMoreModule?.isEnableLoadMore = false
                } else if (areaIdList.size == 0) {
                    //请求失败
                    //默认显示华盛顿门店
                    areaIdList.add("134")
                    areaIdList.add("289")
                    areaIdList.add("953")
                    requireView().findViewById<TextView>(R.id.cityTitle).text = "Washington D.C."
                    // This branch runs only when geocoding found no area and no chain was set
                    // before. If a chain already exists and geocoding finds nothing, the list is
                    // kept and no request is made.
                    viewModel?.requestStorePageList(areaIdList.last(), it.longitude.toString(), it.latitude.toString(), isShowToast = true)
                    adapter.loadMoreModule?.isEnableLoadMore = false
                }
            })

            //获取消息总数
            getMutableLiveData<NotReadMessageNumberBean>(requestStoreNotReadTotalMessageNumberKey).observe(this@StoreFragment, {
                requireView().findViewById<TextView>(R.id.unreadMessageNumber).run {
                    // The badge is hidden with INVISIBLE rather than GONE, so it keeps its layout
                    // space. Its text is still updated even when the count is 0.
                    visibility = if (it.messageTotal != 0) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                requireView().findViewById<TextView>(R.id.unreadMessageNumber).text = it.messageTotal.toString()
            })
        }

        // An area pick arrives as a list of up to three ids. An empty list gets the default chain
        // added to the received list itself.
        LiveEventBus.get("chooseAddressKey", MutableList::class.java).observe(this, {
            @Suppress("UNCHECKED_CAST")
            val list = it as MutableList<String>
            var regionName: String? = null
            when (list.size) {
                0 -> {
                    //默认华盛顿
                    list.add("134")
                    list.add("289")
                    list.add("953")
                    regionName = "Washington D.C."
                }
                1 -> {
                    // One id resolves a top-level area name. Two and three ids walk down through
                    // getProvinceById and getRegionById, and the !! on each parent lookup throws
                    // if a parent id is unknown. A list longer than three leaves regionName null,
                    // so the title is set to null.
                    regionName = getAreaById(list[0])?.name_us
                }
                2 -> {
                    regionName = getProvinceById(getAreaById(list[0])!!, list[1])?.name_us
                }
                3 -> {
                    regionName = getRegionById(getProvinceById(getAreaById(list[0])!!, list[1])!!, list[2])?.name_us
                }
            }
            // Picking an area always returns to offline mode and restores the offline label.
            isShowOnlineStore = false
            areaIdList.clear()
            // The elements are copied in, so areaIdList does not share the event's list object.
            areaIdList.addAll(list)

            requireView().findViewById<TextView>(R.id.offlineProxyStoreLabel).text = getString(R.string.store_offline_proxy)
            requireView().findViewById<TextView>(R.id.cityTitle).text = regionName

            // Area-picker requests send no coordinates.
            viewModel?.requestStorePageList(areaIdList.last(), isShowToast = true)
            adapter.loadMoreModule?.isEnableLoadMore = false
        })

        // The string payload is never read; receiving this event alone switches to online mode and
        // requests the first page.
        LiveEventBus.get("chooseOnlineStoreKey", String::class.java).observe(this, {
            isShowOnlineStore = true
            areaIdList.clear()

            requireView().findViewById<TextView>(R.id.offlineProxyStoreLabel).text = getString(R.string.store_online)
            requireView().findViewById<TextView>(R.id.cityTitle).text = getString(R.string.store_online)
            viewModel?.requestOnlineStorePageList(true)
            adapter.loadMoreModule?.isEnableLoadMore = false
        })

    }

    override fun lazyInitData() {
        viewModel?.requestAmsParam()

        //请求权限
        activity?.checkHavePermission(permissionArray = Permission.Group.LOCATION) { granted ->
            if (granted) {
                //获取门店数据, 定位后按所在区域刷新
                viewModel?.requestStorePageList(isShowToast = true)
                viewModel?.startPositioning()
                adapter.loadMoreModule?.isEnableLoadMore = false
            } else {
                // Saved profile ids are appended in state, province, city order, skipping null and
                // 0. For example, state 5 and city 12 with no province give ["5","12"], and "12"
                // is sent.
                if (UserInfo.userInfo?.stateAreaId != null && UserInfo.userInfo?.stateAreaId != 0) {
                    areaIdList.add(UserInfo.userInfo?.stateAreaId!!.toString())
                }
                if (UserInfo.userInfo?.provinceId != null && UserInfo.userInfo?.provinceId != 0) {
                    areaIdList.add(UserInfo.userInfo?.provinceId!!.toString())
                }
                if (UserInfo.userInfo?.cityId != null && UserInfo.userInfo?.cityId != 0) {
                    areaIdList.add(UserInfo.userInfo?.cityId!!.toString())
                }

                // Only the last id is sent with the request.
                if (areaIdList.size == 0) {
                    areaIdList.add("134")
                    areaIdList.add("289")
                    areaIdList.add("953")
                    // The title changes only in the default case; otherwise cityTitle keeps its
                    // current text.
                    requireView().findViewById<TextView>(R.id.cityTitle).text = "Washington D.C."
                }
                viewModel?.requestStorePageList(areaIdList.last(), isShowToast = true)
            }
        }
    }

    override fun initView() {
        // Opens the message list with no extras.
        requireView().findViewById<ImageView>(R.id.rightImage).onClick {
            activity?.startActivity(Intent(activity, MyMessageActivity::class.java).putExtras())
        }

        requireView().findViewById<TextView>(R.id.leftTitle).setTextSemibold()
        // The title is pushed down by the status bar height only when its margin is below the
        // status bar height plus dp_24. For example, margin 40, status bar 60 and dp_24 63 give 40
        // < 123, so the margin becomes 100.
        if (requireView().findViewById<TextView>(R.id.leftTitle).getTopMargin() < getStatusBarHeight() + getDimen(R.dimen.dp_24)) {
            requireView().findViewById<TextView>(R.id.leftTitle).run {
                setTopMargin(getTopMargin() + getStatusBarHeight())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.centerView).onClick {
            // Passes the current chain to the area picker, which later answers on
            // "chooseAddressKey".
            activity?.startActivity(Intent(activity, ChooseAreaActivity::class.java).putExtras("areaIds" to areaIdList))
        }

        requireView().findViewById<ImageView>(R.id.storeBanner).onClick {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The banner opens UserInfo.tianmaoUrl with ACTION_VIEW.
            intent.data = Uri.parse(UserInfo.tianmaoUrl)
            enterActivity(intent)
        }

        requireView().findViewById<RecyclerView>(R.id.storeRecycleView).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Pull-to-refresh requests page 1 of the current mode. The offline branch passes only
            // isShowToast, with no area id.
            setOnRefreshListener {
                if (isShowOnlineStore) {
                    viewModel?.requestOnlineStorePageList(true)
                } else {
                    viewModel?.requestStorePageList(isShowToast = true)
                }
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
            // SmartRefreshLayout's own load-more is off; paging is driven by the adapter's
            // load-more module instead.
            setEnableLoadMore(false)
        }
    }

    override fun isUserVisible() {
        super.isUserVisible()

        // Runs each time the fragment becomes visible. Logged-in users refresh the unread count,
        // which the badge observer then shows. Logged-out users get the badge hidden with its old
        // text left in place.
        if (UserInfo.isLogin) {
            viewModel?.requestNotReadMessage()
        } else {
            requireView().findViewById<TextView>(R.id.unreadMessageNumber).run {
                visibility = View.INVISIBLE
            }
        }
    }

}
