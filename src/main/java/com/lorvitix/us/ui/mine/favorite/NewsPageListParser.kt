/*
 * Parses a paged reply of favorited news into a PageBean of NewsDataBean items.
 */
package com.lorvitix.us.ui.mine.favorite

import com.lorvitix.us.model.news.NewsDataBean
import com.lorvitix.us.net.parser.ResponsePageListParser

class NewsPageListParser : ResponsePageListParser<NewsDataBean>()
