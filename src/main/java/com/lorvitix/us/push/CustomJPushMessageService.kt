/*
 * Handles JPush callbacks. Notification-settings checks and custom messages are only logged. When
 * a logged-in user taps a notification, the handler reads its extras JSON, marks the message read
 * by userReceiveMessageId and then routes on type, subType and correlationId to an inventory,
 * points, news-detail, comment or main screen. Each route goes through SplashActivity with an
 * extra naming the destination when BaseApp.activityCount is 0 and the ActivityManagerUtil stack
 * is empty. Otherwise it opens the target directly, except for the fallback subType noted below.
 */
package com.lorvitix.us.push

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.lorvitix.us.BaseApp
import com.lorvitix.us.base.ActivityManagerUtil
import com.lorvitix.us.model.UserInfo
import com.lorvitix.us.ui.TabMainActivity
import com.lorvitix.us.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.us.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.us.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.us.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.us.ui.splash.SplashActivity
import com.lorvitix.us.utils.extension.LOG_TAG
import com.lorvitix.us.utils.log.XLog
import org.json.JSONObject

class CustomJPushMessageService : JPushMessageService() {
    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
        XLog.e(LOG_TAG(), "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage) {
        XLog.e(LOG_TAG(), "[onMessage] $customMessage")
    }

    /**
     * Only string values of type and subType match the branches below. A JSON number 1 is an
     * Integer and does not equal "1", so such a notification opens nothing. Any exception, such as
     * unparsable extras, is caught at the end and only printed.
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        XLog.e(LOG_TAG(), "[onNotifyMessageOpened] $message")
        try {
            // A logged-out user gets no read marking and no navigation; the tap produces only the
            // log line above.
            if (UserInfo.isLogin()) {
                val notificationExtras = JSONObject(message.notificationExtras)
                // Read marking has its own try, so a missing userReceiveMessageId, which makes
                // getString throw, does not stop the routing below.
                try {
                    val id = notificationExtras.getString("userReceiveMessageId")
                    // A JSON null comes back from getString as the text "null", so that string is
                    // rejected as well as a real null.
                    if (id != null && id != "null") {
                        (BaseApp.application as BaseApp).readMessageWithId(id)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This is JSONObject.get, which throws for a missing key; that lands in the outer
                // catch and nothing opens. A type other than "1" or "2" also opens nothing.
                when (notificationExtras["type"]) {
                    "1" -> {// 库存
                        // subTypes 1, 3, 6 and 8 share the inventory screen, 2 goes to
                        // IntegralActivity, 5 goes to news detail by correlationId, and any other
                        // value goes to the main tabs.
                        when (notificationExtras["subType"]) {
                            "1", "3", "6", "8" -> {
                                // Every branch makes the same choice: with activityCount 0 and an
                                // empty stack the launch goes through SplashActivity; if either
                                // shows activities, the target opens directly.
                                if ((BaseApp.application as BaseApp).activityCount == 0) {
                                    // Elvis binds tighter than ==, so this reads (size ?: 0) == 0.
                                    // A null stack counts as empty: null becomes 0, and 0 picks
                                    // Splash.
                                    if (ActivityManagerUtil.getAppManager().getStack()?.size ?: 0 == 0) {
                                        context.startActivity(Intent(context, SplashActivity::class.java).apply {
                                            putExtra("inventory", "1")
                                            // The passed context need not be an Activity, and
                                            // Android requires FLAG_ACTIVITY_NEW_TASK to start an
                                            // activity from a non-Activity context.
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    } else {
                                        context.startActivity(Intent(context, MyInventoryActivity::class.java).apply {
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    }
                                } else {
                                    context.startActivity(Intent(context, MyInventoryActivity::class.java).apply {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    })
                                }
                            }
                            "2" -> {
                                if ((BaseApp.application as BaseApp).activityCount == 0) {
                                    if (ActivityManagerUtil.getAppManager().getStack()?.size ?: 0 == 0) {
                                        context.startActivity(Intent(context, SplashActivity::class.java).apply {
                                            putExtra("gainScore", "1")
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    } else {
                                        context.startActivity(Intent(context, IntegralActivity::class.java).apply {
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    }
                                } else {
                                    context.startActivity(Intent(context, IntegralActivity::class.java).apply {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    })
                                }
                            }
                            "5" -> {
                                if ((BaseApp.application as BaseApp).activityCount == 0) {
                                    if (ActivityManagerUtil.getAppManager().getStack()?.size ?: 0 == 0) {
                                        context.startActivity(Intent(context, SplashActivity::class.java).apply {
                                            // The same correlationId goes to Splash under the key
                                            // informationId but to the detail screen under the key
                                            // id.
                                            putExtra("informationId", notificationExtras["correlationId"].toString())
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    } else {
                                        context.startActivity(Intent(context, NewsDetailExcellentCommentActivity::class.java).apply {
                                            putExtra("id", notificationExtras["correlationId"].toString())
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    }
                                } else {
                                    context.startActivity(Intent(context, NewsDetailExcellentCommentActivity::class.java).apply {
                                        putExtra("id", notificationExtras["correlationId"].toString())
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    })
                                }
                            }
                            else -> {
                                // Unlike the other branches, this fallback starts nothing when
                                // activityCount is nonzero; it opens Splash or TabMainActivity
                                // only from the zero count.
                                if ((BaseApp.application as BaseApp).activityCount == 0) {
                                    if (ActivityManagerUtil.getAppManager().getStack()?.size ?: 0 == 0) {
                                        context.startActivity(Intent(context, SplashActivity::class.java).apply {
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    } else {
                                        context.startActivity(Intent(context, TabMainActivity::class.java).apply {
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        })
                                    }
                                }
                            }
                        }
                    }
                    "2" -> {// 评论
                        if ((BaseApp.application as BaseApp).activityCount == 0) {
                            if (ActivityManagerUtil.getAppManager().getStack()?.size ?: 0 == 0) {
                                context.startActivity(Intent(context, SplashActivity::class.java).apply {
                                    // Both routes pass the id under commentId; toString turns a
                                    // numeric correlationId such as 42 into "42".
                                    putExtra("commentId", notificationExtras["correlationId"].toString())
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                })
                            } else {
                                context.startActivity(Intent(context, CommentDetailActivity::class.java).apply {
                                    putExtra("commentId", notificationExtras["correlationId"].toString())
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                })
                            }
                        } else {
                            context.startActivity(Intent(context, CommentDetailActivity::class.java).apply {
                                putExtra("commentId", notificationExtras["correlationId"].toString())
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
