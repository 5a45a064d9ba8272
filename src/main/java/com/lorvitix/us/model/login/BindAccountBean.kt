/*
 * Result of binding an account: whether it worked and the resulting user.
 */
package com.lorvitix.us.model.login

data class BindAccountBean(
    val ifBindingSuccessful: Boolean, // 是否绑定成功
    val loginRsp: LoginRsp,
)
