/*
 * Builds HTML and random strings and holds simple checks for sign-in input. addHeaderLabel wraps
 * an HTML fragment in a full page whose CSS scales images and video to the screen width, sets a
 * fixed line height and colours text from a resource. The validators check only for an '@',
 * non-emptiness, length, or a regex.
 */
package com.lorvitix.us.utils.extension

import com.qmuiteam.qmui.util.QMUIColorHelper
import com.lorvitix.us.R

/**
 * 为 HTML 代码标记头
 * @return String
 */
fun String.addHeaderLabel(): String {
    var cssTextColor = QMUIColorHelper.colorToString(getColorForId(R.color.news_detail_webview_color))
    // A nine-character value such as "#FF333333" becomes "#333333"; any other value is used
    // unchanged.
    if (cssTextColor.length == 9) {
        cssTextColor = cssTextColor.replace("#FF", "#")
    }
    val head = ("\n        <head>" +
            "\n            <meta name=\"viewport\" content=\"width=device-width, " +
            "initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">" +
            "\n            <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
            "\n            <style type=\"text/css\">" +
            "\n                body {" +
            "\n                    line-height: 30px;" +
            "\n                    text-indent: 0px;" +
            "\n                    font-size: 14px;" +
            "\n\n                    color: ${cssTextColor} !important;" +
            "\n                }" +
            "\n            " +
            "\n                p {" +
            "\n                    line-height: 30px!important;" +
            "\n                    color: ${cssTextColor} !important;" +
            "\n                }" +
            "\n            " +
            "\n                span {" +
            "\n                    line-height: 30px!important;" +
            "\n                    color: ${cssTextColor} !important;" +
            "\n                }" +
            "\n\n                img {" +
            "\n                    width: 100% !important;" +
            "\n                    height: auto !important;" +
            "\n                }" +
            "\n                " +
            "\n                video {" +
            "\n                    width: 100% !important;" +
            "\n                    height: auto !important;" +
            "\n                }" +
            "\n            </style>" +
            "\n        </head>" +
            "\n    ").trimIndent()
    val foot = "</body></html>"
    // The receiver is inserted unescaped between the body tags.
    return "<html>" + head + "<body>" + this + foot
}

/**
 * Draws each character independently and uniformly from baseChar, or from the built-in set when it
 * is null, so repeats are possible; a length of zero or less gives an empty string, and an empty
 * baseChar makes random() throw.
 */
fun getRandomString(length: Int = 16, baseChar: String? = null): String {
    val charArray = baseChar ?: "abcdefghijklmnopqrstuvwxyz_-#$&*()" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789"
    return buildString {
        for (i in 0 until length) {
            append(charArray.random())
        }
    }
}

/**
 * @param email 邮箱地址
 * @return 邮箱地址是否有效(只能简单验证是否为邮箱地址，无法验证是否可用)
 */
internal fun isEmail(email: String): Boolean {
    return email.contains('@')
}

/**
 * @param phone 手机号
 * @return 手机号地址是否有效(只能简单验证是否为手机号地址，无法验证是否可用)
 */
internal fun isMobileNumber(phone: String): Boolean {
    // Any non-empty string passes; no digit or format check is made.
    return if (phone.isNotEmpty()) true else false
}

/**
 * @param password 密码
 * @return 密码长度是否在 6-18 位之间
 */
internal fun isValidPassword(password: String): Boolean {
    val length: Int = password.length
    // Bounds are inclusive and count UTF-16 chars: lengths 6 and 18 pass, 5 and 19 fail.
    return 6 <= length && 18 >= length
}

/**
 * 正则表达式验证注册密码
 * 密码只能由数字和字母组成，并且要同时含有数字、小写字母和大写字母，且长度要在 6-18 位之间
 * @return 密码是否有效
 */
internal fun isValidRegisterPassword(password: String): Boolean {
    // The three lookaheads require a lowercase letter, an uppercase letter and a digit, e.g.
    // "abcD12" passes, while "abcd12" (no uppercase) and "abcD1!" (a symbol) fail.
    val regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])[a-zA-Z0-9]{6,18}\$"
    return password.matches(regex.toRegex())
}
