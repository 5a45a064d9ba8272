/*
 * Sets StoreDetailBean as ResponseParser's type, so responses parse into store details.
 */
package com.lorvitix.us.ui.store.detail

import com.lorvitix.us.model.store.StoreDetailBean
import com.lorvitix.us.net.parser.ResponseParser

class StoreDetailBeanParser:ResponseParser<StoreDetailBean>()
