/*
 * Shows the logo fading in over 500 ms, then waits two seconds before opening SplashActivity and
 * finishing, so this screen leaves the back stack.
 */
package com.lorvitix.us.ui.splash

import android.content.Intent
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseActivity
import com.lorvitix.us.base.BaseViewModel
import com.lorvitix.us.utils.extension.putExtras
import kotlinx.coroutines.delay

class StartActivity : BaseActivity<BaseViewModel>(R.layout.activity_start) {

    override fun initView() {
        QMUIViewHelper.fadeIn(findViewById<ImageView>(R.id.logoImage), 500, null, true)
        // The coroutine runs in a scope tied to this activity's lifecycle, which is where the
        // delay and the navigation happen.
        rxLifeScope.launch {
            delay(2000)
            startActivity(Intent(this@StartActivity, SplashActivity::class.java).putExtras())
            finish()
        }
    }
}
