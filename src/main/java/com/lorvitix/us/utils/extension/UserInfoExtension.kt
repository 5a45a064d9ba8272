/*
 * Runs an action only when signed in: block runs only when UserInfo.getUserInfo() is non-null.
 * Otherwise the loading dialog is hidden, and, depending on type, LoginActivity is started from
 * the last activity in the app stack or a login prompt is toasted. In that case block is never
 * called.
 */
package com.lorvitix.us.utils.extension

import android.content.Intent
import com.lorvitix.us.R
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.dialog.hideLoadingTipDialog
import com.lorvitix.us.ui.mine.login.LoginActivity

fun isLogin(type: HandleNotLoginType = HandleNotLoginType.TOAST, block: () -> Unit) {
    val userInfo = UserInfo.getUserInfo()
    if (userInfo != null) {
        block.invoke()
    } else {
        when(type) {
            HandleNotLoginType.JUMP_TO_LOGIN -> {
                val appManager = ActivityManagerUtil.getAppManager()
                appManager.getStack()?.lastElement()
                    ?.startActivity(Intent(appManager.getStack()!!.lastElement(), LoginActivity::class.java))
                hideLoadingTipDialog()
            }
            HandleNotLoginType.TOAST -> {
                hideLoadingTipDialog()
                showToast(getString(R.string.my_please_login))
            }
        }
    }
}
