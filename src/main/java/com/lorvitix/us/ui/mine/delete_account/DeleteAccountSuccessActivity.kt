/*
 * Shows a static page after account deletion, with the title bar forced on and the same title as
 * the deletion screen; initView and initObservable do nothing.
 */
package com.lorvitix.us.ui.mine.delete_account

import android.widget.TextView

import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity

class DeleteAccountSuccessActivity :
    BaseActivity<DeleteAccountViewModel>(R.layout.activity_delete_account_success, DeleteAccountViewModel::class.java) {
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.delete_account_title)
    }

    override fun initView() {
    }

    override fun initObservable() {
    }

}
