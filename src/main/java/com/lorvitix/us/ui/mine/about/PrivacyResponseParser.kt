/*
 * Declares the parser for the privacy request and adds nothing to ResponseParser's
 * GlobalConfigBean handling.
 */
package com.lorvitix.us.ui.mine.about

import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.net.parser.ResponseParser

class PrivacyResponseParser:ResponseParser<GlobalConfigBean>() {
}
