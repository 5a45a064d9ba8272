/*
 * Parses the delete-message response as a String, adding nothing to ResponseParser.
 */
package com.lorvitix.us.ui.mine.message.comment

import com.lorvitix.us.net.parser.ResponseParser

class DeleteCommentMessageParser : ResponseParser<String>() {
}
