/*
 * Subclasses the JPush common service without overriding or adding anything.
 */
package com.lorvitix.us.push

import cn.jpush.android.service.JCommonService

class JpushService : JCommonService()
