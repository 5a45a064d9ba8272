/*
 * Parses the reply to a logout request as a String payload through ResponseParser.
 */
package com.lorvitix.us.ui.mine.info

import com.lorvitix.us.net.parser.ResponseParser

class LogoutResponseParser : ResponseParser<String>()
