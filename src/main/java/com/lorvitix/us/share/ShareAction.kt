/*
 * Five constants, one per share choice, with no data or behavior attached.
 */
package com.lorvitix.us.share

enum class ShareAction {
    WhatsApp, Line, Twitter, Facebook, System
}
