/*
 * Result of the birthday check; both fields are non-null.
 */
package com.lorvitix.us.model.user

data class UserBirthdayBean(
    val ifTodayBirthday: Boolean, // 今天是否生日
    val qrCodeUrl: String, // 生日卡二维码
)
