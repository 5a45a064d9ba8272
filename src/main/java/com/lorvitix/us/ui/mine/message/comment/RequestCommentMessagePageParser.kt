/*
 * Fixes ResponsePageListParser to MessageBean so the comment-message page request can be awaited
 * with it.
 */
package com.lorvitix.us.ui.mine.message.comment

import com.lorvitix.us.model.message.MessageBean
import com.lorvitix.us.net.parser.ResponsePageListParser

class RequestCommentMessagePageParser : ResponsePageListParser<MessageBean>() {}
