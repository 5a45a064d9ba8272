package com.lorvitix.us.model.user

import java.io.Serializable

/**
 * api/upload/getParam 返回的S3上传参数
 */
data class AmsParamBean(
    val accessKey: String,
    val bucketName: String,
    val endpoint: String?, // 自有S3服务地址，为空时用AWS
    val region: String,
    val secretKey: String,
) : Serializable
