/*
 * Binds StoreBean rows for the store lists; LoadMoreModule gives the adapter a load-more footer
 * for paging.
 */
package com.lorvitix.us.ui.store.tab

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.us.R
import com.lorvitix.us.model.store.StoreBean
import com.lorvitix.us.utils.extension.loadImage

/**
 * One row per store, offline or online: picture, name and address (online stores have none).
 */
class OfflineProxyStoreAdapter :
    BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.offline_proxy_store_item_layout), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StoreBean) {
        holder.getView<ImageView>(R.id.storeItemImage).loadImage(path = item.shopImg, placeholder = R.mipmap.default_store_img)
        // setGone hides the address when it is null or empty, so rows without one take no space.
        holder.setText(R.id.storeItemName, item.shopName)
            .setText(R.id.storeItemAddress, item.address)
            .setGone(R.id.storeItemAddress, item.address.isNullOrEmpty())
    }
}
