/*
 * Third-party login result: whether an account is bound, and a user that may be null.
 */
package com.lorvitix.us.model.login

data class ThirdPartLoginBean(
    val ifBindingAccount: Boolean, // 是否已绑定账号
    val loginRsp: LoginRsp?,
)
