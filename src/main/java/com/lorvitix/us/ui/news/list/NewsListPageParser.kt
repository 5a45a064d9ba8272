/*
 * Specialises the paged-list response parser for news items without adding behaviour.
 */
package com.lorvitix.us.ui.news.list

import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.net.parser.ResponsePageListParser

class NewsListPageParser : ResponsePageListParser<NewsDataBean>()
