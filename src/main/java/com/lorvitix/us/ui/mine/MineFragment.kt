/*
 * Runs the profile tab: entries that open other screens, two agreement links, and a header with
 * the user's nickname and avatar. Most entries pass through loginFirst, which hands the open call
 * to isLogin with JUMP_TO_LOGIN. The nickname entry branches on UserInfo.isLogin itself, and the
 * theme entry needs no login. The agreement entries show a loading dialog and ask AboutUsViewModel
 * for the text, and the observers then open WebViewActivity with the returned HTML. The header is
 * filled from UserInfo in isUserVisible each time the base class calls it, not once in initView.
 */
package com.lorvitix.us.ui.mine

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.us.R
import com.lorvitix.us.base.BaseFragment
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.model.global.GlobalConfigBean
import com.lorvitix.us.ui.dialog.showLoadingTipDialog
import com.lorvitix.us.ui.mine.about.AboutUsViewModel
import com.lorvitix.us.ui.mine.favorite.MyFavoriteActivity
import com.lorvitix.us.ui.mine.info.MyInfoActivity
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.ui.mine.login.LoginActivity
import com.lorvitix.us.ui.mine.message.MyMessageActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.mine.theme.ThemeCenterActivity
import com.lorvitix.us.ui.webview.WebViewActivity
import com.lorvitix.us.utils.extension.HandleNotLoginType
import com.lorvitix.us.utils.extension.isLogin
import com.lorvitix.us.utils.extension.loadImage
import com.lorvitix.us.utils.extension.putExtras

/**
 * 我的：用户信息入口、消息、积分、仓库、收藏、主题、协议
 */
class MineFragment : BaseFragment<AboutUsViewModel>(R.layout.fragment_mine, AboutUsViewModel::class.java) {

    companion object {
        fun newInstance() = MineFragment()
    }

    override fun initObservable() {
        viewModel?.let {
            // Observed with the fragment itself as owner, not viewLifecycleOwner, so the observer
            // lives as long as the fragment.
            it.getMutableLiveData<GlobalConfigBean>(it.requestUserProtocolKey).observe(this) { bean ->
                showAgreement(R.string.use_agreement, bean.content)
            }
            it.getMutableLiveData<GlobalConfigBean>(it.requestPrivacyKey).observe(this) { bean ->
                showAgreement(R.string.privacy, bean.content)
            }
        }
    }

    override fun initView() {
        val view = requireView()
        view.findViewById<TextView>(R.id.mineNickName).onClick {
            if (UserInfo.isLogin) open(MyInfoActivity::class.java)
            else open(LoginActivity::class.java)
        }
        view.findViewById<TextView>(R.id.mineInfo).onClick { loginFirst { open(MyInfoActivity::class.java) } }
        view.findViewById<TextView>(R.id.mineMessage).onClick { loginFirst { open(MyMessageActivity::class.java) } }
        view.findViewById<TextView>(R.id.mineIntegral).onClick { loginFirst { open(IntegralActivity::class.java) } }
        view.findViewById<TextView>(R.id.mineInventory).onClick { loginFirst { open(MyInventoryActivity::class.java) } }
        view.findViewById<TextView>(R.id.mineFavorite).onClick { loginFirst { open(MyFavoriteActivity::class.java) } }
        view.findViewById<TextView>(R.id.mineTheme).onClick { open(ThemeCenterActivity::class.java) }
        view.findViewById<TextView>(R.id.mineUserAgreement).onClick {
            activity?.showLoadingTipDialog()
            viewModel?.requestUserProtocol()
        }
        view.findViewById<TextView>(R.id.minePrivacy).onClick {
            activity?.showLoadingTipDialog()
            viewModel?.requestPrivacy()
        }
    }

    override fun isUserVisible() {
        // view is null before onCreateView and after onDestroyView; returning early avoids
        // touching views that don't exist.
        val view = view ?: return
        val user = UserInfo.userInfo
        // Without a user, or when nickName is null, the login-or-register prompt takes the
        // nickname's place.
        view.findViewById<TextView>(R.id.mineNickName).text = user?.nickName ?: getString(R.string.mine_login_or_register)
        // An empty headImgUrl goes straight to the default avatar instead of loading an empty
        // path.
        if (user != null && user.headImgUrl.isNotEmpty()) {
            view.findViewById<ImageView>(R.id.mineAvatar).loadImage(path = user.headImgUrl, placeholder = R.mipmap.default_avatar)
        } else {
            view.findViewById<ImageView>(R.id.mineAvatar).setImageResource(R.mipmap.default_avatar)
        }
    }

    private fun loginFirst(block: () -> Unit) = isLogin(HandleNotLoginType.JUMP_TO_LOGIN, block)

    private fun open(cls: Class<*>) = startActivity(Intent(requireContext(), cls))

    /**
     * The HTML and the title resolved from its string resource travel as the htmlString and
     * titleString extras.
     */
    private fun showAgreement(title: Int, content: String) {
        startActivity(
            Intent(requireContext(), WebViewActivity::class.java)
                .putExtras("htmlString" to content, "titleString" to getString(title))
        )
    }
}
