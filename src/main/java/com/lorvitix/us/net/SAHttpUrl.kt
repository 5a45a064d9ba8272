package com.lorvitix.us.net

/**
 * RxHttpConfiguration.init falls back to this value when the lorvitix.baseUrl system property is
 * absent, so changing it moves every default request to another host. Its trailing slash and the
 * slash-free relative paths below give exactly one separator when the two are put together.
 */
const val baseDevelopUrl: String = "https://app-api.service.example/"
const val baseReleaseUrl: String = "https://app-api.service.example/"

/**
 * An object holding only const values, so it has no instance state. Each const value is copied
 * into its call sites at compile time, so after changing a value every module that reads it must
 * be rebuilt. OnlineStore.store_list_url and Store.store_list_url share a name but hold different
 * paths, so the enclosing object name must always be written.
 */
object SAHttpUrl {
    const val TAG: String = "RxHttp请求"

    /**
     * Every constant in the groups below is a path relative to the domain. Theme.themeDetailUrl,
     * Store.store_detail_url, Store.chooseProvinceListUrl, Store.chooseCityListUrl and
     * Store.checkInStoreUrl end in %1$s, where the backslash in the source only escapes the dollar
     * sign. Pass those through String.format first: for example,
     * String.format(SAHttpUrl.Theme.themeDetailUrl, "42") yields "api/theme/get/42".
     */
    object GlobalConfig {
        //获取隐私协议
        const val getPrivacyUrl = "api/globalConfig/getAgreement"

        //获取用户协议
        const val getUserProtocolUrl = "api/globalConfig/getSpecifications"
    }

    //消息
    object Message {
        //消息列表
        const val messagePagerUrl = "api/message/pager"

        //设置已读
        const val setReadMessageUrl = "api/message/setRead"

        //获取未读消息数量
        const val getNotReadMessageNumberUrl = "api/message/getNotReadMessageNum"

        //删除消息
        const val deleteMessageUrl = "api/message/delete"
    }

    //魔力值/积分
    object Integral {
        //魔力值列表
        const val saIntegralListUrl = "api/score/showScore"

        //魔力值详情积分详情
        const val saIntegralListDetailUrl = "api/score/scoreDetail"

        //获取奖品列表
        const val prizeListUrl = "api/prize/listPrize"

        //获取奖品
        const val getPrizeUrl = "api/prize/getPrize"

        //奖品分类
        const val prizeStyleListUrl = "api/prize/getPrizeStyle"

        //申请奖品
        const val applyPrizeUrl = "api/prize/applyPrize"

        //奖品分类库存
        const val prizeStyleInventory = "api/prize/prizeStyleInventory"
    }

    //里程
    object Mileage {
        //里程积分列表
        const val mileageListUrl = "api/mileage/list"

        //里程徽章详情
        const val mileageBadgeDetailUrl = "api/mileage/detail"

        //更换徽章
        const val mileageChangeBadgeUrl = "api/mileage/replaceModel"

        //领取奖励
        const val mileageReceiveAwardUrl = "api/mileage/achieve"
    }

    //库存
    object Inventory {
        //库存列表
        const val inventoryPageListUrl = "api/storehouse/paginate"
    }

    //收藏
    object Favorite {

    }

    //相册
    object Photo {
        //公仔专区分页列表
        const val figurinePageListUrl = "api/photoAlbum/pagerDollPrefecture"

        //公仔分类列表
        const val classificationFigurineUrl = "api/photoAlbum/listDollCategory"

        //公仔系列分页列表
        const val albumPageListUrl = "api/photoAlbum/pagerDollSeries"

        //获取心情卡片
        const val moodCartInfoUrl = "api/moodCard/get"

        //获取心情卡片（登录）
        const val moodCartInfoWhenLoginUrl = "api/moodCard/getWhenLogin"

        //创建心情卡片
        const val createMoodCartUrl = "api/moodCard/create"

        //更新心情卡片
        const val updateMoodCartUrl = "api/moodCard/update"

    }

    //主题
    object Theme {
        //主题分类
        const val themeCategoryUrl = "api/theme/category"

        //主题列表
        const val themeListUrl = "api/theme/list"

        //主题详情
        const val themeDetailUrl = "api/theme/get/%1\$s"

        //主题过期id
        const val themeExpiredId = "api/theme/check"
    }

    //线上商店
    object OnlineStore {
        //线上商店列表
        const val store_list_url: String = "api/onlineShop/pager"
    }

    //商店列表
    object Store {
        //打卡地点列表
        const val store_list_url: String = "api/shop/list"

        //打卡地点详情
        const val store_detail_url: String = "api/shop/get/%1\$s"

        //一级地区列表
        const val chooseAreaListUrl: String = "api/shop/get/firstAreaList"

        //二级地区列表
        const val chooseProvinceListUrl: String = "api/shop/get/secondAreaList/%1\$s"

        //三级地区列表
        const val chooseCityListUrl: String = "api/shop/get/thirdAreaList/%1\$s"

        //打卡签到
        const val checkInStoreUrl: String = "api/punch/punch/%1\$s"
    }

    //文件上传
    object FileUpload {
        //获取文件上传参数
        const val get_file_upload_params_url: String = "api/upload/getParam"
    }

    //用户相关接口
    object User {
        //用户帮助列表
        const val use_help_list_url: String = "api/help/list"

        //修改用户信息
        const val modify_user_info_url: String = "api/user/update"

        //获取用户信息
        const val request_user_info_detail_url: String = "api/user/detail"

        //删除账号
        const val delete_account_url: String = "api/user/deleteAccount"

        //获取生日
        const val get_user_birthday: String = "api/user/getBirthday"

        //我的收藏列表
        const val my_collect_page_url: String = "api/information/pagerCollect"

        //修改用户支付宝绑定
        const val bind_zhifubao_phone_account: String = "api/user/updateAlipayAccount"

        //修改用户手机号
        const val update_phone_url: String = "api/user/updatePhone"

        //添加用户邮箱
        const val add_email_url: String = "api/user/addEmail"
    }

    //验证码相关接口
    object VerificationCode {
        //发送邮箱验证码
        const val send_email_verification_code: String = "api/captcha/sendEmailCode"
    }

    //登录相关接口
    object Login {
        //退出登录
        const val user_logout_url: String = "api/login/logout"

        //邮箱登录接口
        const val user_email_login_url: String = "api/login/loginWithEmail"

        //Facebook登录接口
        const val user_facebook_login_url: String = "api/login/facebookLogin"

        //twitter三方登录
        const val user_twitter_login_url: String = "api/login/twitterLogin"

        //三方登录后绑定邮箱
        const val third_part_bind_email: String = "api/login/bindingEmailAfterThirdPartLogin"

        //邮箱注册
        const val user_register_email: String = "api/login/registerByEmail"

        //忘记密码并修改密码
        const val user_forget_password_and_modify: String = "api/login/modifyPwd"
    }

    //首页相关接口
    object Home {
        //首页背景
        const val home_background_url: String = "api/function/getBackground"

        //首页气泡
        const val home_bubble_list_url: String = "api/bubble/list"

        //功能配置列表
        const val function_configurationUrl: String = "api/function/list"
    }

    //资讯相关接口
    object News {
        //获取新闻公告列表
        const val news_page_url: String = "api/information/pager"

        //获取新闻详情
        const val news_detail_url: String = "api/information/get"

        //取消收藏
        const val news_cancel_collect_url: String = "api/information/cancelCollect"

        //收藏公告
        const val news_collect_url: String = "api/information/collect"

        //分享成功
        const val news_detail_share_succeed_url: String = "api/information/shareSucceed"

        //举报评论或回复信息
        const val report_comment_or_reply_url: String = "api/comment/report"
    }

    //评论相关接口
    object Comment {
        //评论列表接口
        const val comment_page_url: String = "api/comment/pager"

        //取消点赞评论/回复
        const val cancel_like_comment_url: String = "api/comment/cancelLike"

        //发表评论
        const val comment_news_url: String = "api/comment/add"

        //获取评论回复列表
        const val reply_comment_pager_url: String = "api/comment/pagerReply"

        //回复评论
        const val reply_comment_url: String = "api/comment/addReply"

        //删除评论或回复
        const val delete_comment_or_reply_url: String = "api/comment/delete"

        //获取评论详情
        const val get_comment_detail_url: String = "api/comment/get"

        //点赞评论
        const val like_comment_url: String = "api/comment/like"
    }
}
