package com.lorvitix.us.utils.device_utils

import java.io.Serializable

/**
 * Serializable, so it can be carried in an Intent or Bundle extra.
 */
data class ImgFolderBean(
    var dir: String = "",// 图片的上一层目录 Img Parent Directory
    var fistImgPath: String = "", // the path of first Img
    var name: String = "",// 文件夹的名称 Folder Name
    var count: Int = 0 // the number of img
) : Serializable
