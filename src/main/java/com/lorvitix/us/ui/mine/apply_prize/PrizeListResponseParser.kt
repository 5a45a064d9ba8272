/*
 * Declares the list parser for the prize request and adds nothing to ResponseListParser.
 */
package com.lorvitix.us.ui.mine.apply_prize

import com.lorvitix.us.model.integral.PrizeListBean
import com.lorvitix.us.net.parser.ResponseListParser

class PrizeListResponseParser:ResponseListParser<PrizeListBean>() {
}
