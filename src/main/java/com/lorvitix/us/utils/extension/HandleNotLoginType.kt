package com.lorvitix.us.utils.extension

/**
 * 处理未登录的方式 [TOAST]：给出未登录提示   [JUMP_TO_LOGIN] 跳转到登录
 */
enum class HandleNotLoginType {
    TOAST,
    JUMP_TO_LOGIN
}
