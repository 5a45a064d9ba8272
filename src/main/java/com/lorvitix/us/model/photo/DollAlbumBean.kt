/*
 * A series album: the series image and its dolls, each with a normal and a concealed image and the
 * ifConceal and ifUseConcealImg flags.
 */
package com.lorvitix.us.model.photo

data class DollAlbumBean(
    val baseInfo: BaseInfo,
    val dollRspList: MutableList<DollRsp>,
) {
    data class BaseInfo(
        val seriesImg: String?,
    )

    data class DollRsp(
        val dollConcealImg: String,
        val dollImg: String,
        val hasMoodCard: Boolean,
        val id: String,
        val ifConceal: Boolean,
        val ifUseConcealImg: Boolean,
    )
}
