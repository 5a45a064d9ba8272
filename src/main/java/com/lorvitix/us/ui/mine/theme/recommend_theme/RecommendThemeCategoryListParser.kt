/*
 * Subclasses the shared list parser for theme categories and adds no behavior of its own.
 */
package com.lorvitix.us.ui.mine.theme.recommend_theme

import com.lorvitix.us.model.theme.ThemeCategoryBean
import com.lorvitix.us.net.parser.ResponseListParser

class RecommendThemeCategoryListParser : ResponseListParser<ThemeCategoryBean>(){
}
