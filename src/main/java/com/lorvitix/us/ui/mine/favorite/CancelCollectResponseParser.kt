/*
 * Parses the reply to a cancel-favorite request as a String payload through ResponseParser.
 */
package com.lorvitix.us.ui.mine.favorite

import com.lorvitix.us.net.parser.ResponseParser

class CancelCollectResponseParser : ResponseParser<String>()
