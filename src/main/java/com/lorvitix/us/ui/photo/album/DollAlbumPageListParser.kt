/*
 * Binds the shared paged-response parser to DollAlbumBean items.
 */
package com.lorvitix.us.ui.photo.album

import com.lorvitix.us.model.photo.DollAlbumBean
import com.lorvitix.us.net.parser.ResponsePageListParser

class DollAlbumPageListParser : ResponsePageListParser<DollAlbumBean>()
