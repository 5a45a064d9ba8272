/*
 * Gives the password-change request its own ResponseParser typed to String.
 */
package com.lorvitix.us.ui.mine.login.forget_password

import com.lorvitix.us.net.parser.ResponseParser

class ModifyPasswordResponseParser : ResponseParser<String>()
